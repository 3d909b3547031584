package com.tallarix.gear.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * Stand-in for the host application's product tree node: a frame with the settings it was made
 * for.
 */
public class FrameWrapper {

    private final ConnectionSettings connectionSettings;

    private final Object frame;

    public FrameWrapper(ConnectionSettings connectionSettings, Object frame) {
        this.connectionSettings = connectionSettings;
        this.frame = frame;
    }

    public ConnectionSettings getConnectionSettings() {
        return connectionSettings;
    }
}
