/*
 * Stand-in for the compliance-scanning client's Preferences class, which can't be had here. It
 * holds only what any.common.ClientPrefUpdater calls.
 */
package com.ibm.scm.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * The lines of a preference file: [stanza] lines and key=value lines under them. Lines that are
 * not changed are written back as they were read.
 */
public class Preferences
{

	private Vector lines = new Vector();

	/**
	 * Creates an empty set of preferences for the given preference set class.
	 */
	public Preferences(Class preferenceSet)
	{
	}

	/**
	 * Reads the lines of a preference file.
	 */
	public void load(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null)
		{
			lines.addElement(line);
		}
	}

	/**
	 * Returns the value of the item, or null when it is not set.
	 */
	public String get(PrefItem item)
	{
		int index = indexOf(item);
		if (index < 0)
		{
			return null;
		}
		String line = (String) lines.get(index);
		return line.substring(line.indexOf('=') + 1).trim();
	}

	/**
	 * Sets the value of the item, adding it under its stanza at the end when it is not set.
	 */
	public void put(PrefItem item, String value)
	{
		int index = indexOf(item);
		if (index < 0)
		{
			lines.addElement("[" + item.getStanza() + "]");
			lines.addElement(item.getKey() + "=" + value);
		}
		else
		{
			lines.set(index, item.getKey() + "=" + value);
		}
	}

	/**
	 * Writes the lines out.
	 */
	public void store(OutputStream out) throws IOException
	{
		PrintWriter writer = new PrintWriter(out);
		for (int i = 0; i < lines.size(); i++)
		{
			writer.println(lines.get(i));
		}
		writer.flush();
	}

	private int indexOf(PrefItem item)
	{
		String stanza = null;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String) lines.get(i)).trim();
			if (line.startsWith("[") && line.endsWith("]"))
			{
				stanza = line.substring(1, line.length() - 1).trim();
			}
			else if (item.getStanza().equals(stanza) && (line.indexOf('=') > 0)
					&& line.substring(0, line.indexOf('=')).trim().equals(item.getKey()))
			{
				return i;
			}
		}
		return -1;
	}
}
