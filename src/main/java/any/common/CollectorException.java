package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.text.MessageFormat;

/**
 * A failure of a collector run, carrying the message that the client is handed in place of the
 * collector's tables.
 */
public class CollectorException extends Exception {

	/**
	 * The table that the client logs collector errors to.
	 */
	private static final String ERROR_LOG = "ERROR_LOG";

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private String messageID;

	private Object[] params;

	/**
	 * Creates an exception from a message of a catalog.
	 */
	public CollectorException(String messageID, String catalog, String text, Object[] params) {
		this(messageID, catalog, text, params, null);
	}

	/**
	 * Creates an exception from a message of a catalog, with its cause.
	 */
	public CollectorException(String messageID, String catalog, String text, Object[] params, Throwable cause) {
		super(text, cause);
		this.messageID = messageID;
		this.params = params;
	}

	/**
	 * Creates an exception from a message of the common catalog.
	 */
	public CollectorException(String messageID, String text, Object[] params) {
		this(messageID, COMMON_MESSAGE_CATALOG, text, params, null);
	}

	/**
	 * Creates an exception with no message ID.
	 */
	public CollectorException(String text, Throwable cause) {
		this(null, COMMON_MESSAGE_CATALOG, text, null, cause);
	}

	/**
	 * Returns the text with its parameters filled in.
	 */
	@Override
	public String getMessage() {
		if (params == null) {
			return super.getMessage();
		}
		return MessageFormat.format(super.getMessage(), params);
	}

	/**
	 * Returns what the collector hands the client in place of its tables: one ERROR_LOG message,
	 * its header row and a row with the message ID and the filled text.
	 */
	public Message[] getErrorMessages(CollectorV2 collector) {
		Message message = new Message(ERROR_LOG);
		message.getDataVector().addElement(new String[] {"MESSAGE_ID", "MESSAGE_TEXT"});
		message.getDataVector().addElement(new Object[] {messageID, getMessage()});
		return new Message[] {message};
	}

	/**
	 * Returns the ERROR_LOG messages for an exception that the collector did not handle.
	 */
	public static Message[] createErrorMessagesFromException(CollectorV2 collector, Exception e) {
		CollectorException collectorException = new CollectorException("HCVHC0000E", COMMON_MESSAGE_CATALOG,
				"HCVHC0000E The {0} collector encountered an exception in the {1} method. The following exception "
						+ "was not handled: {2}.", new Object[] {collector.getClass().getName(), "executeV2()",
						e.getClass().getName()}, e);
		return collectorException.getErrorMessages(collector);
	}
}
