/*
 * Holds six sets of integer IDs (site, asset group, criticality, owner, location, custom), each
 * paired with a select-all flag, and converts each pair to and from text of the form
 * "flag:id,id,...". A nested builder fills a pair in one of two ways: a set call replaces only the
 * IDs, while a text call sets both the IDs and the flag, through parseValue and parseBoolean.
 * build() then hands every field by reference to a new instance. Getters give read-only views of
 * the sets, and getPreferenceByString turns a pair back into text through buildValue, so that text
 * reads back into the same flag and IDs.
 */
package com.belbeno.threat.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ScopeDefinitionImpl implements IScopeDefinition
{
    /**
     * Fields start as empty sets and false flags, and each setter overwrites only what it names,
     * so for one category the last call wins: siteIDs("true:1") followed by
     * isSelectAllSiteIDs(false) ends with the flag false.
     */
    public static class ScopeDefinitionBuilder
    {
        public ScopeDefinitionBuilder siteIDs(Set<Integer> siteIDs)
        {
            // Keeps the caller's set itself, not a copy, so later changes to that set show through
            // the built instance's getters.
            m_siteIDs = siteIDs;
            return this;
        }

        public ScopeDefinitionBuilder siteIDs(String siteIDs)
        {
            // Examples: "true:3,7" gives {3,7} with the flag true, "3,7" gives {3,7} with the flag
            // false, and "" gives an empty set with the flag true. A non-numeric ID makes
            // parseValue throw NumberFormatException.
            m_siteIDs = parseValue(siteIDs);
            m_isSelectAllSiteIDs = parseBoolean(siteIDs);
            return this;
        }

        public ScopeDefinitionBuilder assetgroupIDs(Set<Integer> assetgroupIDs)
        {
            m_assetGroupIDs = assetgroupIDs;
            return this;
        }

        public ScopeDefinitionBuilder assetgroupIDs(String assetgroupIDs)
        {
            // Parses exactly as siteIDs(String) does, for the asset group pair.
            m_assetGroupIDs = parseValue(assetgroupIDs);
            m_isSelectAllAssetGroupIDs = parseBoolean(assetgroupIDs);
            return this;
        }

        public ScopeDefinitionBuilder criticialityIDs(Set<Integer> criticialityIDs)
        {
            m_criticialityIDs = criticialityIDs;
            return this;
        }

        public ScopeDefinitionBuilder criticialityIDs(String criticialityIDs)
        {
            m_criticialityIDs = parseValue(criticialityIDs);
            m_isSelectAllCriticalityIDs = parseBoolean(criticialityIDs);
            return this;
        }

        public ScopeDefinitionBuilder ownerIDs(Set<Integer> ownerIDs)
        {
            m_ownerIDs = ownerIDs;
            return this;
        }

        public ScopeDefinitionBuilder ownerIDs(String ownerIDs)
        {
            m_ownerIDs = parseValue(ownerIDs);
            m_isSelectAllOwerIDs = parseBoolean(ownerIDs);
            return this;
        }

        public ScopeDefinitionBuilder locationIDs(Set<Integer> locationIDs)
        {
            m_locationIDs = locationIDs;
            return this;
        }

        public ScopeDefinitionBuilder locationIDs(String locationIDs)
        {
            m_locationIDs = parseValue(locationIDs);
            m_isSelectAllLocationIDs = parseBoolean(locationIDs);
            return this;
        }

        public ScopeDefinitionBuilder customIDs(Set<Integer> customIDs)
        {
            m_customIDs = customIDs;
            return this;
        }

        public ScopeDefinitionBuilder customIDs(String customIDs)
        {
            m_customIDs = parseValue(customIDs);
            m_isSelectAllCustomIDs = parseBoolean(customIDs);
            return this;
        }

        /**
         * Each flag setter replaces any flag that a String overload parsed earlier, so it must be
         * called after that overload to take effect.
         */
        public ScopeDefinitionBuilder isSelectAllAssetGroupIDs(boolean isSelectAllAssetGroupIDs)
        {
            m_isSelectAllAssetGroupIDs = isSelectAllAssetGroupIDs;
            return this;
        }

        public ScopeDefinitionBuilder isSelectAllcriticalityIDs(boolean isSelectAllCriticalityIDs)
        {
            m_isSelectAllCriticalityIDs = isSelectAllCriticalityIDs;
            return this;
        }

        public ScopeDefinitionBuilder isSelectAllOwerIDs(boolean isSelectAllOwerIDs)
        {
            m_isSelectAllOwerIDs = isSelectAllOwerIDs;
            return this;
        }

        public ScopeDefinitionBuilder isSelectAllLocationIDs(boolean isSelectAllLocationIDs)
        {
            m_isSelectAllLocationIDs = isSelectAllLocationIDs;
            return this;
        }

        public ScopeDefinitionBuilder isSelectAllCustomIDs(boolean isSelectAllCustomIDs)
        {
            m_isSelectAllCustomIDs = isSelectAllCustomIDs;
            return this;
        }

        public ScopeDefinitionBuilder isSelectAllSiteIDs(boolean isSelectAllSiteIDs)
        {
            m_isSelectAllSiteIDs = isSelectAllSiteIDs;
            return this;
        }

        /**
         * Copies only the six ID sets, as the read-only views the getters return (an empty set
         * where the source holds null). The select-all flags keep whatever this builder already
         * holds, and ID sets set by earlier calls are overwritten.
         */
        public ScopeDefinitionBuilder previousScopeDefintion(ScopeDefinitionImpl scopeDefinition)
        {
            m_siteIDs = scopeDefinition.getSiteIDs();
            m_assetGroupIDs = scopeDefinition.getAssetGroupIDs();
            m_criticialityIDs = scopeDefinition.getCriticalityIDs();
            m_ownerIDs = scopeDefinition.getOwnerIDs();
            m_locationIDs = scopeDefinition.getLocationIDs();
            m_customIDs = scopeDefinition.getCustomIDs();
            return this;
        }

        /**
         * Each call makes a new instance that shares this builder's current sets and flags.
         */
        public ScopeDefinitionImpl build()
        {
            return new ScopeDefinitionImpl(this);
        }

        /**
         * Defaults to the shared immutable empty set, so a category that is never set builds as
         * empty.
         */
        private Set<Integer> m_siteIDs = Collections.EMPTY_SET;
        private Set<Integer> m_assetGroupIDs = Collections.EMPTY_SET;
        private Set<Integer> m_criticialityIDs = Collections.EMPTY_SET;
        private Set<Integer> m_ownerIDs = Collections.EMPTY_SET;
        private Set<Integer> m_locationIDs = Collections.EMPTY_SET;
        private Set<Integer> m_customIDs = Collections.EMPTY_SET;
        private boolean m_isSelectAllAssetGroupIDs = false;
        private boolean m_isSelectAllCriticalityIDs = false;
        private boolean m_isSelectAllOwerIDs = false;
        private boolean m_isSelectAllLocationIDs = false;
        private boolean m_isSelectAllCustomIDs = false;
        private boolean m_isSelectAllSiteIDs = false;

    }

    @Override
    public Set<Integer> getSiteIDs()
    {
        // Returns a read-only view, so writes through it throw UnsupportedOperationException. A
        // null set, possible only if a Set overload was given null, reads as empty.
        return m_siteIDs != null ? Collections.unmodifiableSet(m_siteIDs) : Collections.EMPTY_SET;
    }

    @Override
    public Set<Integer> getAssetGroupIDs()
    {
        return m_assetGroupIDs != null ? Collections.unmodifiableSet(m_assetGroupIDs) : Collections.EMPTY_SET;
    }

    @Override
    public Set<Integer> getCriticalityIDs()
    {
        return m_criticalityIDs != null ? Collections.unmodifiableSet(m_criticalityIDs) : Collections.EMPTY_SET;
    }

    @Override
    public Set<Integer> getOwnerIDs()
    {
        return m_ownerIDs != null ? Collections.unmodifiableSet(m_ownerIDs) : Collections.EMPTY_SET;
    }

    @Override
    public Set<Integer> getLocationIDs()
    {
        return m_locationIDs != null ? Collections.unmodifiableSet(m_locationIDs) : Collections.EMPTY_SET;
    }

    @Override
    public Set<Integer> getCustomIDs()
    {
        return m_customIDs != null ? Collections.unmodifiableSet(m_customIDs) : Collections.EMPTY_SET;
    }

    /**
     * Maps a PreferenceNames constant to the text of its pair: SITE_SELECTION with the flag true
     * and sites {4,9} gives "true:4,9", with the IDs in the set's iteration order. A null name
     * makes the String switch throw NullPointerException, and an unknown name returns the fixed
     * message below instead of a pair.
     */
    public String getPreferenceByString(String preferenceName)
    {
        String returnValue;
        switch (preferenceName)
        {
        case PreferenceNames.SITE_SELECTION:
            returnValue = buildValue(m_isSelectAllSiteIDs, m_siteIDs);
            break;

        case PreferenceNames.ASSET_GROUP_SELECTION:
            returnValue = buildValue(m_isSelectAllAssetGroupIDs, m_assetGroupIDs);
            break;

        case PreferenceNames.CRITICALITY_SELECTION:
            returnValue = buildValue(m_isSelectAllCriticalityIDs, m_criticalityIDs);
            break;

        case PreferenceNames.CUSTOM_SELECTION:
            returnValue = buildValue(m_isSelectAllCustomIDs, m_customIDs);
            break;

        case PreferenceNames.LOCATION_SELECTION:
            returnValue = buildValue(m_isSelectAllLocationIDs, m_locationIDs);
            break;

        case PreferenceNames.OWNER_SELECTION:
            returnValue = buildValue(m_isSelectAllOwerIDs, m_ownerIDs);
            break;

        default:
            returnValue = "Not an existing preference Name";

        }
        return returnValue;
    }

    /**
     * Writes the flag as "true" or "false", then a colon, then the IDs joined by commas with no
     * spaces. A null or empty set leaves nothing after the colon, as in "false:", which parseValue
     * reads back as an empty set because only one colon-separated token remains.
     */
    private static String buildValue(Boolean isSelectAll, Set<Integer> preferenceIDs)
    {
        final StringBuilder builder = new StringBuilder();
        // Becomes true after the first ID, so commas go only between IDs.
        boolean prependComma = false;
        builder.append(isSelectAll);
        builder.append(":");
        if (preferenceIDs != null && !preferenceIDs.isEmpty())
        {

            for (final Integer id : preferenceIDs)
            {
                if (prependComma)
                {
                    builder.append(',');
                }
                builder.append(id.intValue());
                prependComma = true;
            }
        }
        return builder.toString();
    }

    /**
     * With a colon, the tokenizer walks every non-empty colon-separated part, leaving value as the
     * last part and count as the number of parts. Only count 2 ("flag:ids") or count 0 (no colon)
     * leads to parsing. "true:" gives count 1 and "a:1:2" gives count 3, and both yield an empty
     * set.
     */
    private static Set<Integer> parseValue(String value) throws NumberFormatException
    {
        final Set<Integer> preferenceIds = new HashSet<>();
        if (value != null && StringUtils.hasText(value))
        {
            int count = 0;
            if(value.contains(":"))
            {
                StringTokenizer tmpTokenizer = new StringTokenizer(value, ":");
                while(tmpTokenizer.hasMoreTokens())
                {
                    value = tmpTokenizer.nextToken();
                    count++;
                }
            }
            if(count == 2 || count == 0)
            {
                final StringTokenizer tokenizer = new StringTokenizer(value, ",");
                while (tokenizer.hasMoreTokens())
                {
                    // Integer.parseInt accepts no spaces, so "1, 2" throws NumberFormatException;
                    // duplicate IDs collapse into one set entry.
                    preferenceIds.add(Integer.parseInt(tokenizer.nextToken()));
                }
            }
        }
        return preferenceIds;
    }

    /**
     * Chooses the flag by the form of the text. Null gives true. With a colon, the first non-empty
     * colon-separated part goes to Boolean.parseBoolean, which is true only for "true" in any
     * letter case, so "yes:1" and ":5" give false, as does ":" alone. Without a colon, blank text
     * gives true and any other text gives false.
     */
    private static Boolean parseBoolean(String value)
    {
        if(value == null)
        {
            return true;
        }
        else if(value.contains(":"))
        {
            final StringTokenizer tokenizer = new StringTokenizer(value,":");
            if(tokenizer.hasMoreTokens())
            {
               return  Boolean.parseBoolean(tokenizer.nextToken());
            }
            else
            {
                return false;
            }
        }
        else
        {
            return !StringUtils.hasText(value);
        }

    }

    @Override
    public boolean isSelectAllSiteIDs()
    {
        return m_isSelectAllSiteIDs;
    }

    /**
     * Leaves every category as an empty set with a false flag.
     */
    public ScopeDefinitionImpl() {};

    /**
     * Takes each builder field by reference, so the instance and the builder share the same set
     * objects.
     */
    private ScopeDefinitionImpl(ScopeDefinitionBuilder builder)
    {
        m_siteIDs = builder.m_siteIDs;
        m_assetGroupIDs = builder.m_assetGroupIDs;
        m_criticalityIDs = builder.m_criticialityIDs;
        m_ownerIDs = builder.m_ownerIDs;
        m_locationIDs = builder.m_locationIDs;
        m_customIDs = builder.m_customIDs;
        m_isSelectAllAssetGroupIDs = builder.m_isSelectAllAssetGroupIDs;
        m_isSelectAllCriticalityIDs = builder.m_isSelectAllCriticalityIDs;
        m_isSelectAllOwerIDs = builder.m_isSelectAllOwerIDs;
        m_isSelectAllLocationIDs = builder.m_isSelectAllLocationIDs;
        m_isSelectAllCustomIDs = builder.m_isSelectAllCustomIDs;
        m_isSelectAllSiteIDs = builder.m_isSelectAllSiteIDs;
    }

    private static Logger ms_logger = LoggerFactory.getLogger(ScopeDefinitionImpl.class);
    /**
     * Assigned only by the constructors; getters wrap these sets, and getPreferenceByString reads
     * them directly.
     */
    private Set<Integer> m_siteIDs = Collections.EMPTY_SET;
    private Set<Integer> m_assetGroupIDs = Collections.EMPTY_SET;
    private Set<Integer> m_criticalityIDs = Collections.EMPTY_SET;
    private Set<Integer> m_ownerIDs = Collections.EMPTY_SET;
    private Set<Integer> m_locationIDs = Collections.EMPTY_SET;
    private Set<Integer> m_customIDs = Collections.EMPTY_SET;
    private boolean m_isSelectAllAssetGroupIDs = false;
    private boolean m_isSelectAllCriticalityIDs = false;
    private boolean m_isSelectAllOwerIDs = false;
    private boolean m_isSelectAllLocationIDs = false;
    private boolean m_isSelectAllCustomIDs = false;
    private boolean m_isSelectAllSiteIDs = false;

}
