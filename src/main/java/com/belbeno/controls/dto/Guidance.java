/*
 * Holds one piece of guidance as a bean with a plain getter and setter for each field, filled from
 * JSON as its comment says. Only the two reference setters change their input: a non-empty sansRef
 * or dsdRef gets a fixed label put in front of it before it is stored, so the getters return the
 * labelled text. Null and empty values are stored as given.
 */
package com.belbeno.controls.dto;

import java.util.List;

//  Decode JSON into an in-memory object
/** Access the data for a piece of guidance
 */
public class Guidance {
  
  public List<Reference> getReferences() {
    return references;
  }

  public void setReferences(List<Reference> references) {
    this.references = references;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public String getDomain() {
    return domain;
  }
  
  public void setDomain(String domain) {
    this.domain = domain;
  }
  
  public String getSansRef() {
    return sansRef;
  }
  
  /**
   * A non-empty value gets the sansRefName label and a space in front, so "5" is stored as
   * "Critical Control 5". The label is added on every call, so passing a getSansRef result back in
   * labels it twice.
   */
  public void setSansRef(String sansRef) {
    if ((sansRef!=null) && (!sansRef.isEmpty())) {
      this.sansRef = sansRefName+" "+sansRef;
    } else {
      this.sansRef = sansRef;
    }
  }
  public String getDsdRef() {
    return dsdRef;
  }
  
  /**
   * Unlike setSansRef, the dsdRefName label is joined with no space, so "3" is stored as
   * "Mitigation #3". Null and "" pass through unchanged.
   */
  public void setDsdRef(String dsdRef) {
    if ((dsdRef!=null) && (!dsdRef.isEmpty())) {
      this.dsdRef = dsdRefName+dsdRef;
    } else {
      this.dsdRef = dsdRef;
    }
  }
  
  public String getNistRef() {
    return nistRef;
  }
  
  public void setNistRef(String nistRef) {
    this.nistRef = nistRef;
  }
  
  public List<Section> getSections() {
    return sections;
  }
  
  public void setSections(List<Section> sections) {
    this.sections = sections;
  }
  
  public double getImprovementGrade() {
    return improvementGrade;
  }
  
  public void setImprovementGrade(double improvementGrade) {
    this.improvementGrade = improvementGrade;
  }
  
  public double getImprovementDelta() {
    return improvementDelta;
  }
  
  public void setImprovementDelta(double improvementDelta) {
    this.improvementDelta = improvementDelta;
  }
  
  public double getTargetGrade() {
    return targetGrade;
  }
  
  public void setTargetGrade(double targetGrade) {
    this.targetGrade = targetGrade;
  }
  
  private String name;
  private String title;
  private String domain;
  private String sansRef;
  private String dsdRef;
  private String nistRef;
  private List<Section> sections;
  private List<Reference> references;
  private double           improvementGrade;
  private double           targetGrade;
  private double           improvementDelta;
  
  /**
   * These labels are shared by every instance and are read only by the two reference setters
   * above.
   */
  private static String sansRefName = "Critical Control";
  private static String dsdRefName  = "Mitigation #";
}
