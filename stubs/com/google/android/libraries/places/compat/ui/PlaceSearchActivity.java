package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Part of the Places autocomplete stand-in: the search screen that PlaceAutocomplete's intent
 * opens. It searches the places of standin-data/places.json (name and address, every typed word
 * must occur) inside the bounds bias, lists the matches as they are typed, and returns the tapped
 * one, or the first one on Search, with RESULT_OK. Search with no match returns RESULT_ERROR with
 * a Status; Back returns RESULT_CANCELED.
 */
public class PlaceSearchActivity extends Activity {
    private static final String PLACES_FILE = "/standin-data/places.json";

    private final List<PlaceAutocomplete.Entry> matches = new ArrayList<>();
    private List<PlaceAutocomplete.Entry> places;
    private ArrayAdapter<String> adapter;
    private EditText etQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        places = loadPlaces(getIntent());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        etQuery = new EditText(this);
        etQuery.setHint("Search");
        etQuery.setSingleLine(true);
        etQuery.setInputType(InputType.TYPE_CLASS_TEXT);
        etQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etQuery.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMatches(s.toString());
            }
        });
        root.addView(etQuery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button btnSearch = new Button(this);
        btnSearch.setText("Search");
        btnSearch.setOnClickListener(v -> search());
        root.addView(btnSearch);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView lvResults = new ListView(this);
        lvResults.setAdapter(adapter);
        lvResults.setOnItemClickListener((parent, view, position, id) -> returnPlace(matches.get(position)));
        root.addView(lvResults, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        updateMatches("");
    }

    private void updateMatches(String query) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        matches.clear();
        adapter.clear();
        for (PlaceAutocomplete.Entry place : places) {
            String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(place);
                adapter.add(place.toString());
            }
        }
    }

    private void search() {
        String query = etQuery.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        updateMatches(query);
        if (matches.isEmpty()) {
            Intent data = new Intent();
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.ERROR);
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "No place found for \"" + query + "\"");
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
            finish();
        } else {
            returnPlace(matches.get(0));
        }
    }

    private void returnPlace(PlaceAutocomplete.Entry place) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_NAME, place.name);
        data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, place.address);
        data.putExtra(PlaceAutocomplete.EXTRA_LAT, place.latLng.latitude);
        data.putExtra(PlaceAutocomplete.EXTRA_LNG, place.latLng.longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The places of the data file inside the intent's bounds (all when it has none). */
    private static List<PlaceAutocomplete.Entry> loadPlaces(Intent intent) {
        double[] bounds = intent.getDoubleArrayExtra(PlaceAutocomplete.EXTRA_BOUNDS);
        boolean addressOnly = intent.getIntExtra(PlaceAutocomplete.EXTRA_TYPE_FILTER,
                AutocompleteFilter.TYPE_FILTER_NONE) == AutocompleteFilter.TYPE_FILTER_ADDRESS;
        List<PlaceAutocomplete.Entry> result = new ArrayList<>();
        try (InputStream in = PlaceSearchActivity.class.getResourceAsStream(PLACES_FILE)) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                double lat = item.getDouble("lat");
                double lng = item.getDouble("lng");
                String address = item.optString("address");
                // The bounds act as a hard filter in this stub, so places outside them are never
                // offered, whereas in the Places API a bounds bias only favours places inside and
                // may still return ones outside.
                if (bounds != null && (lat < bounds[0] || lng < bounds[1] || lat > bounds[2] || lng > bounds[3])) {
                    continue;
                }
                // In this stub the address filter keeps any entry whose address is non-empty,
                // whereas the Places API limits TYPE_FILTER_ADDRESS results to places with a
                // precise address.
                if (addressOnly && address.isEmpty()) {
                    continue;
                }
                result.add(new PlaceAutocomplete.Entry(item.getString("name"), address, new LatLng(lat, lng)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + PLACES_FILE, e);
        }
        return result;
    }
}
