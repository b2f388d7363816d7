package unix.utils.credentials;

import any.common.CollectorException;

import java.util.List;

/**
 * A source of the users of a system.
 */
public interface CredentialsProvider {

	/**
	 * Returns the users, a List of User.
	 * @param flag Every caller passes false; no other value has a meaning here.
	 * @param withPasswords Whether each User carries its Password; when false getPassword() is null.
	 * @throws CollectorException When the users can't be read.
	 */
	List retrieveUsers(boolean flag, boolean withPasswords) throws CollectorException;
}
