/*
 * Stand-in for the compliance-scanning client's Message class, which can't be had here. It holds
 * only what the collectors call.
 */
package com.ibm.jac;

import java.util.Vector;

/**
 * The rows a collector returns for one table. Row 0 is the header row the collector adds.
 */
public class Message
{

	private String table;

	private Vector dataVector = new Vector();

	/**
	 * Creates an empty message for the named table.
	 */
	public Message(String table)
	{
		this.table = table;
	}

	/**
	 * Returns the table name.
	 */
	public String getTable()
	{
		return table;
	}

	/**
	 * Sets the table name.
	 */
	public void setTable(String table)
	{
		this.table = table;
	}

	/**
	 * Returns the rows, each an Object[].
	 */
	public Vector getDataVector()
	{
		return dataVector;
	}
}
