package app.bridge;

/**
 * Checks on the values that notifications take from the app (their background color).
 */
public class TransformUtil {

	/**
	 * Whether the text is a color as the skins write it: "RRGGBB" or "RRGGBBAA" in hex, with or
	 * without a leading '#'.
	 */
	public static boolean isValidColor(String color) {
		return color != null && color.trim().matches("#?[0-9A-Fa-f]{6}([0-9A-Fa-f]{2})?");
	}
}
