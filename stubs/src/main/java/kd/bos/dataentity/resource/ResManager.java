// Stand-in for the platform's ResManager: the given text, {0}, {1}... filled from the arguments.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
