/*
 * Runs SecUserV3 with LDAP merging on against an in-memory LDAP server, then again after that
 * server is shut down. The users come from the server's LDIF and a written /etc/security/user, and
 * ldap.cfg points at the server's port.
 */
package aix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.jac.Message;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * LDAP users merged into AIX_SEC_USER_V3 from an LDAP server on this machine.
 */
public class LdapMergeTest
{

	@Test
	public void ldapUsersUpdateOrAddRows() throws Exception
	{
		// The base DN matches the userbasedn written to ldap.cfg below, so LDAPCredentialsProvider
		// searches inside the data this server holds.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// A null schema turns off UnboundID's schema checking, so the LDIF entries load whatever
		// object classes and attributes they use.
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		// The true argument clears any existing entries before the import, so the server holds
		// only what the LDIF file holds.
		server.importFromLDIF(true, "stubs/ldap/users.ldif");
		server.startListening();
		// Alice's own maxage of 13 should win over the default stanza's 4; the column 9 assertion
		// below checks this.
		AixStandIn.write("/etc/security/user", "default:\n\tmaxage = 4\n\nalice:\n\tmaxage = 13\n");
		// readConfig skips the # line and lowercases the keys. Only the first comma-separated
		// server, localhost, is used. The port is the one the server actually listens on. With no
		// binddn line, the search binds with no credentials.
		AixStandIn.write("/etc/security/ldap/ldap.cfg", "# test\nldapservers:localhost,unused\nldapport:"
				+ server.getListenPort() + "\nuserbasedn:ou=People,dc=example,dc=com\n");
		String[] ldap = { "PROCESS_LDAP_INFO=2", "SYSTEM_ACCESS=0" };
		try
		{
			// Element 0 is the user table, which each later assertion reads rows from.
			Message users = AixStandIn.run(new SecUserV3(), ldap)[0];
			Object[] alice = AixStandIn.row(users, "alice");
			assertEquals(1, alice[24]);
			// The expected value is a day count plus one, multiplied by 86400000 milliseconds a
			// day.
			assertEquals(new Timestamp((20819L + 1) * 86400000L), alice[4]);
			assertEquals(13, alice[9]);
			assertEquals(90, alice[10]);
			assertEquals(7, alice[12]);
			assertEquals(14, alice[17]);
			assertEquals(1, AixStandIn.row(users, "bob")[24]);
			assertNull(AixStandIn.row(users, "root"));

			// Changing only SYSTEM_ACCESS drops bob's row while alice keeps the same column 24
			// value.
			users = AixStandIn.run(new SecUserV3(), new String[] { "PROCESS_LDAP_INFO=2", "SYSTEM_ACCESS=1" })[0];
			assertEquals(1, AixStandIn.row(users, "alice")[24]);
			assertNull(AixStandIn.row(users, "bob"));
		}
		finally
		{
			// Shutting down in finally frees the port even when an assertion fails.
			server.shutDown(true);
		}
		// With the server gone, the run still returns a user table. Alice's column 24 becomes 0,
		// and there are exactly two rows once the header row is subtracted.
		Message users = AixStandIn.run(new SecUserV3(), ldap)[0];
		assertEquals(0, AixStandIn.row(users, "alice")[24]);
		assertEquals(2, users.getDataVector().size() - 1);
	}
}
