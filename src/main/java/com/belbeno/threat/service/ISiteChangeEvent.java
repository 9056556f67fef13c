/*
 * Site change event holding the enabled sites as one string, plus a reason.
 */
package com.belbeno.threat.service;

public interface ISiteChangeEvent extends IEvent{
    String getEnabledSites();
    String getReason();
}
