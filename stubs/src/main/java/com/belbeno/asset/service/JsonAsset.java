// Stand-in for the host's asset entity (not available here): one asset read from the asset data file,
// seen both as the full asset and as its flat fact.
package com.belbeno.asset.service;

import com.belbeno.asset.fact.IAssetFact;
import com.belbeno.asset.model.AssetAttributeMeta;
import com.belbeno.asset.model.AssetElementAttributeMeta;
import com.belbeno.asset.model.AssetElementTypeName;
import com.belbeno.asset.model.IAsset;
import com.belbeno.asset.model.IAssetElement;
import com.belbeno.entity.model.IVersion;
import com.belbeno.entity.model.IVersionedAttribute;
import com.belbeno.nexpose.domain.Filter;
import com.belbeno.nexpose.domain.FilterType;
import com.belbeno.threat.model.ConfigurationStates;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Elements: OS (PRODUCT, CERTAINTY), NAME (NAME = host name), OWNER (USER_NAME) and one USER per
 * user (USER_NAME, NTHASH). Asset attribute: PRIMARY_IP_ADDRESS.
 */
final class JsonAsset implements IAsset, IAssetFact
{
	JsonAsset(JsonNode node, ObjectMapper mapper)
	{
		m_uuid = UUID.fromString(node.path("uuid").asText());
		m_name = node.path("name").textValue();
		m_hostname = node.path("hostName").textValue();
		m_ipAddress = node.path("ipAddress").textValue();
		m_os = node.path("osProduct").textValue();
		m_osCertainty = node.hasNonNull("osCertainty") ? node.get("osCertainty").asDouble() : null;
		m_owner = node.path("owner").textValue();
		m_timeStamp = node.hasNonNull("lastSeen") ? mapper.convertValue(node.get("lastSeen"), Date.class) : null;

		addElement(AssetElementTypeName.OS, AssetElementAttributeMeta.PRODUCT, m_os, AssetElementAttributeMeta.CERTAINTY,
			m_osCertainty);
		addElement(AssetElementTypeName.NAME, AssetElementAttributeMeta.NAME, m_hostname, null, null);
		addElement(AssetElementTypeName.OWNER, AssetElementAttributeMeta.USER_NAME, m_owner, null, null);
		for (JsonNode user : node.path("users"))
		{
			addElement(AssetElementTypeName.USER, AssetElementAttributeMeta.USER_NAME, user.path("name").textValue(),
				AssetElementAttributeMeta.NTHASH, user.path("ntHash").textValue());
		}

		readIds(node.path("sites"), m_siteIds);
		readIds(node.path("assetGroups"), m_groupIds);
		readIds(node.path("tags"), m_tagIds);

		Iterator<Map.Entry<String, JsonNode>> configurations = node.path("configurations").fields();
		while (configurations.hasNext())
		{
			Map.Entry<String, JsonNode> entry = configurations.next();
			JsonNode value = entry.getValue();
			String state = value.isTextual() ? value.textValue() : value.path("state").asText();
			Map<String, Object> reason = value.hasNonNull("reason")
				? mapper.<Map<String, Object>>convertValue(value.get("reason"), ms_mapType)
				: Collections.<String, Object>emptyMap();
			m_configurations.put(entry.getKey(), new ConfigurationStateData(ConfigurationStates.valueOf(state), reason));
		}
	}

	@Override
	public UUID getUuid()
	{
		return m_uuid;
	}

	@Override
	public IVersion getVersion()
	{
		return m_version;
	}

	@Override
	public Collection<IAssetElement> getElements()
	{
		return m_elements;
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public String getHostname()
	{
		return m_hostname;
	}

	@Override
	public String getIpAddress()
	{
		return m_ipAddress;
	}

	@Override
	public String getOs()
	{
		return m_os;
	}

	@Override
	public Double getOsCertainty()
	{
		return m_osCertainty;
	}

	@Override
	public String getOwner()
	{
		return m_owner;
	}

	@Override
	public Date getTimeStamp()
	{
		return m_timeStamp;
	}

	/** @return the configuration states found on this asset, keyed by configuration name */
	Map<String, ConfigurationStateData> getConfigurationStates()
	{
		return m_configurations;
	}

	/** @return the value of the attribute in each element of the type that has it */
	List<Object> getElementValues(String elementType, String attributeName)
	{
		List<Object> values = new ArrayList<Object>();
		for (IAssetElement element : m_elements)
		{
			Attribute attribute = (Attribute) element.getAssetElementAttributesLatest().get(attributeName);
			if (element.getType().getName().equals(elementType) && attribute != null)
			{
				values.add(attribute.m_value);
			}
		}
		return values;
	}

	Object getAttributeValue(String attributeName)
	{
		return AssetAttributeMeta.PRIMARY_IP_ADDRESS.getName().equals(attributeName) ? m_ipAddress : null;
	}

	/** Tags share one ID space whatever their type. */
	boolean isIn(Filter filter)
	{
		Set<Integer> ids = filter.getType() == FilterType.SITE ? m_siteIds
			: filter.getType() == FilterType.ASSET_GROUP ? m_groupIds : m_tagIds;
		return ids.contains(filter.getID());
	}

	private void addElement(AssetElementTypeName type, AssetElementAttributeMeta attribute, Object value,
		AssetElementAttributeMeta otherAttribute, Object otherValue)
	{
		Element element = new Element(type);
		if (value != null)
		{
			element.m_attributes.put(attribute.getName(), new Attribute(value));
		}
		if (otherValue != null)
		{
			element.m_attributes.put(otherAttribute.getName(), new Attribute(otherValue));
		}
		if (!element.m_attributes.isEmpty())
		{
			m_elements.add(element);
		}
	}

	private static void readIds(JsonNode ids, Set<Integer> into)
	{
		for (JsonNode id : ids)
		{
			into.add(id.asInt());
		}
	}

	private static final class Element implements IAssetElement
	{
		Element(AssetElementTypeName type)
		{
			m_type = type;
		}

		@Override
		public AssetElementTypeName getType()
		{
			return m_type;
		}

		@Override
		public Map<String, IVersionedAttribute> getAssetElementAttributesLatest()
		{
			return m_attributes;
		}

		private final AssetElementTypeName m_type;
		private final Map<String, IVersionedAttribute> m_attributes = new LinkedHashMap<String, IVersionedAttribute>();
	}

	private static final class Attribute implements IVersionedAttribute
	{
		Attribute(Object value)
		{
			m_value = value;
		}

		@Override
		public <T> T unwrapValue(Class<T> type)
		{
			return type.cast(m_value);
		}

		private final Object m_value;
	}

	/** The asset's version is its last-seen time. */
	private final IVersion m_version = new IVersion()
	{
		@Override
		public String toString()
		{
			return String.valueOf(m_timeStamp);
		}
	};

	private final UUID m_uuid;
	private final String m_name;
	private final String m_hostname;
	private final String m_ipAddress;
	private final String m_os;
	private final Double m_osCertainty;
	private final String m_owner;
	private final Date m_timeStamp;
	private final List<IAssetElement> m_elements = new ArrayList<IAssetElement>();
	private final Set<Integer> m_siteIds = new HashSet<Integer>();
	private final Set<Integer> m_groupIds = new HashSet<Integer>();
	private final Set<Integer> m_tagIds = new HashSet<Integer>();
	private final Map<String, ConfigurationStateData> m_configurations = new LinkedHashMap<String, ConfigurationStateData>();

	private static final TypeReference<Map<String, Object>> ms_mapType = new TypeReference<Map<String, Object>>()
	{
	};
}
