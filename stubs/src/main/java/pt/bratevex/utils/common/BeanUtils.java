// Stand-in for the host framework (stubs/): reads and writes bean attributes by name or dotted path.
package pt.bratevex.utils.common;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

/**
 * Reads bean attributes by dotted path ("user.ID" -> getUser().getID(), "isEnabled" -> isIsEnabled()) and writes
 * simple attributes from their string form. Maps are read by key.
 */
public class BeanUtils {

	/**
	 * @return the attribute's value, null when an intermediate value is null or the attribute does not exist
	 */
	public static Object getAttribute(Object bean, String dottedPath) {
		Object current = bean;
		for (String name : dottedPath.split("\\.")) {
			if (current == null)
				return null;
			if (current instanceof Map)
				current = ((Map<?, ?>) current).get(name);
			else {
				Method getter = findMethod(current.getClass(), name, 0);
				if (getter == null)
					return null;
				try {
					current = getter.invoke(current);
				} catch (Exception e) {
					throw new IllegalStateException("Cannot read \"" + name + "\" of " + current.getClass().getName(), e);
				}
			}
		}
		return current;
	}

	/**
	 * Sets a simple attribute (String, Long, Integer, Boolean, Timestamp/Date) from its string form; blank
	 * numbers and dates become null.
	 *
	 * @return false when the bean has no setter for it
	 */
	public static boolean setAttribute(Object bean, String name, String value) {
		Method setter = findMethod(bean.getClass(), name, 1);
		if (setter == null)
			return false;
		Class<?> type = setter.getParameterTypes()[0];
		Object converted;
		if (type == String.class)
			converted = value;
		else if (type == Boolean.class || type == boolean.class)
			converted = Boolean.valueOf(value);
		else if (StringUtils.isBlank(value))
			converted = null;
		else if (type == Long.class || type == long.class)
			converted = Long.valueOf(value.trim());
		else if (type == Integer.class || type == int.class)
			converted = Integer.valueOf(value.trim());
		else if (Date.class.isAssignableFrom(type))
			converted = value.trim().matches("\\d+") ? new Timestamp(Long.parseLong(value.trim())) : Timestamp.valueOf(value.trim());
		else
			return false;
		try {
			setter.invoke(bean, converted);
			return true;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot set \"" + name + "\" of " + bean.getClass().getName(), e);
		}
	}

	/** The public getX/isX (no argument) or setX (one argument) method of the attribute. */
	private static Method findMethod(Class<?> type, String name, int arguments) {
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		String[] candidates = arguments == 0 ? new String[] {"get" + suffix, "is" + suffix} : new String[] {"set" + suffix};
		for (String candidate : candidates)
			for (Method method : type.getMethods())
				if (method.getName().equals(candidate) && method.getParameterCount() == arguments)
					return method;
		return null;
	}
}
