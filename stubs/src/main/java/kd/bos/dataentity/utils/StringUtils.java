// Stand-in for the platform's StringUtils, handing on to commons-lang.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(String text) {
		return org.apache.commons.lang.StringUtils.isBlank(text);
	}

	public static boolean isNotBlank(String text) {
		return org.apache.commons.lang.StringUtils.isNotBlank(text);
	}
}
