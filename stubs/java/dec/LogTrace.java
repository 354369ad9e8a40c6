/* Stand-in for the validation framework that loads the d201 plug-in: its log. */
package dec;

public class LogTrace {
	public static void log(String message, int level) {
		System.err.println("[" + level + "] " + message);
	}
}
