package aix.any;

import static org.junit.Assert.assertEquals;

import client.RunCollector;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: writes the files of the AIX stand-in (stubs/aix/run) and runs a collector as the
 * client does, with os.name AIX.
 */
public class AixStandIn
{

	/**
	 * Writes a file, after checking that the tests run inside the AIX stand-in.
	 */
	public static void write(String path, String text) throws Exception
	{
		assertEquals("tests must run under stubs/aix/run", "1", System.getenv("AIX_STAND_IN"));
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes());
	}

	/**
	 * Hands the collector the NAME=VALUE pairs and runs it with os.name AIX.
	 */
	public static Message[] run(SecUserV3 collector, String[] nameValues)
	{
		RunCollector.setParameters(collector, nameValues);
		String osName = System.getProperty("os.name");
		System.setProperty("os.name", "AIX");
		try
		{
			return collector.executeV2();
		}
		finally
		{
			System.setProperty("os.name", osName);
		}
	}

	/**
	 * Returns the row whose first column is the name, or null.
	 */
	public static Object[] row(Message message, String name)
	{
		for (int i = 1; i < message.getDataVector().size(); i++)
		{
			Object[] row = (Object[]) message.getDataVector().get(i);
			if (name.equals(row[0]))
			{
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns the message ID of a run that ended with one ERROR_LOG message.
	 */
	public static Object errorId(Message[] messages)
	{
		assertEquals(1, messages.length);
		assertEquals("ERROR_LOG", messages[0].getTable());
		return ((Object[]) messages[0].getDataVector().get(1))[0];
	}
}
