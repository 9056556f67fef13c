/*
 * Product change event with a product version, notes and a grade-impact flag.
 */
package com.belbeno.threat.service;

public interface IProductChangeEvent extends IEvent{
    String getProductVersion();
    String getNotes();
    boolean impactsGrade();
}
