/*
 * Set of asset ids with a scope id; because it is Iterable, it works in for-each loops.
 */
package com.belbeno.threat.service;

import java.util.Set;
import java.util.UUID;

public interface IScope extends Iterable<UUID> {
    Long getScopeID();
    Set<UUID> getAssetIDs();
    int size();
    boolean isEmpty();
}
