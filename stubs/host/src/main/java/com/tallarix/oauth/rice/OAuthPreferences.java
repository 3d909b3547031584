package com.tallarix.oauth.rice;

import com.tallarix.oauth.IOAuthSettingsEditor;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host's OAuth 2.0 preferences. On its own it holds the host's general OAuth
 * login settings; a subclass keeps its own under another prefix in a store of its choosing.
 * Setters leave the store untouched when the value is unchanged, so it only needs saving after
 * a real change.
 */
public class OAuthPreferences implements IOAuthSettingsEditor {

    /** The preference node of the host's general OAuth login settings. */
    public static final String QUALIFIER = "com.tallarix.oauth";

    public static final String ENABLED = "enabled";
    public static final String AUTHORIZATION_SERVER_URL = "authorizationServerUrl";
    public static final String CLIENT_ID = "clientId";

    private static final Logger logger = LoggerFactory.getLogger(OAuthPreferences.class);

    private IPreferenceStore preferenceStore;

    public OAuthPreferences() {
    }

    public void init() {
        preferenceStore = initPreferenceStore();
    }

    protected String getPreferencePrefix() {
        return "oauth.";
    }

    protected IPreferenceStore initPreferenceStore() {
        return new ScopedPreferenceStore(InstanceScope.INSTANCE, QUALIFIER);
    }

    public IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            init();
        }
        return preferenceStore;
    }

    @Override
    public boolean isOAuthEnabled() {
        return getPreferenceStore().getBoolean(getPreferencePrefix() + ENABLED);
    }

    @Override
    public void setOAuthEnabled(boolean enabled) {
        if (enabled != isOAuthEnabled()) {
            getPreferenceStore().setValue(getPreferencePrefix() + ENABLED, enabled);
        }
    }

    @Override
    public String getAuthorizationServerUrl() {
        return getPreferenceStore().getString(getPreferencePrefix() + AUTHORIZATION_SERVER_URL);
    }

    @Override
    public void setAuthorizationServerUrl(String url) {
        if (!Objects.equals(url, getAuthorizationServerUrl())) {
            getPreferenceStore().setValue(getPreferencePrefix() + AUTHORIZATION_SERVER_URL, url);
        }
    }

    @Override
    public String getClientId() {
        return getPreferenceStore().getString(getPreferencePrefix() + CLIENT_ID);
    }

    @Override
    public void setClientId(String clientId) {
        if (!Objects.equals(clientId, getClientId())) {
            getPreferenceStore().setValue(getPreferencePrefix() + CLIENT_ID, clientId);
        }
    }

    @Override
    public void save() {
        if (getPreferenceStore() instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) getPreferenceStore()).save();
            } catch (IOException e) {
                logger.error("Could not save the OAuth preferences: " + e.getMessage(), e);
            }
        }
    }
}
