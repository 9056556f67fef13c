/*
 * Holds coverage figures for a security control or a configuration, built from localized JSON text
 * held in a resource bundle. The two factories differ only in the bundle prefix. Each percentage
 * is turned into the name of a Coverage constant, and a lastPercentage of -1 means there is no
 * earlier value. Coverages of sub-controls sit in a nested list that starts empty.
 */
package com.belbeno.controls.dto;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.threat.model.Coverage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class SecurityControlCoverage extends Artifact {
    /**
     * The bundle's base name and the key looked up in it are the same string, for example
     * "securitycontrol.x" for name "x", and its value is parsed as JSON into a new instance. A
     * missing bundle or key makes ResourceBundle throw the unchecked MissingResourceException, not
     * the declared IOException.
     */
    public static SecurityControlCoverage createForSecurityControl(String name, Locale locale) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ResourceBundle rb = ResourceBundle.getBundle("securitycontrol." + name, locale, new JSONResourceBundleControl());

        return mapper.readValue(rb.getString("securitycontrol." + name), SecurityControlCoverage.class);
    }

    /**
     * Works the same way as createForSecurityControl, but reads from the "configuration." bundle
     * and key.
     */
    public static SecurityControlCoverage createForConfiguration(String name, Locale locale) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ResourceBundle rb = ResourceBundle.getBundle("configuration." + name, locale, new JSONResourceBundleControl());

        return mapper.readValue(rb.getString("configuration." + name), SecurityControlCoverage.class);
    }

    public int getActualPercentage() {
        return this.actualPercentage;
    }

    public void setActualPercentage(int percentage) {
        this.actualPercentage = percentage;
    }

    public int getLastPercentage() {
        return this.lastPercentage;
    }

    public String getCurrentCoverageEnumeration() {
        // actualPercentage defaults to 0, so when the JSON lacks it, 0 is what gets mapped here.
        return Coverage.getCoverageForPercentage(this.actualPercentage).name();
    }

    public String getLastCoverageEnumeration() {
        // -1 is the field's default and stays in place when no last percentage was set or read. It
        // is reported as UNKNOWN without going through the percentage mapping.
        if (this.lastPercentage == -1) {
            return Coverage.UNKNOWN.name();
        }

        return Coverage.getCoverageForPercentage(this.lastPercentage).name();
    }

    public void setLastPercentage(int percentage) {
        this.lastPercentage = percentage;
    }

    public List<SecurityControlCoverage> getSubSecurityControlCoverageList() {
        return subSecurityControlCoverageList;
    }

    public void setSubSecurityControlCoverageList(List<SecurityControlCoverage> subSecurityControlCoverageList) {
        this.subSecurityControlCoverageList = subSecurityControlCoverageList;
    }

    public int getTotalAssetsAssessed() {
        return totalAssetsAssessed;
    }

    public void setTotalAssetsAssessed(int totalAssetsAssessed) {
        this.totalAssetsAssessed = totalAssetsAssessed;
    }

    public int getPositiveAssetsForControl() {
        return positiveAssetsForControl;
    }

    public void setPositiveAssetsForControl(int positiveAssetsForControl) {
        this.positiveAssetsForControl = positiveAssetsForControl;
    }

    private int actualPercentage;
    private int lastPercentage = -1;
    private List<SecurityControlCoverage> subSecurityControlCoverageList = new ArrayList<SecurityControlCoverage>();
    private int totalAssetsAssessed;
    private int positiveAssetsForControl;
}
