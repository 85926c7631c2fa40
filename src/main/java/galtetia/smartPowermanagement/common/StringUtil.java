/*
 * Counts null and the zero-length string as empty, while a string of only spaces is not empty.
 */
package galtetia.smartPowermanagement.common;

public class StringUtil {

	public static boolean isEmpty(String value) {
		return (value == null || value.equals(""));
	}
}
