/*
 * Models one threat vector with a name, a title, and current and previous integer grades, loaded
 * the same way as Threat from the "threatvector."+name key of a localized JSON bundle. Vectors
 * sort by name, and the grade getters convert scores into Grade constant names.
 */
package com.belbeno.controls.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class ThreatVector implements Comparable<ThreatVector> {
  public static ThreatVector create(String name, Locale locale)
    throws IOException {
    ObjectMapper mapper = new ObjectMapper();
    ResourceBundle rb =
      ResourceBundle.getBundle("threatvector." + name, locale,
                               new JSONResourceBundleControl());

    return mapper.readValue(rb.getString("threatvector." + name), ThreatVector.class);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getGrade() {
    return this.grade;
  }

  public String getCurrentGradeEnumeration() {
    return Grade.getGradeForScore(this.grade).name();
  }

  public String getPreviousGradeEnumeration() {
    return Grade.getGradeForScore(this.lastGrade).name();
  }

  public void setGrade(int grade) {
    this.grade = grade;
  }

  public int getLastGrade() {
    return lastGrade;
  }

  public void setLastGrade(int lastGrade) {
    this.lastGrade = lastGrade;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int compareTo(ThreatVector o) {
    // Ordering uses the name alone through String.compareTo, so it is case-sensitive. Two vectors
    // with the same name compare equal whatever their grades, and a null name throws
    // NullPointerException.
    return this.name.compareTo(o.getName());
  }

  private String title;
  private String name;
  private int grade;
  private int lastGrade;
}
