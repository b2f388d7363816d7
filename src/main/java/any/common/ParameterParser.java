package any.common;

import aix.any.SecUserV3;

import com.ibm.jac.CollectorV2;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Reads the parameter values that the client handed a collector, checks their count and converts
 * them to their type.
 */
public class ParameterParser {

	private static final String MESSAGES_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private CollectorV2 collector;

	/**
	 * Creates a parser for the values handed to the given collector.
	 */
	public ParameterParser(CollectorV2 collector) {
		this.collector = collector;
	}

	/**
	 * Returns a Map from each parameter's name to the Vector of its converted values. A parameter
	 * given no value gets its default value, or an empty Vector when it has none.
	 * @throws CollectorException With HCVHC0008E for fewer values than the minimum, HCVHC0010E for
	 * 							more than the maximum, HCVHC0030E for a value of the wrong type.
	 */
	public Map parseParameters(CollectorParameter[] parameters) throws CollectorException {
		Map result = new Hashtable();
		for (int i = 0; i < parameters.length; i++) {
			CollectorParameter parameter = parameters[i];
			Object[] nameParam = new Object[] {parameter.getName()};
			Vector given = collector.getParameterValues(parameter.getName());
			Vector values = new Vector();
			if ((given == null) || given.isEmpty()) {
				if (parameter.getDefaultValue() != null) {
					values.addElement(parameter.getDefaultValue());
				}
			} else if (given.size() > parameter.getMaxCount()) {
				LogerUtils.logError(SecUserV3.getLog(), "HCVHC0010E", nameParam);
				throw new CollectorException("HCVHC0010E", MESSAGES_CATALOG,
						"Parameter {0} cannot have more than one value.", nameParam);
			} else {
				for (int j = 0; j < given.size(); j++) {
					values.addElement(convert((String) given.get(j), parameter));
				}
			}
			if (values.size() < parameter.getMinCount()) {
				LogerUtils.logError(SecUserV3.getLog(), "HCVHC0008E", nameParam);
				throw new CollectorException("HCVHC0008E", MESSAGES_CATALOG, "Required parameter {0} is missing.",
						nameParam);
			}
			result.put(parameter.getName(), values);
		}
		return result;
	}

	/**
	 * Converts a value to the type of its parameter.
	 */
	private Object convert(String value, CollectorParameter parameter) throws CollectorException {
		if (parameter.getType() != CollectorParameter.TYPE_INTEGER) {
			return value;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new CollectorException("HCVHC0030E", MESSAGES_CATALOG,
					"An incorrect value {0} for parameter {1} was specified.", new Object[] {value,
							parameter.getName()}, e);
		}
	}
}
