package com.belbeno.threat.service.impl;

import java.util.Collection;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This is a very simple request scope provider for caching the active host UUIDs for any given request/response cycle.
 */
@Service
@Scope(value="request", proxyMode=ScopedProxyMode.TARGET_CLASS)
public class RequestCache
{
	/**
	 * A scoped proxy gives each HTTP request its own instance, so hosts never carry over between
	 * requests. Null means nothing has been set for this request.
	 */
	public void setActiveHosts(Collection<UUID> uuids)
	{
		activeHosts = uuids;
		if (null!=activeHosts)
		{
			m_logger.debug("Set cache for active hosts with collection size {}", activeHosts.size());
		}		
	}
	
	public Collection<UUID> getActiveHosts()
	{
		return activeHosts;
	}
	
	private Collection<UUID> activeHosts = null;
	
	private final Logger m_logger = LoggerFactory.getLogger(RequestCache.class);
}
