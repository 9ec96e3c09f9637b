package com.pelnenix.bearing.client.account;

import com.pelnenix.bearing.client.model.User;

/**
 * Tells whether the user is signed in.
 */
public class AuthenticationHelper {
    public static boolean isAuthenticated() {
        return User.getInstance().getAuthToken() != null;
    }
}
