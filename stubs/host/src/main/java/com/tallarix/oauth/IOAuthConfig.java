package com.tallarix.oauth;

/**
 * Stand-in for the host's OAuth 2.0 configuration that a server checks its clients against.
 */
public interface IOAuthConfig {

    String getAuthorizationServerUrl();

    String getClientId();
}
