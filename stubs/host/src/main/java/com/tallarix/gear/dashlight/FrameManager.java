package com.tallarix.gear.dashlight;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host application's frame manager: keeps the frame factories that plug-ins
 * register, by equipment type, and hands them to the product tree.
 */
public class FrameManager {

    private final Map<String, GearFrameFactory> factories = new ConcurrentHashMap<>();

    public void registerGearFrameFactory(String key, GearFrameFactory factory) {
        factories.put(key, factory);
    }

    public void unregisterGearFrameFactory(String key) {
        factories.remove(key);
    }

    /**
     * @return the factory registered under the key, or null when there is none
     */
    public GearFrameFactory getGearFrameFactory(String key) {
        return key == null ? null : factories.get(key);
    }
}
