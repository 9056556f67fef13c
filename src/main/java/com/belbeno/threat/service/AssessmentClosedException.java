/*
 * Checked exception with a message and an optional cause; UpdatableAssessmentContext.save declares
 * it.
 */
package com.belbeno.threat.service;

public class AssessmentClosedException extends Exception {
    public AssessmentClosedException(String message) {
        super(message);
    }

    public AssessmentClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
