/*
 * Checked exception for report failures; the two-argument form keeps the underlying cause, as
 * finish does when rendering throws IOException.
 */
package com.belbeno.controls.report.generator;

/**
 * Thrown when a report cannot be generated, e.g. its subject is unknown or the PDF cannot be built.
 */
public class ReportGeneratorException extends Exception
{
	public ReportGeneratorException(String message)
	{
		super(message);
	}

	public ReportGeneratorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;
}
