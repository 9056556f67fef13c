/*
 * Implements the custom event queries with Querydsl on top of QueryDslRepositorySupport, bound to
 * the entity manager of the threat persistence unit. Three list methods each select one event
 * subtype and order it by eventTime, earliest first. getLastProductChangeEvent instead finds the
 * product change events whose eventTime equals the maximum, and returns the first of them or null.
 */
package com.belbeno.threat.repository;

import com.mysema.query.jpa.JPASubQuery;
import com.mysema.query.jpa.JPQLQuery;
import com.belbeno.threat.model.Event;
import com.belbeno.threat.model.ProductChangeEvent;
import com.belbeno.threat.model.QProductChangeEvent;
import com.belbeno.threat.model.QSecurityControlChangeEvent;
import com.belbeno.threat.model.QSiteChangeEvent;
import com.belbeno.threat.model.SecurityControlChangeEvent;
import com.belbeno.threat.model.SiteChangeEvent;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.data.jpa.repository.support.QueryDslRepositorySupport;
import org.springframework.stereotype.Repository;

/**
 * Custom repository implementation for events.
 *
 */
@Repository
public class EventRepositoryImpl extends QueryDslRepositorySupport implements EventRepositoryCustom {

    /**
     * Event.class is handed to the support base as its domain type; each query below names its own
     * subtype path in from().
     */
    public EventRepositoryImpl() {
        super(Event.class);
    }

    @PersistenceContext(unitName = "threatEntityManagerFactory")
    @Override
    public void setEntityManager(EntityManager em) {
        super.setEntityManager(em);
    }

    //
    // EventRepositoryCustom interface implementation
    //

    @Override
    public List<ProductChangeEvent> getAllProductChangeEvents() {
        QProductChangeEvent p = QProductChangeEvent.productChangeEvent;
        // order the product change events by time
        JPQLQuery query = from(p).orderBy(p.eventTime.asc());
        return query.list(QProductChangeEvent.productChangeEvent);
    }

    @Override
    public ProductChangeEvent getLastProductChangeEvent() {
        QProductChangeEvent p = QProductChangeEvent.productChangeEvent;
        // The subquery computes max(eventTime) over all product change events, and the outer query
        // keeps every event at that time. Ties give several rows in no set order. With no events
        // the maximum is null, the equality matches nothing and the list is empty.
        List<ProductChangeEvent> pceList = from(p).where(p.eventTime.eq(new JPASubQuery().from(p).where().unique(p.eventTime.max()))).
                list(p);

        // Example: events at 10:00, 11:00 and 11:00 give a maximum of 11:00 and two rows, and the
        // first row returned is used.
        if (pceList.size() > 0) {
            return pceList.get(0);
        }

        return null;
    }

    @Override
    public List<SecurityControlChangeEvent> getAllSecurityControlChangeEvents() {
        QSecurityControlChangeEvent p = QSecurityControlChangeEvent.securityControlChangeEvent;
        // order the security control change events by time
        JPQLQuery query = from(p).orderBy(p.eventTime.asc());
        return query.list(QSecurityControlChangeEvent.securityControlChangeEvent);
    }

    @Override
    public List<SiteChangeEvent> getAllSiteChangeEvents() {
        QSiteChangeEvent p = QSiteChangeEvent.siteChangeEvent;
        // order the site change events by time
        JPQLQuery query = from(p).orderBy(p.eventTime.asc());
        return query.list(QSiteChangeEvent.siteChangeEvent);
    }
}
