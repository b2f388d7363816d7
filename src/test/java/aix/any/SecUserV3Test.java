package aix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * SecUserV3 run as the client runs it, on the AIX stand-in.
 */
public class SecUserV3Test
{

	/**
	 * The default stanza gives maxage 4 and expires 0 to users that lack them. Alice has admgroups
	 * and her own expires, bob has his own maxage, and carol's stanza is empty.
	 */
	private static final String USERS = "default:\n\tmaxage = 4\n\texpires = 0\n\nalice:\n\tadmgroups = system,staff\n"
			+ "\texpires = 1231235999\n\nbob:\n\tmaxage = 9\n\ncarol:\n";

	/**
	 * With no NAME=VALUE pairs, each parameter falls back to its default value.
	 */
	private static final String[] NONE = {};

	@Test
	public void collectsUsersWithDefaultsAndLastlogCounts() throws Exception
	{
		AixStandIn.write("/etc/security/user", USERS);
		AixStandIn.write("/etc/security/lastlog", "bob:\n\tunsuccessful_login_count = 2\n");
		Message[] tables = AixStandIn.run(new SecUserV3(), NONE);

		assertEquals(8, tables.length);
		Object[] alice = AixStandIn.row(tables[0], "alice");
		// Alice sets no maxage, so column 9 carries the default stanza's 4. Bob's own 9 is used
		// for him.
		assertEquals(4, alice[9]);
		assertEquals("1999-12-31 23:59:00.0", alice[4].toString());
		// Alice has no lastlog stanza, so column 23 stays null rather than 0.
		assertNull(alice[23]);
		assertEquals(9, AixStandIn.row(tables[0], "bob")[9]);
		assertEquals(2, AixStandIn.row(tables[0], "bob")[23]);
		// The second table has one row per comma-separated admgroups entry. subList(1, 3) skips
		// the header row.
		assertEquals("[[alice, system, 0], [alice, staff, 0]]",
				Arrays.deepToString(tables[1].getDataVector().subList(1, 3).toArray()));
	}

	@Test
	public void missingUserFileGivesHeadersAndBadValueGivesError() throws Exception
	{
		AixStandIn.write("/etc/security/lastlog", "");
		new File("/etc/security/user").delete();
		// A collector whose scripts folder holds no Log4j.properties, on its first run.
		SecUserV3.log = null;
		// The empty anonymous subclass runs the same code, but getClass() is no longer SecUserV3.
		Message[] tables = AixStandIn.run(new SecUserV3() {}, NONE);
		assertEquals(8, tables.length);
		for (int i = 0; i < tables.length; i++)
		{
			// Each of the eight tables holds only its header row.
			assertEquals(1, tables[i].getDataVector().size());
		}

		// The appended line joins carol's stanza, the last one, with a maxage that is not a
		// number.
		AixStandIn.write("/etc/security/user", USERS + "\tmaxage = never\n");
		// HCVHC0000E is the ID that CollectorException.createErrorMessagesFromException gives an
		// exception the collector did not handle.
		assertEquals("HCVHC0000E", AixStandIn.errorId(AixStandIn.run(new SecUserV3(), NONE)));
	}

	@Test
	public void lastlogStanzaWithoutSpacedCountRecordsZero() throws Exception
	{
		AixStandIn.write("/etc/security/user", USERS);
		AixStandIn.write("/etc/security/lastlog", "alice:\n\ttime_last_login = 1\nbob:\n"
				+ "\tunsuccessful_login_count=3\ncarol:\n\tunsuccessful_login_count = 5\n");
		Message users = AixStandIn.run(new SecUserV3(), NONE)[0];
		// Alice's stanza has no count line and bob's count lacks the spaces around =, so both
		// record 0. Only carol's spaced line gives a count.
		assertEquals(0, AixStandIn.row(users, "alice")[23]);
		assertEquals(0, AixStandIn.row(users, "bob")[23]);
		assertEquals(5, AixStandIn.row(users, "carol")[23]);
	}

	@Test
	public void badParametersEndTheRun() throws Exception
	{
		AixStandIn.write("/etc/security/user", USERS);
		// Each run ends with one ERROR_LOG row. The expected IDs are incorrect value, more than
		// the allowed values (two PROCESS_LDAP_INFO values), and incorrect value again for a
		// non-integer.
		assertEquals("HCVHC0030E",
				AixStandIn.errorId(AixStandIn.run(new SecUserV3(), new String[] { "PROCESS_LDAP_INFO=1" })));
		assertEquals("HCVHC0010E", AixStandIn.errorId(AixStandIn.run(new SecUserV3(), new String[] {
				"PROCESS_LDAP_INFO=0", "PROCESS_LDAP_INFO=0" })));
		assertEquals("HCVHC0030E",
				AixStandIn.errorId(AixStandIn.run(new SecUserV3(), new String[] { "SYSTEM_ACCESS=abc" })));
	}

	@Test
	public void hostWithoutOslevelGivesNullRows() throws Exception
	{
		AixStandIn.write("/etc/security/user", USERS);
		try
		{
			// Without oslevel, the run still returns all eight tables.
			new File("/usr/bin/oslevel").delete();
			Message[] tables = AixStandIn.run(new SecUserV3(), NONE);
			assertEquals(8, tables.length);
			for (int i = 0; i < tables.length; i++)
			{
				assertEquals(2, tables[i].getDataVector().size());
				// Each table holds a header and one row whose length matches the header, with
				// every column null.
				assertEquals(Arrays.asList(new Object[((Object[]) tables[i].getDataVector().get(0)).length]),
						Arrays.asList((Object[]) tables[i].getDataVector().get(1)));
			}
		}
		finally
		{
			// Restored in finally because other tests run the stock oslevel.
			restoreOslevel();
		}
	}

	@Test
	public void aixVersionFromOslevel() throws Exception
	{
		try
		{
			assertEquals("5.3.8", new SecUserV3().getAIXVersion());
			// In both pairs, the expected version equals the first three dotted fields of the
			// plain oslevel output.
			oslevel("5300-04-01-0630", "5.3.0.0");
			assertEquals("5.3.0", new SecUserV3().getAIXVersion());
			oslevel("7200-05-01-2038", "7.2.0.0");
			assertEquals("7.2.0", new SecUserV3().getAIXVersion());
		}
		finally
		{
			restoreOslevel();
		}
	}

	/**
	 * Writes an oslevel script that prints the level for -s and the base level otherwise.
	 */
	private static void oslevel(String level, String base) throws Exception
	{
		writeOslevel("#!/bin/sh\nif [ \"$1\" = -s ]; then echo " + level + "; else echo " + base + "; fi\n");
	}

	private static void restoreOslevel() throws Exception
	{
		writeOslevel(new String(Files.readAllBytes(new File("stubs/aix/oslevel").toPath())));
	}

	private static void writeOslevel(String script) throws Exception
	{
		AixStandIn.write("/usr/bin/oslevel", script);
		// The file that Files.write creates may lack the execute bit, so it is set for the
		// collector to run the script.
		new File("/usr/bin/oslevel").setExecutable(true);
	}
}
