/*
 * Plain holder of a reference's title and URL; the PDF report prints each pair as "title: url".
 */
package com.belbeno.controls.dto;

/**
 * A reference link given with a guidance.
 */
public class Reference {

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String title;
    private String url;
}
