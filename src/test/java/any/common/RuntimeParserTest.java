/*
 * Runs sh -c scripts through a small AbstractRuntimeParser subclass that keeps each line of
 * standard output. It checks the row, key and value splitting helpers, the collected standard
 * error text, draining large error output and reading output in a given charset. It also checks
 * that a command still running past its timeout is destroyed and not marked cleanly finished.
 */
package any.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import aix.any.SecUserV3;

import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A collector writer's parser over the output of sh -c commands.
 */
public class RuntimeParserTest
{

	/**
	 * Keeps the lines of standard output.
	 */
	static class LineParser extends AbstractRuntimeParser
	{

		/**
		 * Lines accumulate here across parseStdOut calls, and the tests read them back afterwards.
		 */
		Vector lines = new Vector();

		LineParser(String script, int timeout)
		{
			// sh -c runs the whole string as one script, so redirections such as >&2 work.
			super(new ScriptRuntime(new String[] { "sh", "-c", script }, timeout));
		}

		@Override
		protected void parseStdOut(InternalBufferedReader stdOut) throws IOException
		{
			String line;
			while ((line = stdOut.readLine()) != null)
			{
				lines.add(line);
			}
		}
	}

	/**
	 * A collector run sets the log that the parser writes to, as in the client.
	 */
	@BeforeClass
	public static void runCollector()
	{
		new SecUserV3().executeV2();
	}

	/**
	 * JUnit fails the test after 20 seconds, so a parser that blocks on a pipe cannot hang the
	 * build.
	 */
	@Test(timeout = 20000)
	public void parsesOutputAndKeepsErrors() throws Exception
	{
		LineParser parser = new LineParser("echo ' foo:abc::sdf'; echo 'key: value:x'; echo oops >&2; echo again >&2", 5);
		parser.runAndParse();
		// The leading space is kept and the empty field between two colons becomes null: "
		// foo:abc::sdf" gives " foo", "abc", null, "sdf".
		assertArrayEquals(new String[] { " foo", "abc", null, "sdf" },
				AbstractRuntimeParser.getRow((String) parser.lines.get(0), ":"));
		assertEquals("key", AbstractRuntimeParser.getKey((String) parser.lines.get(1), ":"));
		// The value is everything after the first separator, with the leading space dropped.
		assertEquals("value:x", AbstractRuntimeParser.getValue((String) parser.lines.get(1), ":"));
		// An empty key before the separator gives null.
		assertNull(AbstractRuntimeParser.getKey(":x", ":"));
		// The error text joins the stderr lines with no separator, so "oops" and "again" become
		// "oopsagain".
		assertEquals("oopsagain", parser.getErrorMessage());

		// The script reaches echo done only if all 100000 stderr lines are read while stdout is
		// being parsed.
		parser = new LineParser("yes e | head -n 100000 >&2; echo done", 5);
		parser.runAndParse();
		assertEquals("[done]", parser.lines.toString());
		// One character per line, with line breaks dropped, gives 100000.
		assertEquals(100000, parser.getErrorMessage().length());

		parser = new LineParser("printf 'caf\\303\\251\\n'", 5);
		// printf writes two octal-escaped bytes, and decoding them as UTF-8 yields the single
		// character that is expected.
		parser.runAndParse("UTF-8");
		assertEquals("caf\u00e9", parser.lines.get(0));
	}

	@Test(timeout = 20000)
	public void commandPastItsTimeoutIsEnded() throws Exception
	{
		// exec replaces the shell with sleep, so destroy ends sleep itself. The redirects make
		// sleep write no output.
		LineParser parser = new LineParser("exec sleep 60 >/dev/null 2>&1", 1);
		try
		{
			parser.runAndParse();
			fail();
		}
		catch (CollectorException e)
		{
			// Waiting makes sure the destroyed process has ended before its state is checked.
			parser.getScriptRuntime().getProcess().waitFor();
			// join destroyed the process without setCleanlyFinished having been called, so the
			// flag stays false.
			assertFalse(parser.getScriptRuntime().isCleanlyFinished());
		}
	}
}
