package com.belbeno.threat.model;

import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * This {@link ISecurityControlChangeEventItem} is the database representation of an entry in the SecurityControlChangeEvent.
 *
 */
@Entity
@Table(name = "CONTROL_CHANGE_EVENT_ITEM")
public class SecurityControlChangeEventItem implements ISecurityControlChangeEventItem
{

    /**
     * Creates new SecurityControlChangeEventItem for the database model
     *
     * @param securityControl The security control that is changing states
     * @param action The action taken on the control
     * @param parent             The parent that created this item
     */
    SecurityControlChangeEventItem(final ISecurityControl securityControl,
                                   final Action action,
                                   final SecurityControlChangeEvent parent)
    {
        // The control must be a SecurityControl or the cast throws ClassCastException; a null
        // control passes the cast and fails on getName below.
        this.securityControl = (SecurityControl) securityControl;
        // The name is copied into its own column, so it can be read without loading the control,
        // and later changes to the control do not alter it.
        securityControlName = securityControl.getName();
        this.action = action;

        // Setting the parent fills CONTROL_CHANGE_EVENT_ID, the side of the relation that
        // Hibernate writes.
        securityControlChangeEvent = parent;
    }

    /**
     * Hibernate Constructor - Do Not Use
     */
    private SecurityControlChangeEventItem()
    {
    }

    public String getSecurityControlName()
    {
        return securityControlName;
    }

    public Action getAction()
    {
        return action;
    }

    public ISecurityControl getSecurityControl()
    {
        return securityControl;
    }

    @Id
    @Column(name = "ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored by constant name, so renaming an Action constant leaves existing rows unreadable,
     * while reordering constants does not matter.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "ACTION")
    private Action action;

    @Column(name = "SECURITY_CONTROL_NAME")
    private String securityControlName;

    /**
     * Loaded lazily, so reading it outside an open session can fail; getSecurityControlName needs
     * no load.
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "SECURITY_CONTROL_ID", referencedColumnName = "SECURITY_CONTROL_ID")
    private SecurityControl securityControl;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "CONTROL_CHANGE_EVENT_ID", referencedColumnName = "ID")
    private SecurityControlChangeEvent securityControlChangeEvent;

}
