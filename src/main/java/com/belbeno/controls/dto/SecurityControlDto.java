/*
 * The no-argument constructor with setters allows building the object field by field, the
 * two-argument one sets both at once, and enabled defaults to false.
 */
package com.belbeno.controls.dto;

/**
 * A security control's name and whether it is enabled, as sent to and read from the client.
 */
public class SecurityControlDto {

    public SecurityControlDto() {
    }

    public SecurityControlDto(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private String name;
    private boolean enabled;
}
