// Stand-in for the host's asset store failure (not available here).
package com.belbeno.asset.service;

public class AssetServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
}
