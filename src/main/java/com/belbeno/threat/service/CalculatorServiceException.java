/*
 * Checked exception that carries only a message; there is no constructor that takes a cause.
 */
package com.belbeno.threat.service;

public class CalculatorServiceException extends Exception {
    public CalculatorServiceException(String message) {
        super(message);
    }
}
