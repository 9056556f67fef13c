// Stand-in for the scanner console's site summary failure (not available here); also used for
// validation errors.
package com.belbeno.nexpose.spi;

public class SiteSummaryServiceException extends Exception
{
	public SiteSummaryServiceException(String message)
	{
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
