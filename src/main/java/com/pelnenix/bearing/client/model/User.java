package com.pelnenix.bearing.client.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user: signed in while there is an auth token. Sign-in sets the token and
 * down-sync the events that the user is blocked from.
 */
public class User {
    private static final User instance = new User();

    private String authToken;
    private Set<String> blockedEventOids = new HashSet<>();

    public static User getInstance() {
        return instance;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setBlockedEventOids(Set<String> eventOids) {
        blockedEventOids = eventOids;
    }

    public boolean isBlockedFromEvent(String eventOid) {
        return blockedEventOids.contains(eventOid);
    }
}
