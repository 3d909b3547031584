package com.tallarix.gear.dashlight;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * Stand-in for the host application's frame factory type: makes the frame for a device's
 * connection settings.
 */
public interface GearFrameFactory {

    Object createFrame(ConnectionSettings settings);
}
