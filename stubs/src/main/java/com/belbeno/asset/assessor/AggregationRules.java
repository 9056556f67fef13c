// Stand-in for the host's assessment engine rules (not available here): which security controls
// have configurations that are alternatives, of which only one is expected to apply to an asset.
package com.belbeno.asset.assessor;

public final class AggregationRules
{
	public static boolean isExclusiveControl(String controlName)
	{
		return EXCLUSIVE_CONTROL.equals(controlName);
	}

	/** The seeded control whose configurations are alternatives. */
	private static final String EXCLUSIVE_CONTROL = "antivirus";

	private AggregationRules()
	{
	}
}
