/** Stand-in for the Facebook SDK's LoginResult: the new access token and the permissions it grants. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    /** The granted permissions. */
    public Set<String> getRecentlyGrantedPermissions() {
        return accessToken.getPermissions();
    }
}
