/*
 * Starts and stops the proxy server from the stored proxy preferences and registers it with the
 * shared device tracker. activate builds a CatenaProxyServer only when the preferences enable it.
 * It then sets the port and, when TLS is on, the certificate chain, the key and optional OAuth
 * settings, and keeps the server in a field. deactivate closes and unregisters that instance. The
 * last loader to call activate is kept in a static field, which the preferences class uses to call
 * reactivate after a save so that a changed setting takes effect.
 */
package com.tallarix.gear.catena.rice;

import com.tallarix.gear.catena.proxy.CatenaProxyServer;
import com.tallarix.gear.catena.rice.preferences.CatenaProxyPreferences;
import com.tallarix.gear.rice.sharecentre.SharedDeviceTracker;
import com.tallarix.oauth.IOAuthConfig;
import com.tallarix.oauth.OAuthConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.ui.IWorkbench;

public class CatenaProxyLoader {
     
    /**
     * Set by activate even when the server stays disabled, so a later preference save can still
     * reach this loader and switch the server on.
     */
    private static CatenaProxyLoader current = null;
    
    /**
     * Non-null only while a server is registered; activate and deactivate use it to skip a second
     * start or stop.
     */
    private CatenaProxyServer catenaProxy;
    
    public CatenaProxyLoader() {
    }
    
    public static CatenaProxyLoader getCurrent() {
        return current;
    }
        
    public void deactivate() {
        if (catenaProxy == null)
            return; 
        catenaProxy.close();
        SharedDeviceTracker.getInstance().removeServer(catenaProxy);
        catenaProxy = null;
    }
    
    public void reactivate() {
        // Stops first because activate returns at once while a server is held, so new preferences
        // would otherwise be ignored.
        deactivate();
        activate();
    }
    
    public void activate() {
        if (catenaProxy != null)
            return;
        
        current = this;
        
        // A fresh object reads the current store, so each activation sees the values written by
        // the latest save.
        final CatenaProxyPreferences prefs = new CatenaProxyPreferences();
        prefs.init(); //TODO: Is this really needed?
        if (!prefs.isProxyServerEnabled()) {
            return;
        }
        
        final CatenaProxyServer catenaProxy = new CatenaProxyServer();

        boolean secure = prefs.isProxyTLSEnabled();
        String certChain = prefs.getProxyCertChain ();
        String certKey = prefs.getProxyCertKey ();

        catenaProxy.setPort(prefs.getProxyPort());
        
        if (secure) {
            // Fall back to the files in the install area when no paths are configured
            if (certChain == null || certChain.isEmpty()) {
                try {
                    certChain = new File(new File(new URL(System.getProperty("osgi.install.area")).toURI()), "server-trust.pem").getAbsolutePath();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            if (certKey == null || certKey.isEmpty()) {
                try {
                    certKey = new File(new File(new URL(System.getProperty("osgi.install.area")).toURI()), "server-key.pem").getAbsolutePath();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            File certChainFile = new File(certChain);
            File certKeyFile = new File(certKey);

            // Without both files the server is neither registered nor kept, so it stays off until
            // the next activate.
            if (certChainFile.exists() && certKeyFile.exists()) {
                catenaProxy.setSecurityOptions(true, certChainFile, certKeyFile);
                
                // OAuth is attached only on this TLS branch, so a plain server never gets an OAuth
                // config.
                if (prefs.isOAuthEnabled()) {
                    IOAuthConfig oAuthConfig = new OAuthConfig(prefs);
                    catenaProxy.setOAuthConfig(oAuthConfig);
                }
            } else {
                // TLS was requested but the certificate chain or key is not available
                return;
            }
        } 
        SharedDeviceTracker.getInstance().addServer(catenaProxy);            
      
        // Kept only after registration, so deactivate never tries to remove a server that was
        // never added.
        this.catenaProxy = catenaProxy;
    }

    public void setWorkbench(IWorkbench workbench) {        
    }
}
