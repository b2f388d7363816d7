/*
 * Checks the client helpers against the log that a collector run sets up. ClientKillerThread is
 * expected to create the shutdown file. ClientPrefUpdater is expected to replace a key only inside
 * the named stanza and return the old value, fail with HCVHC0008E for a missing key, and fail with
 * HCVHC0023W once the preference file is gone.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import aix.any.SecUserV3;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client shutdown timer and the client preference updater.
 */
public class ClientHelpersTest
{

	private static final File PREF = new File(ClientPrefUpdater.CLIENT_PREF);

	/**
	 * One collector is shared by every test and is run once before them.
	 */
	private static SecUserV3 collector = new SecUserV3();

	/**
	 * A collector run sets the log that the helpers write to, as in the client.
	 */
	@BeforeClass
	public static void runCollector()
	{
		collector.executeV2();
	}

	@Test
	public void killerThreadCreatesShutdownFile() throws Exception
	{
		File shutdown = new File(ClientKillerThread.SHUTDOWN_FILE_NAME);
		try
		{
			ClientKillerThread killer = new ClientKillerThread(collector, 1);
			killer.start();
			// The wait is capped at five seconds, so a thread that never finishes fails the
			// assertion instead of hanging the test.
			killer.join(5000);
			assertTrue(shutdown.exists());
		}
		finally
		{
			// Deleting the file keeps later runs from starting with a shutdown file already
			// present.
			shutdown.delete();
		}
	}

	@Test
	public void updatePrefItemReplacesValue() throws Exception
	{
		try
		{
			// Both stanzas have a Host key, so the expected file shows that only the Client
			// stanza's value changes.
			Files.write(PREF.toPath(), "[Other]\nHost=kept\n[Client]\nHost=old\n".getBytes());
			assertEquals("old", ClientPrefUpdater.updatePrefItem("Client", "Host", "new", collector));
			assertEquals("[Other]\nHost=kept\n[Client]\nHost=new\n", new String(Files.readAllBytes(PREF.toPath())));
			assertError("HCVHC0008E", "Client", "Port");
		}
		finally
		{
			PREF.delete();
		}
		// Runs after PREF is deleted, so the updater finds no preference file.
		assertError("HCVHC0023W", "Client", "Host");
	}

	private static void assertError(String messageId, String stanza, String key)
	{
		try
		{
			ClientPrefUpdater.updatePrefItem(stanza, key, "x", collector);
			fail();
		}
		catch (CollectorException e)
		{
			// Row 0 of the ERROR_LOG message is the header, and row 1 starts with the message ID.
			assertEquals(messageId, ((Object[]) e.getErrorMessages(collector)[0].getDataVector().get(1))[0]);
		}
	}
}
