/*
 * Loads promotions and affiliate actions from Firebase Remote Config into two lists held by a
 * singleton in a static field. Callers get it with getInstance, passing their current activity,
 * then call fetchDataInBackground. The fetch clears both lists; on success it activates the
 * fetched values, parses a fixed range of keys and hands the filled lists to the listener.
 * promoCount and actionCount report the lists as they are at call time, so they read zero while a
 * fetch is pending or after one fails.
 */
package com.telvodor.taxiexplorer.services;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.telvodor.taxiexplorer.core.AffAction;
import com.telvodor.taxiexplorer.core.Promo;
import com.telvodor.taxiexplorer.core.PromoParser;
import com.telvodor.taxiexplorer.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class PromoManager {
    public static final int PROMO_COUNT_LIMIT = 50;
    public static final int ACTIONS_COUNT_LIMIT = 50;
    /**
     * Passed to fetch as the cache expiration in seconds, so cached values younger than three
     * hours are reused instead of making a network call.
     */
    public static final long CACHE_EXPIRATION = 10800; // seconds 3 hours
    private List<Promo> promos = new ArrayList<>();
    private List<AffAction> affActions = new ArrayList<>();

    private PromoParser promoParser;
    private Activity activity;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    private static PromoManager instance = null;

    private PromoManager(Activity activity) {
        init(activity);
    }

    /**
     * Each caller's Activity replaces the one before, so a fetch binds its listener to the
     * activity that asked for it.
     */
    public static PromoManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PromoManager(activity);
        }
        instance.activity = activity;
        return instance;
    }

    private void init(Activity activity) {
        this.activity = activity;
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
                new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
        promoParser = new PromoParser();
    }

    public void fetchDataInBackground(final OnActionListener listener) {
        promos.clear();
        affActions.clear();
        // The listener is bound to the activity, so the Tasks API removes it when that activity
        // stops, and the callback may then never run.
        firebaseRemoteConfig.fetch(CACHE_EXPIRATION)
                .addOnCompleteListener(activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    AppLogger.i("Fetch Promo Code Succeeded");
                                    // Activation makes the fetched values visible to getString, so
                                    // it must come before the parsing loops.
                                    firebaseRemoteConfig.activateFetched();

                                    // Every index is read and whatever the parser returns is
                                    // appended, so each successful callback adds 50 promos and 50
                                    // actions regardless of how many keys hold data.
                                    for (int i = 0; i < PROMO_COUNT_LIMIT; i++) {
                                        final String key = getPromoKeyAt(i);
                                        final String jsonPromo = firebaseRemoteConfig.getString(key);
                                        final Promo promo = promoParser.parsePromo(jsonPromo);
                                        promos.add(promo);
                                    }
                                    // load affiliated actions
                                    for (int k = 0; k < ACTIONS_COUNT_LIMIT; k++) {
                                        final String key = getActionKeyAt(k);
                                        final String jsonAction = firebaseRemoteConfig.getString(key);
                                        final AffAction action = promoParser.parseAffAction(jsonAction);
                                        affActions.add(action);
                                    }
                                    if (listener != null) {
                                        listener.onLoaded(promos, affActions);
                                    }
                                } else {
                                    // On failure only a log line is written and the listener is
                                    // not called.
                                    AppLogger.i("Fetch Promo Code Failed");
                                }
                            }
                        });
    }

    private String getPromoKeyAt(int index) {
        // Keys are numbered from 1000, so index 0 reads PROMO1000 and index 49 reads PROMO1049;
        // action keys follow the same pattern with ACTION.
        return String.format("PROMO%d", (1000 + index));
    }

    private String getActionKeyAt(int index) {
        return String.format("ACTION%d", (1000 + index));
    }

    public int promoCount() {
        return promos.size();
    }

    public int actionCount() {
        return affActions.size();
    }

    public interface OnActionListener {
        void onLoaded(List<Promo> promos, List<AffAction> affActions);
    }
}
