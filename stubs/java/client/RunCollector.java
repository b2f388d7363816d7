/*
 * Stand-in for the compliance-scanning client, which can't be had here: it does the client's part
 * of a run and no more.
 */
package client;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

/**
 * Runs a collector as the client does: RunCollector &lt;collector class&gt; [NAME=VALUE ...].
 * Loads the collector by class name, hands it the values (a name given twice has two values),
 * prints what it describes, runs executeV2() and prints each returned Message.
 */
public class RunCollector
{

	/**
	 * Hands the collector NAME=VALUE pairs as the client does; a name given twice has two values.
	 */
	public static void setParameters(CollectorV2 collector, String[] nameValues)
	{
		for (int i = 0; i < nameValues.length; i++)
		{
			int eq = nameValues[i].indexOf('=');
			String name = nameValues[i].substring(0, eq);
			Vector values = collector.getParameterValues(name);
			if (values == null)
			{
				values = new Vector();
				collector.setParameterValues(name, values);
			}
			values.addElement(nameValues[i].substring(eq + 1));
		}
	}

	/**
	 * Entry point.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			System.err.println("usage: client.RunCollector <collector class> [NAME=VALUE ...]");
			System.exit(2);
		}
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		setParameters(collector, Arrays.copyOfRange(args, 1, args.length));

		System.out.println(collector.getDescription());
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
		System.out.println("Parameters: " + collector.getParameters());
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++)
		{
			Vector columns = tables[i].getColumns();
			StringBuffer names = new StringBuffer();
			for (int j = 0; j < columns.size(); j++)
			{
				names.append(j == 0 ? "" : ", ").append(((CollectorV2.CollectorTable.Column) columns.get(j)).getName());
			}
			System.out.println("Table " + tables[i].getTableName() + ": " + names);
		}

		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++)
		{
			System.out.println();
			System.out.println(messages[i].getTable());
			Vector rows = messages[i].getDataVector();
			for (int j = 0; j < rows.size(); j++)
			{
				System.out.println(Arrays.toString((Object[]) rows.get(j)));
			}
		}
	}
}
