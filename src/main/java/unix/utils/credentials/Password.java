package unix.utils.credentials;

/**
 * The password of a user and its shadow aging values, each -1 when unset.
 */
public class Password {

	private String value;

	private int shadowExpire;

	private int shadowMax;

	private int shadowMin;

	private int shadowWarning;

	/**
	 * Creates the password data of a user.
	 * @param value The password value, or null when there is none.
	 * @param shadowExpire The day, counted from 1 January 1970, the account expires, or -1.
	 * @param shadowMax The most days a password is valid, or -1.
	 * @param shadowMin The fewest days between password changes, or -1.
	 * @param shadowWarning The days of warning before the password expires, or -1.
	 */
	public Password(String value, int shadowExpire, int shadowMax, int shadowMin, int shadowWarning) {
		this.value = value;
		this.shadowExpire = shadowExpire;
		this.shadowMax = shadowMax;
		this.shadowMin = shadowMin;
		this.shadowWarning = shadowWarning;
	}

	/**
	 * @return Returns true when there is no password value.
	 */
	public boolean isEmpty() {
		return (value == null) || (value.length() == 0);
	}

	/**
	 * @return Returns the day the account expires, or -1.
	 */
	public int getShadowExpire() {
		return shadowExpire;
	}

	/**
	 * @return Returns the most days a password is valid, or -1.
	 */
	public int getShadowMax() {
		return shadowMax;
	}

	/**
	 * @return Returns the fewest days between password changes, or -1.
	 */
	public int getShadowMin() {
		return shadowMin;
	}

	/**
	 * @return Returns the days of warning before the password expires, or -1.
	 */
	public int getShadowWarning() {
		return shadowWarning;
	}
}
