/*
 * Static helper that tests whether an int equals zero.
 */
package app.bridge;

public class NumberChecks {

	public static boolean isZero(int num) {
		return num == 0;
	}
}
