package ZalriTro;

/**
 * Tells whether the current game is played over Bluetooth. The main menu sets it when a game
 * starts.
 */
final class Checker {
	private static boolean online;

	static void setEnabled(boolean enabled) {
		online = enabled;
	}

	static boolean isOnline() {
		return online;
	}
}
