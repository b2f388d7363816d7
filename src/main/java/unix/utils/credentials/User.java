package unix.utils.credentials;

/**
 * A user of the system, equal to another User of the same user name.
 */
public class User {

	private String userName;

	private Password password;

	/**
	 * Creates a user.
	 * @param userName The user name.
	 * @param password The user's password data, or null when it was not asked for.
	 */
	public User(String userName, Password password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return Returns the user name.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return Returns the password data, or null when it was not asked for.
	 */
	public Password getPassword() {
		return password;
	}

	/**
	 * Users are equal when their user names are.
	 */
	@Override
	public boolean equals(Object other) {
		return (other instanceof User) && userName.equals(((User) other).userName);
	}

	/**
	 * The hash of the user name.
	 */
	@Override
	public int hashCode() {
		return userName.hashCode();
	}
}
