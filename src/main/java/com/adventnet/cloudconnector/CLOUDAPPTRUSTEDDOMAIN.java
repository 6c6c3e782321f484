/*
 * Holds the CloudAppTrustedDomain table name and three column names, pairing each name with its
 * position 1 to 3.
 */
package com.adventnet.cloudconnector;

public final class CLOUDAPPTRUSTEDDOMAIN
{
	/**
	 * The private constructor leaves only the static constants in use.
	 */
	private CLOUDAPPTRUSTEDDOMAIN(){}
	public static final String TABLE = "CloudAppTrustedDomain";

	public static final String DOMAIN_ID = "DOMAIN_ID";
	public static final int DOMAIN_ID_IDX = 1;
	public static final String TRUSTED_DOMAIN = "TRUSTED_DOMAIN";
	public static final int TRUSTED_DOMAIN_IDX = 2;
	public static final String IS_ENABLED = "IS_ENABLED";
	public static final int IS_ENABLED_IDX = 3;

}
