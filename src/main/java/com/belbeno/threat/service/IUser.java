/*
 * A user identified by a username and a separate string id.
 */
package com.belbeno.threat.service;

public interface IUser {
    String getUsername();
    String getUserId();
}
