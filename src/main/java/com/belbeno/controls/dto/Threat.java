/*
 * Models a threat with a name, a title, current and previous integer grades, and its threat
 * vectors. It is loaded from the JSON value under the key "threat."+name in the localized bundle
 * of the same base name. The enumeration getters turn each integer grade into the name of a Grade
 * constant through Grade.getGradeForScore.
 */
package com.belbeno.controls.dto;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class Threat {
    public static Threat create(String name, Locale locale) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ResourceBundle rb = ResourceBundle.getBundle("threat." + name, locale, new JSONResourceBundleControl());

        // A missing bundle or key throws the unchecked MissingResourceException. The declared
        // IOException covers failures while reading the JSON.
        return mapper.readValue(rb.getString("threat." + name), Threat.class);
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

    public List<ThreatVector> getVectors() {
        return vectors;
    }

    public void setVectors(List<ThreatVector> vectors) {
        this.vectors = vectors;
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

    private String title;
    private String name;
    /**
     * Both grades default to 0 when the JSON leaves them out, and the enumeration getters then map
     * that 0.
     */
    private int grade;
    private int lastGrade;
    private List<ThreatVector> vectors;
}
