package com.tallarix.oauth;

/**
 * Stand-in for the host's OAuth 2.0 configuration: a snapshot of an editor's settings, taken
 * when it is made.
 */
public class OAuthConfig implements IOAuthConfig {

    private final String authorizationServerUrl;

    private final String clientId;

    public OAuthConfig(IOAuthSettingsEditor settings) {
        this.authorizationServerUrl = settings.getAuthorizationServerUrl();
        this.clientId = settings.getClientId();
    }

    @Override
    public String getAuthorizationServerUrl() {
        return authorizationServerUrl;
    }

    @Override
    public String getClientId() {
        return clientId;
    }
}
