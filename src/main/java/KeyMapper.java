/**
 * The Application's KeyCodes
 * 
 */
public final class KeyMapper {
	public static final int SCREEN_WIDTH = 176;
	public static final int SCREEN_HEIGHT = 208;
	public static final int CODE_ZERO_A = 0x0000;
	public static final int CODE_ONE = 0x0001;
	public static final int CODE_ZERO_B = 0x0000;
	public static final String ENCODING = "UTF-8";
	public static final int CODE_ZERO_C = 0x0000;
	/**
	 * Soft keys and the directional pad arrive as these negative codes, and map turns them into
	 * small indices.
	 */
	public static final int KEY_SOFT_LEFT = -6;

	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT_ALT = -6;
	public static final int KEY_SOFT_RIGHT_ALT = -7;

	/**
	 * Maps a device key code to the game's key index; other codes are
	 * returned unchanged
	 * 
	 * @param code
	 * @return
	 */
	public static int map(int code) {
		// Directional keys share indices with keypad digits: fire and 5 (53) give 5, left and 4
		// (52) give 4, right and 6 give 6, up and 2 give 2, down and 8 give 8. The other digits 0
		// to 9 give their own value, star (42) gives 12, and codes -6, -7 and -8 give 10, 11 and
		// 13.
		switch (code) {
		case -8:
			return 0x000D;
		case -7:
			return 0x000B;
		case -6:
			return 0x000A;
		case -5:
		case 53:
			return 0x0005;
		case -4:
		case 54:
			return 0x0006;
		case -3:
		case 52:
			return 0x0004;
		case -2:
		case 56:
			return 0x0008;
		case -1:
		case 50:
			return 0x0002;
		case 42:
			return 0x000C;
		case 48:
			return 0x0000;
		case 49:
			return 0x0001;
		case 51:
			return 0x0003;
		case 55:
			return 0x0007;
		case 57:
			return 0x0009;
		}
		// Any other code, for example pound (35), is returned unchanged.
		return code;
	}
}
