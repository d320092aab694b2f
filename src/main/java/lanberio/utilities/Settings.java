/*
 * Holds two mutable static bounds: member surround radius maximum and minimum.
 */
package lanberio.utilities;

public class Settings {

	public static int MEMBER_SURROUND_RADIUS_MAX = 9;
	public static int MEMBER_SURROUND_RADIUS_MIN = 6;
}
