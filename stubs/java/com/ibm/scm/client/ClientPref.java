/*
 * Stand-in for the compliance-scanning client's ClientPref class, which can't be had here. It
 * holds only what any.common.ClientPrefUpdater reaches through the preference classes.
 */
package com.ibm.scm.client;

/**
 * The client's preference set, kept in the file client.pref in the working directory.
 */
public class ClientPref
{

	/**
	 * The client's settings file: [stanza] lines and key=value lines under them.
	 */
	public static final String FILE_NAME = "client.pref";
}
