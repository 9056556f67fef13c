package com.belbeno.threat.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * An entity that holds user preference values. The representation is a name value pair.
 * 
 *
 */
@Entity
@Table(name = "USER_PREFERENCE",
       uniqueConstraints = { @UniqueConstraint(columnNames = {"USER_ID", "PREFERENCE_NAME" }) })
public class UserPreference
{
    /**
     * Builder for creating a user preference.
     */
    public static class UserPreferenceBuilder
    {
        /**
         * Constructs a user preference builder.
         */
        public UserPreferenceBuilder()
        {
        }

        /**
         * Sets user name.
         * 
         * @param userName Name of the user.
         * @return Builder instance.
         */
        public UserPreferenceBuilder userName(String userName)
        {
            m_userName = userName;
            return this;
        }

        /**
         * Sets the name of the preference. A null name is ignored.
         * 
         * @param preferenceName Name of the preference.
         * @return Builder instance.
         */
        public UserPreferenceBuilder preferenceName(String preferenceName)
        {
            // A null name leaves the earlier value, null if none was set; a preference built
            // without a name then fails on insert, since PREFERENCE_NAME is non-null.
            if (preferenceName != null)
            {
                m_preferenceName = preferenceName;
            }
            return this;
        }

        /**
         * Sets the preference value.
         * 
         * @param preferenceValue Value of the preference.
         * @return Builder instance,
         */
        public UserPreferenceBuilder preferenceValue(String preferenceValue)
        {
            m_preferenceValue = preferenceValue;
            return this;
        }

        /**
         * Builds UserPreference instance.
         * 
         * @return UserPreference instance.
         */
        public UserPreference build()
        {
            return new UserPreference(this);
        }

        private String m_userName;
        private String m_preferenceName;
        private String m_preferenceValue;
    }

    /**
     * Creates new instance.
     *
     * @param builder Builder holding the values to use.
     */
    private UserPreference(final UserPreferenceBuilder builder)
    {
        // Values are copied as they stand; nothing here is checked for null.
        userName = builder.m_userName;
        preferenceName = builder.m_preferenceName;
        preferenceValue = builder.m_preferenceValue;
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    UserPreference()
    {

    }

    /**
     * @return Name of the user that has the preferences.
     */
    public String getUserName()
    {
        return userName;
    }

    /**
     * @return Name of the preference.
     */
    public String getPreferenceName()
    {
        return preferenceName;
    }

    /**
     * @return The preference value.
     */
    public String getPreferenceValue()
    {
        return preferenceValue;
    }

    /**
     * @param value sets the preference value to the given value.
     */
    public void setPreferenceValue(String value)
    {
        preferenceValue = value;
    }    
    
    /**
     * @param preferenceName sets the preference name to the given name.
     */
    public void setPreferenceName(String preferenceName)
    {
        // PREFERENCE_NAME is mapped updatable=false, so once the row is inserted this change stays
        // in memory and is not written by an update.
        this.preferenceName = preferenceName;
    }      

    @Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // USER_ID holds the user name; together with PREFERENCE_NAME it forms the table's unique key,
    // one row per user and preference.
    @Column(name = "USER_ID")
    private String userName;

    @Column(name = "PREFERENCE_NAME", length = 255, unique = false, nullable = false, updatable = false)
    private String preferenceName;

    // Stored as a large object, so the value is not held to a column length the way the
    // 255-character name is.
    @Column(name = "PREFERENCE_VALUE")
    @Lob
    private String preferenceValue;    
}
