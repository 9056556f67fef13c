// Stand-in for the host's search connectives (not available here).
package com.belbeno.asset.search;

public enum LogicOperation
{
	AND,
	OR
}
