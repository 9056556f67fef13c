package com.belbeno.threat.model;

import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * This is the database version of {@link com.belbeno.threat.service.ISecurityControlChangeEvent} that handles all of the retrieval and persistence
 * for the system.
 *
 */
@Entity
@Table(name = "CONTROL_CHANGE_EVENT")
@PrimaryKeyJoinColumn(name = "ID")
public class SecurityControlChangeEvent extends Event implements ISecurityControlChangeEvent
{

    /**
     * Creates new change event
     *
     * @param time     The time the event occured
     * @param userID   The user that made the change
     * @param reason The reason for the change
     */
    public SecurityControlChangeEvent(final Date time,
                                      final String userID,
                                      final String reason)
    {
        super(time, userID);
        // The time goes to the base class and is also kept in this table's EVENT_TIME column;
        // getEventTime returns this copy.
        eventTime = time;
        this.reason = reason;
    }

    @Override
    public IEvent.Type getType()
    {
        return IEvent.Type.CONTROL_CHANGE;
    }

    @Override
    public Date getEventTime()
    {
        return eventTime;
    }

    public String getReason()
    {
        return reason;
    }

    public Set<ISecurityControlChangeEventItem> getChanges()
    {
        // Returns a fresh copy, so callers can add or remove entries without touching the mapped
        // collection; the insertion order of the backing LinkedHashSet is not kept.
        final Set<ISecurityControlChangeEventItem> set = new HashSet<>();
        set.addAll(changeEventItemSet);
        return set;
    }

    /**
     * This allows for a change to a security control to be recorded to the ChangeEvent. Adds the change to the database
     *
     * @param sc      The control that changed
     * @param action  The action that took place (enabled/disabled)
     */
    public void addSecurityControlChange(final ISecurityControl sc, final ISecurityControlChangeEventItem.Action action)
    {
        // Passing this event as parent sets the owning side of the mapping, so the new item is
        // saved with the event through the cascade.
        changeEventItemSet.add(new SecurityControlChangeEventItem(sc, action, this));
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    protected SecurityControlChangeEvent()
    {
        super();
    }

    /**
     * The item's securityControlChangeEvent field owns the foreign key. Every item is loaded with
     * the event, and saves and deletes on the event cascade to its items.
     */
    @OneToMany(
            fetch = FetchType.EAGER,
            cascade = CascadeType.ALL,
            mappedBy = "securityControlChangeEvent")
    private Set<SecurityControlChangeEventItem> changeEventItemSet = new LinkedHashSet<>();

    @Column(name = "REASON")
    private String reason;


    @Column(name = "EVENT_TIME")
    private Date eventTime;

}
