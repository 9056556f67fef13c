/*
 * Maps one row of PRODUCT_STATISTICS to a key string and a value string, both required and fixed
 * once inserted, while the database generates the id on insert.
 */
package com.belbeno.threat.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity bean representing a single instance of a product usage statistic.
 */
@Entity
@Table(name = "PRODUCT_STATISTICS")
public class ProductStatistic {

    @Id
    @Column(name = "STAT_ID")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "STAT_KEY", unique = true, nullable = false, updatable = false)
    private String key;

    @Column(name = "STAT_VALUE", unique = true, nullable = false, updatable = false)
    private String value;

    /**
     * JPA uses this no-argument constructor to build instances from rows it reads.
     */
    public ProductStatistic() {
    }

    /**
     * This is the only way key and value get set, because the class has no setters and the columns
     * are not updatable.
     */
    public ProductStatistic(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
