/*
 * Builds the Catena proxy preference page in a plain shell over stored values, then clicks its
 * checkboxes and saves, checking which controls are enabled and what reaches the preference store.
 * Controls are picked by creation order through TestPlugin.controls.
 */
package com.tallarix.gear.catena.rice.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.gear.catena.rice.CatenaProxyLoader;
import com.tallarix.gear.catena.rice.TestPlugin;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CatenaProxyPreferencePageTest {

    private final Shell shell = new Shell(Display.getDefault());

    /**
     * Deactivates the current loader, if any, so no proxy started during the test survives into
     * the next.
     */
    @AfterEach
    void dispose() {
        shell.dispose();
        if (CatenaProxyLoader.getCurrent() != null) {
            CatenaProxyLoader.getCurrent().deactivate();
        }
    }

    /**
     * setSelection fires no event in SWT, so the Selection event is sent by hand to run the page's
     * listeners as a user click would.
     */
    private static void click(Button checkbox, boolean selected) {
        checkbox.setSelection(selected);
        checkbox.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void showsTheStoredValuesFollowsTheCheckboxesClearsPathsWithoutTlsAndSavesPastABadPort() throws Exception {
        IPreferenceStore store = TestPlugin.start().getPreferenceStore();
        store.setValue(CatenaProxyPreferences.CATENA_PROXY_ENABLED, true);
        store.setValue(CatenaProxyPreferences.PROXY_PORT, 7001);
        store.setValue(CatenaProxyPreferences.PROXY_CERT_CHAIN, "/certs/chain.pem");
        store.setValue(CatenaProxyPreferences.PROXY_CERT_KEY, "/certs/server.key");

        CatenaProxyPreferencePage page = new CatenaProxyPreferencePage();
        page.init(null);
        page.createControl(shell);
        List<Text> texts = TestPlugin.controls(shell, Text.class);
        List<Button> buttons = TestPlugin.controls(shell, Button.class);
        // These indices follow the order in which the page creates its controls; texts.get(3),
        // used below, is the first text made after the key field, and adding or moving a control
        // shifts them all.
        Text port = texts.get(0), chain = texts.get(1), key = texts.get(2);
        Button enabled = buttons.get(0), tls = buttons.get(1), browseChain = buttons.get(2), useOAuth2 = buttons.get(5);

        assertTrue(enabled.getSelection());
        assertEquals("7001", port.getText());
        assertEquals("/certs/chain.pem", chain.getText());
        assertEquals("/certs/server.key", key.getText());
        assertTrue(port.isEnabled());
        // TLS is never set before the page is built, and the test expects the chain field and its
        // browse button to start disabled while the port is enabled.
        assertFalse(chain.isEnabled());
        assertFalse(browseChain.isEnabled());

        click(tls, true);
        assertTrue(chain.isEnabled());
        assertTrue(browseChain.isEnabled());
        click(useOAuth2, true);
        assertTrue(texts.get(3).isEnabled());

        click(enabled, false);
        assertFalse(port.isEnabled());
        assertFalse(tls.isEnabled());
        assertFalse(chain.isEnabled());
        assertFalse(texts.get(3).isEnabled());

        click(tls, false);
        // With TLS off, saving is expected to clear both stored certificate paths and the chain
        // field.
        assertTrue(page.performOk());
        assertFalse(store.getBoolean(CatenaProxyPreferences.CATENA_PROXY_ENABLED));
        assertEquals("", store.getString(CatenaProxyPreferences.PROXY_CERT_CHAIN));
        assertEquals("", store.getString(CatenaProxyPreferences.PROXY_CERT_KEY));
        assertEquals("", chain.getText());

        // A port that is not a number must not block the save: the stored port stays 7001 while
        // the TLS flag and chain path are still written.
        port.setText("abc");
        click(tls, true);
        chain.setText("/certs/chain.pem");
        assertTrue(page.performOk());
        assertEquals(7001, store.getInt(CatenaProxyPreferences.PROXY_PORT));
        assertTrue(store.getBoolean(CatenaProxyPreferences.PROXY_TLS_ENABLED));
        assertEquals("/certs/chain.pem", store.getString(CatenaProxyPreferences.PROXY_CERT_CHAIN));
    }
}
