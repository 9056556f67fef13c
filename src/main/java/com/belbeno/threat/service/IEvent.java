/*
 * A recorded event carrying a user, a time and one of three types.
 */
package com.belbeno.threat.service;

import java.util.Date;

public interface IEvent {
    String getUser();
    Date getEventTime();
    Type getType();

    public enum Type{ PRODUCT_CHANGE, CONTROL_CHANGE, SITE_CHANGE }
}
