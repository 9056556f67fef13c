// Stand-in for the host's asset store and the scanner console (not available here): sites, asset
// groups, tags and assets read from a JSON data file, with the configuration states a scan would find.
package com.belbeno.asset.service;

import com.belbeno.asset.event.DataOriginEvent;
import com.belbeno.asset.event.IDataOriginListener;
import com.belbeno.asset.fact.IAssetFact;
import com.belbeno.asset.model.IAsset;
import com.belbeno.nexpose.domain.Filter;
import com.belbeno.nexpose.domain.FilterType;
import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.IAssetFilterService;
import com.belbeno.nexpose.spi.ISiteSummaryService;
import com.belbeno.nexpose.spi.strategy.DefaultUUIDMergeStrategy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * The data file is one data origin, named by its location. The store fires originCompleted when the
 * context holding it has been refreshed and, once {@link #startPolling()} has been called, each time
 * the file's last-modified time changes.
 * <p>
 * File format: {"sites": [{"id", "name"}], "assetGroups": [{"id", "name"}], "tags": [{"id", "name",
 * "type": CUSTOM_TAG | LOCATION_TAG | OWNER_TAG | CRITICALITY_TAG}], "assets": [{"uuid", "name",
 * "hostName", "ipAddress", "osProduct", "osCertainty", "owner", "lastSeen" (ISO-8601), "users":
 * [{"name", "ntHash"}], "sites": [id], "assetGroups": [id], "tags": [id], "configurations": {name:
 * STATE or {"state": STATE, "reason": {..}}}}]}, STATE being a ConfigurationStates name.
 */
public class JsonAssetStore implements IAssetService, IAssetFactService, ISiteSummaryService, IAssetFilterService,
	ApplicationListener<ContextRefreshedEvent>, ApplicationContextAware
{
	/** The setting (system property or environment) that names the data file. */
	public static final String DATA_FILE_PROPERTY = "asset.data.file";

	/**
	 * @param dataFile the data file's path, or null for the sample on the classpath
	 */
	public JsonAssetStore(String dataFile)
	{
		m_file = dataFile == null ? null : new File(dataFile);
		m_origin = dataFile == null ? "classpath:" + SAMPLE_RESOURCE : m_file.getPath();
		try
		{
			m_data = load();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Cannot read asset data " + m_origin, e);
		}
	}

	/**
	 * Starts a daemon thread that reloads the data file when it changes and then fires
	 * originCompleted. Does nothing for the sample on the classpath.
	 */
	public void startPolling()
	{
		if (m_file == null)
		{
			return;
		}
		Thread poller = new Thread(this::poll, "asset-data-poller");
		poller.setDaemon(true);
		poller.start();
	}

	@Override
	public void setApplicationContext(ApplicationContext context)
	{
		m_context = context;
	}

	/** Only the refresh of the context holding this store counts, not those of its child contexts. */
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event)
	{
		if (event.getApplicationContext() == m_context)
		{
			fireOriginCompleted();
		}
	}

	/** @return the UUIDs of the assets of the data origin (all assets if it is this store's origin) */
	public Collection<UUID> findAssetUuids(String origin)
	{
		return m_origin.equals(origin) ? findUuids(a -> true) : Collections.<UUID>emptyList();
	}

	/** @return what a scan would find on the asset, keyed by configuration name; empty if unknown */
	public Map<String, ConfigurationStateData> getConfigurationStates(UUID assetId)
	{
		JsonAsset asset = m_data.m_assets.get(assetId);
		return asset == null ? Collections.<String, ConfigurationStateData>emptyMap() : asset.getConfigurationStates();
	}

	@Override
	public IAsset findAsset(UUID uuid) throws AssetServiceException
	{
		return m_data.m_assets.get(uuid);
	}

	@Override
	public Collection<UUID> findAssetUuids(AssetSearchRequest request)
	{
		return findUuids(request::matches);
	}

	@Override
	public void addDataOriginListener(IDataOriginListener listener)
	{
		m_listeners.add(listener);
	}

	@Override
	public void removeDataOriginListener(IDataOriginListener listener)
	{
		m_listeners.remove(listener);
	}

	@Override
	public Page<IAssetFact> findAssetFacts(Pageable pageable, Collection<UUID> assetIds)
	{
		return findAssetFacts(pageable, assetIds, new AssetSearchRequest());
	}

	@Override
	public Page<IAssetFact> findAssetFacts(Pageable pageable, Collection<UUID> assetIds, AssetSearchRequest request)
	{
		Set<UUID> ids = new HashSet<UUID>(assetIds);
		List<JsonAsset> facts = new ArrayList<JsonAsset>();
		for (JsonAsset asset : m_data.m_assets.values())
		{
			if (ids.contains(asset.getUuid()) && request.matches(asset))
			{
				facts.add(asset);
			}
		}
		Comparator<JsonAsset> order = null;
		if (pageable.getSort() != null)
		{
			for (Sort.Order sortOrder : pageable.getSort())
			{
				Comparator<JsonAsset> byField = factComparator(sortOrder.getProperty());
				if (byField != null)
				{
					byField = sortOrder.isAscending() ? byField : byField.reversed();
					order = order == null ? byField : order.thenComparing(byField);
				}
			}
		}
		if (order != null)
		{
			Collections.sort(facts, order);
		}
		return page(new ArrayList<IAssetFact>(facts), pageable);
	}

	@Override
	public Page<SiteSummary> findAll(Pageable pageable)
	{
		Comparator<SiteSummary> byName = Comparator.comparing(SiteSummary::getName, ms_textOrder);
		Sort sort = pageable.getSort();
		Sort.Order sortOrder = sort == null ? null : sort.getOrderFor("name");
		sortOrder = sortOrder != null || sort == null ? sortOrder : sort.getOrderFor("siteName");
		List<SiteSummary> sites = new ArrayList<SiteSummary>(m_data.m_sites);
		Collections.sort(sites, sortOrder == null || sortOrder.isAscending() ? byName : byName.reversed());
		return page(sites, pageable);
	}

	@Override
	public Collection<Filter> getFilters()
	{
		return m_data.m_filters;
	}

	@Override
	public Collection<UUID> getFilteredUUIDResults(Collection<Filter> filters, DefaultUUIDMergeStrategy strategy)
	{
		Map<Filter, Collection<UUID>> assetsByFilter = new HashMap<Filter, Collection<UUID>>();
		for (Filter filter : filters)
		{
			assetsByFilter.put(filter, findUuids(a -> a.isIn(filter)));
		}
		return strategy.merge(assetsByFilter);
	}

	private List<UUID> findUuids(Predicate<JsonAsset> condition)
	{
		List<UUID> uuids = new ArrayList<UUID>();
		for (JsonAsset asset : m_data.m_assets.values())
		{
			if (condition.test(asset))
			{
				uuids.add(asset.getUuid());
			}
		}
		return uuids;
	}

	private static Comparator<JsonAsset> factComparator(String property)
	{
		switch (property)
		{
			case "name":
				return Comparator.comparing(JsonAsset::getName, ms_textOrder);
			case "hostname":
				return Comparator.comparing(JsonAsset::getHostname, ms_textOrder);
			case "ipAddress":
				return Comparator.comparing(JsonAsset::getIpAddress, ms_textOrder);
			case "os":
				return Comparator.comparing(JsonAsset::getOs, ms_textOrder);
			case "owner":
				return Comparator.comparing(JsonAsset::getOwner, ms_textOrder);
			case "osCertainty":
				return Comparator.comparing(JsonAsset::getOsCertainty, Comparator.nullsLast(Comparator.<Double>naturalOrder()));
			case "timeStamp":
				return Comparator.comparing(JsonAsset::getTimeStamp, Comparator.nullsLast(Comparator.<java.util.Date>naturalOrder()));
			default:
				return null;
		}
	}

	private static <T> Page<T> page(List<T> all, Pageable pageable)
	{
		int from = Math.min(pageable.getOffset(), all.size());
		int to = (int) Math.min((long) from + pageable.getPageSize(), all.size());
		return new PageImpl<T>(new ArrayList<T>(all.subList(from, to)), pageable, all.size());
	}

	private void fireOriginCompleted()
	{
		DataOriginEvent event = new DataOriginEvent(m_origin);
		for (IDataOriginListener listener : m_listeners)
		{
			try
			{
				listener.originCompleted(event);
			}
			catch (RuntimeException e)
			{
				ms_logger.error("Data origin listener failed: " + listener, e);
			}
		}
	}

	private void poll()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				Thread.sleep(POLL_INTERVAL_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (m_file.lastModified() != m_lastModified)
			{
				try
				{
					m_data = load();
					ms_logger.info("Reloaded asset data {}: {} assets", m_origin, m_data.m_assets.size());
					fireOriginCompleted();
				}
				catch (IOException | RuntimeException e)
				{
					ms_logger.error("Cannot reload asset data " + m_origin, e);
				}
			}
		}
	}

	/** Records the file's last-modified time, then reads it (or the sample). */
	private Data load() throws IOException
	{
		if (m_file != null)
		{
			m_lastModified = m_file.lastModified();
		}
		InputStream in = m_file == null ? JsonAssetStore.class.getClassLoader().getResourceAsStream(SAMPLE_RESOURCE)
			: new FileInputStream(m_file);
		if (in == null)
		{
			throw new IOException("Not found: " + m_origin);
		}
		try
		{
			return new Data(ms_mapper.readTree(in));
		}
		finally
		{
			in.close();
		}
	}

	/** One immutable reading of the data file. */
	private static final class Data
	{
		Data(JsonNode root)
		{
			for (JsonNode site : root.path("sites"))
			{
				m_sites.add(new SiteSummary(site.path("name").asText(), site.path("id").asInt()));
				m_filters.add(new Filter(site.path("id").asInt(), site.path("name").asText(), FilterType.SITE));
			}
			for (JsonNode group : root.path("assetGroups"))
			{
				m_filters.add(new Filter(group.path("id").asInt(), group.path("name").asText(), FilterType.ASSET_GROUP));
			}
			for (JsonNode tag : root.path("tags"))
			{
				m_filters.add(new Filter(tag.path("id").asInt(), tag.path("name").asText(),
					FilterType.valueOf(tag.path("type").asText())));
			}
			for (JsonNode node : root.path("assets"))
			{
				JsonAsset asset = new JsonAsset(node, ms_mapper);
				m_assets.put(asset.getUuid(), asset);
			}
		}

		private final List<SiteSummary> m_sites = new ArrayList<SiteSummary>();
		private final List<Filter> m_filters = new ArrayList<Filter>();
		private final Map<UUID, JsonAsset> m_assets = new LinkedHashMap<UUID, JsonAsset>();
	}

	private final File m_file;
	private final String m_origin;
	private volatile Data m_data;
	private volatile long m_lastModified;
	private ApplicationContext m_context;
	private final List<IDataOriginListener> m_listeners = new CopyOnWriteArrayList<IDataOriginListener>();

	private static final String SAMPLE_RESOURCE = "asset-data-sample.json";
	private static final long POLL_INTERVAL_MS = 5000L;
	private static final Comparator<String> ms_textOrder = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);
	private static final ObjectMapper ms_mapper = new ObjectMapper();
	private static final Logger ms_logger = LoggerFactory.getLogger(JsonAssetStore.class);
}
