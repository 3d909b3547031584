package com.tallarix.gear.catena.frame;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.dashlight.GearFrameFactory;

/**
 * Stand-in for the Catena device library's frame factory: makes a plain frame for the settings
 * and speaks no device protocol.
 */
public class CatenaFrameFactory implements GearFrameFactory {

    /** A Catena frame as the stand-in knows it: its connection settings alone. */
    public record CatenaFrame(ConnectionSettings settings) {
    }

    @Override
    public Object createFrame(ConnectionSettings settings) {
        return new CatenaFrame(settings);
    }
}
