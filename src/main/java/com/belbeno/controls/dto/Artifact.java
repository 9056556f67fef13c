/*
 * Holds one localized artifact's name, title, description and a map of named templates, filled
 * through its setters and read back by name through getTemplate.
 */
package com.belbeno.controls.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * A localized artifact read from a JSON bundle: its name, title, description and the Handlebars
 * templates it holds by name.
 */
public class Artifact {

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTemplates(Map<String, String> templates) {
        this.templates = templates;
    }

    /**
     * Returns null when the artifact holds no template of that name.
     */
    public String getTemplate(String templateName) {
        return templates.get(templateName);
    }

    private String name;
    private String title;
    private String description;
    /**
     * Starts empty, so an artifact whose JSON has no templates returns null from getTemplate
     * instead of failing.
     */
    private Map<String, String> templates = new HashMap<String, String>();
}
