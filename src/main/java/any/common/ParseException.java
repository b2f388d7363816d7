package any.common;

/**
 * The output of a command could not be parsed.
 */
public class ParseException extends Exception {

	/**
	 * Creates the exception with its message.
	 */
	public ParseException(String message) {
		super(message);
	}
}
