package com.tallarix.oauth;

/**
 * Stand-in for the host's OAuth 2.0 settings type: the settings a login or a server uses, and
 * the means to change and save them.
 */
public interface IOAuthSettingsEditor {

    boolean isOAuthEnabled();

    void setOAuthEnabled(boolean enabled);

    String getAuthorizationServerUrl();

    void setAuthorizationServerUrl(String url);

    String getClientId();

    void setClientId(String clientId);

    void save();
}
