/*
 * Abstract JPA base for events: JOINED inheritance keeps the shared columns in EVENT and each
 * subclass's own columns in its own table, joined on the same ID. The time-and-user constructor
 * records its arguments and stores the subclass's getType() result in EVENT_TYPE as the constant's
 * name.
 */
package com.belbeno.threat.model;

import com.belbeno.threat.service.IEvent;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * Defines the persisted base class of events.
 */
@Entity
@Table(name="EVENT")
@Inheritance(strategy= InheritanceType.JOINED)
public abstract class Event implements IEvent
{
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    @Column(name="ID")
    private Long            id;
    @Column(name="EVENT_TIME")
    private Date            evTime;
    @Column(name="USER_ID")
    private String          userID;
    @Column(name="EVENT_TYPE") @Enumerated(EnumType.STRING)
    private Type            eventType;

    protected Event(final Date time, final String userID)
    {
        this.evTime = time;
        this.userID = userID;
        // getType() runs while only the base part is built, so an override must not read subclass
        // fields, which are still unset here; ProductChangeEvent's override returns a constant.
        this.eventType = getType();
    }

    protected Event() {}

    public abstract Date     getEventTime();

    public String getUser() { return userID; }

    public abstract Type getType();
}
