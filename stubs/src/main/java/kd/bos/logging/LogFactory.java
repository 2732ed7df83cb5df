// Stand-in for the platform's LogFactory.
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> owner) {
		return new Log(owner.getSimpleName());
	}
}
