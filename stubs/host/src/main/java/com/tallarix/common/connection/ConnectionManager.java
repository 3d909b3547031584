package com.tallarix.common.connection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's connection manager: holds the finder of the connections that users
 * add by hand.
 */
public class ConnectionManager {

    /** Keeps the connection settings added by hand. */
    public static class ManualConnectionFinder {

        private final List<ConnectionSettings> connectionSettings = new CopyOnWriteArrayList<>();

        public void addConnectionSettings(ConnectionSettings settings) {
            connectionSettings.add(settings);
        }
    }

    private static final ConnectionManager instance = new ConnectionManager();

    private final ManualConnectionFinder manualConnectionFinder = new ManualConnectionFinder();

    public static ConnectionManager getDefault() {
        return instance;
    }

    public ManualConnectionFinder getManualConnectionFinder() {
        return manualConnectionFinder;
    }
}
