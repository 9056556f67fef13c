// Stand-in for the scanner console's filter failure (not available here).
package com.belbeno.nexpose.spi;

public class FilterServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
}
