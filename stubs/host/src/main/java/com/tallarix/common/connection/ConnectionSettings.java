package com.tallarix.common.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's connection settings: named values of one device connection, those
 * kept across restarts and those of this run alone.
 */
public class ConnectionSettings {

    private final String finderType;

    private final Map<String, String> persistentSettings = new HashMap<>();

    private final Map<String, String> temporarySettings = new HashMap<>();

    public ConnectionSettings(String finderType) {
        this.finderType = finderType;
    }

    public void setPersistentSetting(String name, String value) {
        persistentSettings.put(name, value);
    }

    public void setTemporarySetting(String name, String value) {
        temporarySettings.put(name, value);
    }

    /**
     * @return the persistent value of the name, else its temporary value, else null
     */
    public String getSetting(String name) {
        return persistentSettings.containsKey(name) ? persistentSettings.get(name) : temporarySettings.get(name);
    }
}
