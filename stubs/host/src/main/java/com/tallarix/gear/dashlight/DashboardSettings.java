package com.tallarix.gear.dashlight;

/**
 * Stand-in for the host application's dashboard settings: gives the one frame manager of the
 * running host.
 */
public class DashboardSettings {

    private static final FrameManager frameManager = new FrameManager();

    public static FrameManager getFrameManager() {
        return frameManager;
    }
}
