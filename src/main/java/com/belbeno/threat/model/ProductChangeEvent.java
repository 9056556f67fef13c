/*
 * Product change event stored as a row in EVENT plus a row in PRODUCT_CHANGE_EVENT that shares its
 * ID, holding version text, notes and whether grades are affected. The constructor passes time and
 * user to Event, which also records the type from getType().
 */
package com.belbeno.threat.model;

import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.IProductChangeEvent;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * Defines the pgsql persistable version of the product change semantic.
 * NOTE: All event types share the EVENT table, while their derived semantics
 * are stored in separate tables.
 *
 */
@Entity
@Table(name="PRODUCT_CHANGE_EVENT")
@PrimaryKeyJoinColumn(name="ID")
public class ProductChangeEvent extends Event implements IProductChangeEvent
{

    /**
     * The time is stored here as well as in the base evTime; the constructor writes the same value
     * to both, and getEventTime reads this copy.
     */
    @Column(name="EVENT_TIME")
    private Date eventTime;
    @Column(name="PRODUCT_VERSION")
    private String productVersion;
    @Column(name="NOTES")
    private String notes;
    @Column(name="IMPACTS_GRADE")
    private boolean impactsGrade;

    public ProductChangeEvent(final Date time, final String userID, final String version, final String notes, final boolean affectsGrades)
    {
        super(time, userID);
        this.eventTime = time;
        this.productVersion = version;
        this.notes = notes;
        this.impactsGrade = affectsGrades;
    }

    /**
     * No-argument constructor for JPA to create instances when loading rows.
     */
    protected ProductChangeEvent() { }

    @Override
    public IEvent.Type getType()
    {
        return IEvent.Type.PRODUCT_CHANGE;
    }

    @Override
    public Date getEventTime()
    {
        return this.eventTime;
    }

    public String getProductVersion()
    {
        return this.productVersion;
    }

    public String getNotes()
    {
        return this.notes;
    }

    public boolean impactsGrade()
    {
        return this.impactsGrade;
    }
}
