/*
 * Security control change event carrying a reason and a set of change items.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.Set;

public interface ISecurityControlChangeEvent extends IEvent{
    String getReason();
    Set<ISecurityControlChangeEventItem> getChanges();
}
