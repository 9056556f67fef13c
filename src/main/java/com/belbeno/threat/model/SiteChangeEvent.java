package com.belbeno.threat.model;

import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.ISiteChangeEvent;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * Database representation of a site change event which was triggered by a user.
 *
 */
@Entity
@Table(name = "SITE_CHANGE_EVENT")
@PrimaryKeyJoinColumn(name = "ID")
public class SiteChangeEvent extends Event implements ISiteChangeEvent
{

    /**
     * Creates new site change event with all parameters
     *
     * @param time The time the event occurred
     * @param userID The user that made the change
     * @param enabledSites The string representing all the enabled site names
     * @param reason The reason provided by the user for making this change
     */
    public SiteChangeEvent(final Date time,
                           final String userID,
                           final String enabledSites,
                           final String reason)
    {
        super(time, userID);
        // Kept in this table's EVENT_TIME column as well as passed to the base class; getEventTime
        // returns this copy.
        eventTime = time;
        this.enabledSites = enabledSites;
        this.reason = reason;
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    private SiteChangeEvent()
    {
        // Every field stays null until Hibernate fills it.
        super();
    }

    public String getEnabledSites()
    {
        return enabledSites;
    }

    public String getReason()
    {
        return reason;
    }

    @Override
    public Date getEventTime()
    {
        return eventTime;
    }

    @Override
    public IEvent.Type getType()
    {
        return IEvent.Type.SITE_CHANGE;
    }

    /**
     * All enabled site names are held in one string column; its format is whatever the caller
     * passes in.
     */
    @Column(name = "SITES")
    private String enabledSites;

    @Column(name = "REASON")
    private String reason;

    @Column(name = "EVENT_TIME")
    private Date eventTime;

}
