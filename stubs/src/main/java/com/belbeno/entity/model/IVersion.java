// Stand-in for the host's entity version stamp (not available here). No caller reads it.
package com.belbeno.entity.model;

public interface IVersion
{
}
