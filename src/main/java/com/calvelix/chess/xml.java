package com.calvelix.chess;

/**
 * Static class containing a list of resource ID numbers that will be fixed at compile time.
 */
@SuppressWarnings("unused")	// Don't warn about this class not being referenced
public abstract class xml
{
	/**
	 * Same rule as raw: values are consecutive in name order, so preferences takes the lower ID.
	 */
	public static final int preferences = 2131820544;
	public static final int tracker_config = 2131820545;
}
