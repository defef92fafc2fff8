// Stand-in for Firebase Remote Config: one for the process. The values that the console would
// publish are the map console, empty here; a fetch always succeeds, activateFetched makes the
// console's values active, and getString gives the active value, else the default, else "".
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    /** What the console publishes: put a key and its value here to publish it. */
    public final Map<String, String> console = new HashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(Map<String, Object> defaultValues) {
        defaults.clear();
        defaults.putAll(defaultValues);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched = new HashMap<>(console);
        return new Task<>(true);
    }

    public boolean activateFetched() {
        boolean changed = !active.equals(fetched);
        active = fetched;
        return changed;
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
