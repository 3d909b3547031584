/*
 * Checks the activator's lifecycle through the shared frame manager: starting a TestPlugin must
 * make it the default instance and put a CatenaFrameFactory under the key "catena", and stopping
 * it must leave no factory under that key.
 */
package com.tallarix.gear.catena.rice;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.tallarix.gear.catena.frame.CatenaFrameFactory;
import com.tallarix.gear.dashlight.DashboardSettings;

import org.junit.jupiter.api.Test;

class ActivatorTest {

    @Test
    void startRegistersTheCatenaFrameFactoryAndStopRemovesIt() throws Exception {
        TestPlugin plugin = TestPlugin.start();
        assertSame(plugin, Activator.getDefault());
        assertInstanceOf(CatenaFrameFactory.class, DashboardSettings.getFrameManager().getGearFrameFactory("catena"));

        plugin.stop();
        assertNull(DashboardSettings.getFrameManager().getGearFrameFactory("catena"));
    }
}
