package unix.utils.credentials;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local users: those named in /etc/passwd.
 */
public class LocalCredentialsProvider implements CredentialsProvider {

	private static final String PASSWD_FILE = "/etc/passwd";

	private CollectorV2 collector;

	/**
	 * Creates the provider for a collector.
	 * @param collector The collector that asks.
	 * @param flag Every caller passes false; no other value has a meaning here.
	 */
	public LocalCredentialsProvider(CollectorV2 collector, boolean flag) {
		this.collector = collector;
	}

	/**
	 * Returns a User for each name in /etc/passwd. Local users carry no Password.
	 */
	public List retrieveUsers(boolean flag, boolean withPasswords) throws CollectorException {
		List users = new ArrayList();
		BufferedReader input = null;
		try {
			input = new BufferedReader(new FileReader(PASSWD_FILE));
			String line;
			while ((line = input.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					users.add(new User(line.substring(0, colon), null));
				}
			}
		} catch (IOException e) {
			collector.stackTrace(e, this, "retrieveUsers");
			throw new CollectorException("HCVHC0002E", "An error occurred reading the file {0}",
					new Object[] {PASSWD_FILE});
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		return users;
	}
}
