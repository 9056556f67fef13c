/*
 * Hands out per-threat-type scopes from session-held data and fans scope lifecycle events out to
 * registered listeners. getScope reads under the session data's lock and falls back to a new empty
 * scope on any exception, and getAllScopeIDs gathers one scope ID per threat type through it.
 * Listeners live in a copy-on-write list, so delivery iterates a snapshot while others register or
 * leave, and an exception from one listener is logged without stopping delivery to the rest. All
 * stored scopes are deleted once at startup.
 */
package com.belbeno.threat.service.impl;

import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.ScopeImpl;
import com.belbeno.threat.repository.ScopeRepository;
import com.belbeno.threat.service.IScope;
import com.belbeno.threat.service.IScopeService;
import com.belbeno.threat.service.event.IScopeLifecycleListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScopeServiceImpl implements IScopeService
{
	@Override
	public IScope getScope(IThreat.Type threatType)
	{
		// Don't blow up if there isn't session data
		try
		{
			// Synchronizing on the session data's own lock serialises this read with any other
			// code that holds that lock.
			synchronized (sessionData.getLock())			
			{
				return sessionData.getScope(threatType);
			}
		}
		catch (Exception e)
		{
			ms_logger.debug("Session data was null: {}", e.getMessage());
			// Any exception, including missing session data, yields a fresh empty scope, which
			// getAssetsByFacet treats as nothing in scope.
			return new ScopeImpl(new HashSet<>());
		}
	}
	
	@Override
	public List<Long> getAllScopeIDs()
	{
		List<Long> scopeIDs = new ArrayList<>();
		// One ID is added per enum constant, in enum order, including IDs from fallback empty
		// scopes.
		for (final IThreat.Type threatType: IThreat.Type.values())
		{
			scopeIDs.add(getScope(threatType).getScopeID());
		}
		return scopeIDs;
	}
	
	@Override
	public void addScopeLifecycleListener(IScopeLifecycleListener listener)
	{
		Objects.requireNonNull(listener, "Cannot add null listener.");
		// addIfAbsent makes registering the same listener twice a no-op; removing an unregistered
		// listener simply finds nothing to remove.
		m_scopeListeners.addIfAbsent(listener);
	}
	
	@Override
	public void removeScopeLifecycleListener(IScopeLifecycleListener listener)
	{
		m_scopeListeners.remove(listener);
	}
	
	/**
	 * These package-private hooks notify each listener in registration order, and a null scope is
	 * rejected before any listener is called.
	 */
	void scopeInvalidated(IScope invalidScope)
	{
		Objects.requireNonNull(invalidScope);
		
		ms_logger.debug("Scope No Longer Valid: " + invalidScope);
		for (IScopeLifecycleListener listener: m_scopeListeners)
		{
			try
			{
				listener.scopeInvalidated(invalidScope);
			}
			catch (Exception e)
			{
				ms_logger.error("Exception delivering scopeInvalid event to listener: " + listener, e);
			}
		}
	}
	
	void scopeCreated(IScope newScope)
	{
		Objects.requireNonNull(newScope);
		
		ms_logger.debug("New Scope Created: " + newScope);
		for (IScopeLifecycleListener listener: m_scopeListeners)
		{
			try
			{
				listener.scopeCreated(newScope);
			}
			catch (Exception e)
			{
				ms_logger.error("Exception delivering scopeCreated event to listener: " + listener, e);
			}
		}		
	}
	
	/**
	 * This runs once after injection, so scopes in the repository from before startup are gone
	 * before any request is served.
	 */
	@PostConstruct	
	private void clearScopes()
	{
		// Just flush everything at startup
		m_scopeRepository.deleteAll();		
	}
	
	/**
	 * Listeners for scope lifecycle events.
	 */
	private CopyOnWriteArrayList<IScopeLifecycleListener> m_scopeListeners = new CopyOnWriteArrayList<IScopeLifecycleListener>();	
	
	private static Logger ms_logger = LoggerFactory.getLogger(ScopeServiceImpl.class);
	
	@Autowired
	private SessionScopeData sessionData;
	
	@Autowired
	private ScopeRepository m_scopeRepository;	
}
