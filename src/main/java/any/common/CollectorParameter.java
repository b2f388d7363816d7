package any.common;

import com.ibm.jac.CollectorV2;

/**
 * Describes a parameter that a collector takes: how many values it allows, their type and the
 * value used when none is given.
 */
public class CollectorParameter {

	/**
	 * The type of a parameter whose values are integers.
	 */
	public static final int TYPE_INTEGER = 2;

	private String name;

	private int minCount;

	private int maxCount;

	private int type;

	private Object defaultValue;

	/**
	 * Creates the description of a parameter of the given collector.
	 * @param name The parameter name.
	 * @param collector The collector that takes the parameter.
	 * @param minCount The fewest values allowed; 0 makes the parameter optional.
	 * @param maxCount The most values allowed.
	 * @param type The type of the values; TYPE_INTEGER converts them to Integer.
	 * @param defaultValue The value used when none is given, or null for none.
	 */
	public CollectorParameter(String name, CollectorV2 collector, int minCount, int maxCount, int type,
			Object defaultValue) {
		this.name = name;
		this.minCount = minCount;
		this.maxCount = maxCount;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	/**
	 * @return Returns the parameter name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the fewest values allowed.
	 */
	public int getMinCount() {
		return minCount;
	}

	/**
	 * @return Returns the most values allowed.
	 */
	public int getMaxCount() {
		return maxCount;
	}

	/**
	 * @return Returns the type of the values.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return Returns the value used when none is given, or null.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}
}
