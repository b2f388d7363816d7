/*
 * Stand-in for the compliance-scanning client's CollectorV2 class, which can't be had here. It
 * holds only what the collectors call, the client's logging writes to standard error, and
 * client.RunCollector hands it the parameter values as the client would.
 */
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The base class of a collector: what the client reads before a run, the run itself, and the
 * client's logging.
 */
public abstract class CollectorV2
{

	/**
	 * Parameter values handed in by the client: a name to the Vector of its String values.
	 */
	private Hashtable parameterValues = new Hashtable();

	/**
	 * A table the collector fills, with its columns.
	 */
	public static class CollectorTable
	{

		private String tableName;

		private Vector columns = new Vector();

		/**
		 * Creates a table with no columns.
		 */
		public CollectorTable(String tableName)
		{
			this.tableName = tableName;
		}

		/**
		 * Adds a column after the others.
		 */
		public void addColumn(Column column)
		{
			columns.addElement(column);
		}

		/**
		 * Returns the columns in the order they were added.
		 */
		public Vector getColumns()
		{
			return columns;
		}

		/**
		 * Returns the table name.
		 */
		public String getTableName()
		{
			return tableName;
		}

		/**
		 * A column, given its name, its java.sql.Types type and its length.
		 */
		public static class Column
		{

			private String name;

			/**
			 * Creates a column; the stand-in keeps only its name.
			 */
			public Column(String name, int sqlType, int length)
			{
				this.name = name;
			}

			/**
			 * Returns the column name.
			 */
			public String getName()
			{
				return name;
			}
		}
	}

	/**
	 * Returns the operating systems the collector runs on.
	 */
	public abstract String[] getCompatibleOS();

	/**
	 * Returns the release number of the collector.
	 */
	public abstract int getReleaseNumber();

	/**
	 * Returns the names of the parameters the collector takes.
	 */
	public abstract Vector getParameters();

	/**
	 * Returns the tables the collector fills.
	 */
	public abstract CollectorTable[] getTables();

	/**
	 * Runs the collector and returns its tables.
	 */
	public abstract Message[] executeV2();

	/**
	 * Returns the description of the collector.
	 */
	public abstract String getDescription();

	/**
	 * Hands the collector the values of one parameter, as the client does before a run.
	 */
	public void setParameterValues(String name, Vector values)
	{
		parameterValues.put(name, values);
	}

	/**
	 * Returns the values handed in for a parameter, or null when none were.
	 */
	public Vector getParameterValues(String name)
	{
		return (Vector) parameterValues.get(name);
	}

	/**
	 * Logs the entry into a method.
	 */
	public void entry(Object source, String methodName)
	{
		System.err.println("ENTRY " + source.getClass().getName() + "." + methodName);
	}

	/**
	 * Logs an exception with its stack trace.
	 */
	public void stackTrace(Throwable throwable, Object source, String methodName)
	{
		System.err.println("EXCEPTION in " + source.getClass().getName() + "." + methodName);
		throwable.printStackTrace();
	}

	/**
	 * Logs a message, its text filled with its parameters.
	 */
	public void logMessage(String messageId, String catalog, String text, Object[] params)
	{
		System.err.println(messageId + " " + MessageFormat.format(text, params));
	}

	/**
	 * Logs a message that has no parameters.
	 */
	public void logMessage(String messageId, String catalog, String text)
	{
		logMessage(messageId, catalog, text, new Object[0]);
	}
}
