/*
 * JPA entity storing one named preference with a text value in APPLICATION_PREFERENCE, where each
 * name is unique. New rows come from the builder, which rejects a null name; afterwards only the
 * value can change, since the name has no setter and its column is not updatable.
 */
package com.belbeno.threat.model;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "APPLICATION_PREFERENCE", uniqueConstraints =
    @UniqueConstraint(columnNames = "PREFERENCE_NAME"))
public class ApplicationPreference implements IApplicationPreference
{
    public static class ApplicationPreferenceBuilder
    {
        public ApplicationPreferenceBuilder(String name)
        {
            m_name = name;
        }

        public ApplicationPreferenceBuilder value(String value)
        {
            m_value = value;
            return this;
        }

        /**
         * Throws NullPointerException when the name is null; a null value is accepted and stored
         * as is.
         */
        public ApplicationPreference build()
        {
            Objects.requireNonNull(m_name, "The application preference name must not be null.");

            return new ApplicationPreference(this);
        }

        private final String m_name;
        private String m_value;
    }

    /**
     * Package-private no-argument constructor that JPA uses to instantiate loaded rows.
     */
    ApplicationPreference()
    {
    }

    private ApplicationPreference(ApplicationPreferenceBuilder builder)
    {
        this.name = builder.m_name;
        this.value = builder.m_value;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Id
    @Column(name = "PREFERENCE_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Inserting a second preference with an existing name fails on the unique constraint.
     */
    @Column(name = "PREFERENCE_NAME", length = 255, unique = true, nullable = false, updatable = false)
    private String name;

    /**
     * Stored as a large object, so values are not bound by the 255-character limit on names.
     */
    @Column(name = "PREFERENCE_VALUE")
    @Lob
    private String value;
}
