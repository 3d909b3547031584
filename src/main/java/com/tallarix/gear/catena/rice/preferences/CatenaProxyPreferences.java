/*
 * Proxy settings held as typed keys in the plug-in's preference store. The class supplies
 * proxy.oauth. as the prefix hook and the plug-in store as the store hook for the inherited OAuth
 * settings. Each setter writes only when the new value differs from the stored one. save persists
 * the store and then makes the current CatenaProxyLoader rebuild its server.
 */
package com.tallarix.gear.catena.rice.preferences;

import com.tallarix.gear.catena.rice.Activator;
import com.tallarix.gear.catena.rice.CatenaProxyLoader;
import com.tallarix.oauth.rice.OAuthPreferences;

import java.util.Objects;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

public class CatenaProxyPreferences extends OAuthPreferences {

    public static final String CATENA_PROXY_ENABLED = "proxy.enabled";
    public static final String PROXY_TLS_ENABLED = "proxy.tls.enabled";
    public static final String PROXY_PORT = "proxy.port";
    public static final String PROXY_CERT_CHAIN = "proxy.cert.chain";
    public static final String PROXY_CERT_KEY = "proxy.cert.key";
    
    public static final String OAUTH_PREFERENCE_PREFIX = "proxy.oauth.";
    
    public CatenaProxyPreferences() {
    }
   
    @Override
    protected String getPreferencePrefix() {
        return OAUTH_PREFERENCE_PREFIX;
    }

    @Override
    protected IPreferenceStore initPreferenceStore() {
        // Needs the plug-in started, because Activator.getDefault returns null until start has
        // run.
        return Activator.getDefault().getPreferenceStore();
    }

    public boolean isProxyServerEnabled() {
        // An unset key reads as false, so the server stays off until it is enabled and saved.
        return getPreferenceStore().getBoolean(CATENA_PROXY_ENABLED);
    }
    
    public void setProxyServerEnabled(boolean enabled) {
        if (enabled == isProxyServerEnabled()) {
            return;
        }

        getPreferenceStore().setValue(CATENA_PROXY_ENABLED, enabled);    
    }
    
    public boolean isProxyTLSEnabled() {
        return getPreferenceStore().getBoolean(PROXY_TLS_ENABLED);
    }
    
    public void setProxyTLSEnabled(boolean enabled) {
        if (enabled == isProxyTLSEnabled()) {
            return;
        }
        
        getPreferenceStore().setValue(PROXY_TLS_ENABLED, enabled);
    }

    public int getProxyPort() {
        // An unset port reads as 0.
        return getPreferenceStore().getInt(PROXY_PORT);
    }
    
    public void setProxyPort(int port) {
        if (port == getProxyPort()) {
            return;
        }
        
        getPreferenceStore().setValue(PROXY_PORT, port);
    }
    
    public String getProxyCertChain() {
        return getPreferenceStore().getString(PROXY_CERT_CHAIN);
    }
    
    public void setProxyCertChain(String certChain) {
        // Objects.equals lets a null argument be compared without throwing.
        if (Objects.equals(certChain, getProxyCertChain())) {
            return;
        }
        
        getPreferenceStore().setValue(PROXY_CERT_CHAIN, certChain);
    }

    public String getProxyCertKey() {
        return getPreferenceStore().getString(PROXY_CERT_KEY);
    }
    
    public void setProxyCertKey(String certKey) {
        if (Objects.equals(certKey, getProxyCertKey())) {
            return;
        }
        
        getPreferenceStore().setValue(PROXY_CERT_KEY, certKey);
    }
    
    @Override
    public void save() {
        IPreferenceStore preferences = getPreferenceStore();
        // When no value changed or the store cannot persist, nothing is written and the running
        // server is left alone.
        if (preferences.needsSaving() && preferences instanceof IPersistentPreferenceStore) {
            super.save();                 
            // Runs after the write, so the reactivate that follows reads the saved values.
            refreshServer();
        }
    }
    
    private void refreshServer () {
        CatenaProxyLoader current = CatenaProxyLoader.getCurrent();
        // Null until some loader has called activate.
        if (current != null) {
            current.reactivate();
        }
    }
}
