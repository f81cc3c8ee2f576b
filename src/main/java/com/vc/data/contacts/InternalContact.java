/*
 * String constants for a domain separator and two call identifier prefixes.
 */
package com.vc.data.contacts;

public class InternalContact {

	public static final String		DOMAIN_SEPARATOR	= "@";
	public static final String		CALL_ID_PREFIX_FB	= "#fb:";
	public static final String		CALL_ID_PREFIX_TEL	= "#tel:";
}
