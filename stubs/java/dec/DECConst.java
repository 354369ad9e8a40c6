/* Stand-in for the validation framework that loads the d201 plug-in: its numeric limits. */
package dec;

public class DECConst {
	public static final long LONG_0 = 0L;
	/** The largest number of 15 digits. */
	public static final long LONG_15 = 999999999999999L;
}
