/*
 * Immutable wrapper around one PXUser; null is accepted.
 */
package com.calridor.webservices.model;

/**
 * The result of RestClient.getUserInfo.
 */
public class UserDetailEvent {
    private final PXUser user;

    public UserDetailEvent(PXUser user) {
        this.user = user;
    }

    public PXUser getUser() {
        return user;
    }
}
