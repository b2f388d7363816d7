/*
 * Logs an error by message ID: the ID is looked up in a static table filled once at class load,
 * its {0}-style placeholders are filled from the parameters with MessageFormat, and an unknown ID
 * is logged with empty text after it.
 */
package any.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

public abstract class LogerUtils	{

		protected static final String SPACE = " ";
		protected static final String COLON = ":";

		protected static final String EMPTY= "";

		private static final String HCVHC0008E = "HCVHC0008E";

		private static final String HCVHC0010E = "HCVHC0010E";
		private static Map messages = new Hashtable();
		static	{
			messages.put(HCVHC0008E, "Required parameter {0} is missing.");
			messages.put(HCVHC0010E, "Parameter {0} cannot have more than one value.");
		}

		private LogerUtils() {}

		public static void logError(org.apache.log4j.Logger aLogger, String aMessageID, Object[] theParams) {
		String text = EMPTY;
			if (messages.containsKey(aMessageID)) {
				text = (String) messages.get(aMessageID);
				// Formatting runs only when the text has a placeholder. Example: "HCVHC0008E" with
				// {"[s] k"} logs "HCVHC0008E Required parameter [s] k is missing."
				if (text.indexOf("{") != -1) {
					text = MessageFormat.format(text, theParams);
				}
			}
			aLogger.error(aMessageID + SPACE + text);
		}

}
