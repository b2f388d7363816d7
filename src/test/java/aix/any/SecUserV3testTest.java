/*
 * Runs SecUserV3 and its test variant SecUserV3test on the same /etc/security/user. It checks that
 * each variant table carries the parent's name with the trailing _V3 replaced by _T3, the same
 * columns and the same rows. Parameter errors are expected to end the variant's run just as they
 * end the parent's.
 */
package aix.any;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.util.Arrays;

import org.junit.Test;

/**
 * The test variant describes and returns the parent's data under test table names.
 */
public class SecUserV3testTest
{

	@Test
	public void sameDataUnderTestTableNames() throws Exception
	{
		AixStandIn.write("/etc/security/user", "default:\n\tttys = ALL\n\nalice:\n\tadmgroups = system\n");
		Message[] parent = AixStandIn.run(new SecUserV3(), new String[0]);
		Message[] test = AixStandIn.run(new SecUserV3test(), new String[0]);
		CollectorTable[] parentTables = new SecUserV3().getTables();
		CollectorTable[] testTables = new SecUserV3test().getTables();

		assertEquals(parent.length, test.length);
		for (int i = 0; i < parent.length; i++)
		{
			// The $ anchors the match at the end, so AIX_SEC_USER_V3 becomes AIX_SEC_USER_T3 and
			// an earlier _V3 in a name is left alone.
			String name = parent[i].getTable().replaceFirst("_V3$", "_T3");
			assertEquals(name, test[i].getTable());
			assertEquals(name, testTables[i].getTableName());
			assertEquals(parentTables[i].getColumns(), testTables[i].getColumns());
			// deepToString compares the header row as well as the data rows.
			assertEquals(Arrays.deepToString(parent[i].getDataVector().toArray()),
					Arrays.deepToString(test[i].getDataVector().toArray()));
		}
		assertEquals("AIX_SEC_USER_T3", test[0].getTable());

		// A non-integer value ends the variant's run with the same incorrect-value ID the parent
		// gives.
		test = AixStandIn.run(new SecUserV3test(), new String[] { "PROCESS_LDAP_INFO=x" });
		assertEquals("HCVHC0030E", AixStandIn.errorId(test));
	}
}
