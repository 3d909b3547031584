/*
 * Drives CatenaProxyLoader against a file-backed preference store and judges each outcome by
 * trying to connect to a loopback port. Every test gets a fresh TestPlugin and a free port stored
 * as the proxy port, and a subclass counts reactivate calls to tell a restart caused by a changed
 * value from a save that changed nothing.
 */
package com.tallarix.gear.catena.rice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.catena.rice.preferences.CatenaProxyPreferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatenaProxyLoaderTest {

    /** Counts the restarts that preference saves ask for. */
    private static class CountingLoader extends CatenaProxyLoader {
        int restarts;

        /**
         * Counts first and then delegates, so the real restart still happens and the listening
         * checks see its effect.
         */
        @Override
        public void reactivate() {
            restarts++;
            super.reactivate();
        }
    }

    private final CountingLoader loader = new CountingLoader();

    private IPreferenceStore store;

    private int port;

    @BeforeEach
    void startPlugin() throws Exception {
        store = TestPlugin.start().getPreferenceStore();
        port = TestPlugin.freePort();
        store.setValue(CatenaProxyPreferences.PROXY_PORT, port);
    }

    @AfterEach
    void stopServer() {
        loader.deactivate();
    }

    @Test
    void disabledStartsNothing() {
        loader.activate();
        assertFalse(TestPlugin.listens(port));
    }

    @Test
    void enabledListensUntilDeactivated() {
        store.setValue(CatenaProxyPreferences.CATENA_PROXY_ENABLED, true);
        loader.activate();
        assertTrue(TestPlugin.listens(port));

        loader.deactivate();
        assertFalse(TestPlugin.listens(port));
    }

    @Test
    void tlsWithAMissingCertificateStartsNothing() {
        store.setValue(CatenaProxyPreferences.CATENA_PROXY_ENABLED, true);
        store.setValue(CatenaProxyPreferences.PROXY_TLS_ENABLED, true);
        store.setValue(CatenaProxyPreferences.PROXY_CERT_CHAIN, "/missing/chain.pem");
        store.setValue(CatenaProxyPreferences.PROXY_CERT_KEY, "/missing/key.pem");
        // Both certificate files are absent, and the test expects activation to end without a
        // listener rather than with an exception.
        loader.activate();
        assertFalse(TestPlugin.listens(port));
    }

    @Test
    void savingChangedPreferencesRestartsTheServerAndUnchangedOnesDoNot() throws Exception {
        store.setValue(CatenaProxyPreferences.CATENA_PROXY_ENABLED, true);
        loader.activate();
        int newPort = TestPlugin.freePort();

        CatenaProxyPreferences prefs = new CatenaProxyPreferences();
        prefs.setProxyPort(newPort);
        prefs.save();
        // Moving to a new port counts as one restart, after which only the new port accepts
        // connections.
        assertEquals(1, loader.restarts);
        assertTrue(TestPlugin.listens(newPort));
        assertFalse(TestPlugin.listens(port));

        // Same port, and the enabled flag already stored as true: this save changes nothing, so
        // the count must stay at one.
        prefs.setProxyPort(newPort);
        prefs.setProxyServerEnabled(true);
        prefs.save();
        assertEquals(1, loader.restarts);
    }
}
