package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. The server is the flat JSON object
 * of string values in standin-data/remote_config.json. fetch reads it on the main thread (unless
 * the last fetch is younger than the cache expiration) and completes its Task there; the fetched
 * values reach getString only after activateFetched.
 */
public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static final String SERVER_FILE = "/standin-data/remote_config.json";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();
    private long lastFetchMillis;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            long now = System.currentTimeMillis();
            boolean cacheFresh = lastFetchMillis > 0 && !settings.isDeveloperModeEnabled()
                    && now - lastFetchMillis < cacheExpirationSeconds * 1000;
            if (!cacheFresh) {
                try {
                    fetched = readServer();
                    lastFetchMillis = now;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
            }
            source.setResult(null);
        });
        return source.getTask();
    }

    /** Returns false when there is nothing fetched that is not active yet. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }

    private static Map<String, String> readServer() throws Exception {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(SERVER_FILE)) {
            if (in == null) {
                throw new IllegalStateException("remote config server unreachable: no " + SERVER_FILE);
            }
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            return values;
        }
    }
}
