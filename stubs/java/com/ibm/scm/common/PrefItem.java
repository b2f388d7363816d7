/*
 * Stand-in for the compliance-scanning client's PrefItem class, which can't be had here. It holds
 * only what any.common.ClientPrefUpdater calls.
 */
package com.ibm.scm.common;

import com.ibm.scm.client.ClientPref;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One preference: a key under a stanza of client.pref.
 */
public class PrefItem
{

	private String stanza;

	private String key;

	private PrefItem(String stanza, String key)
	{
		this.stanza = stanza;
		this.key = key;
	}

	/**
	 * Returns the item, or null when client.pref exists and holds no such key under that stanza.
	 * Without the file there is nothing to tell by, so the item is returned and reading the file
	 * fails later.
	 */
	public static PrefItem getInstance(String stanza, String key) throws IOException
	{
		PrefItem item = new PrefItem(stanza, key);
		File file = new File(ClientPref.FILE_NAME);
		if (!file.exists())
		{
			return item;
		}
		Preferences preferences = new Preferences(ClientPref.class);
		FileInputStream in = new FileInputStream(file);
		try
		{
			preferences.load(in);
		}
		finally
		{
			in.close();
		}
		return preferences.get(item) == null ? null : item;
	}

	/**
	 * Returns the stanza name.
	 */
	public String getStanza()
	{
		return stanza;
	}

	/**
	 * Returns the key.
	 */
	public String getKey()
	{
		return key;
	}
}
