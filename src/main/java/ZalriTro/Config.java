package ZalriTro;

/**
 * Game settings and the progress of the current ladder, shared as statics. GameScreen.syncState
 * saves and restores them; GameScreen2 reads and updates them during play.
 */
final class Config {
	/** false until a settings record has been read or written. */
	static boolean saved;
	/**
	 * true when the save holds a game that "continue" can restore. Set by the pause menu's save;
	 * puts "continue" first in the main menu.
	 */
	static boolean hasProgress;

	/** Points of seats 0 to 3. */
	static int score0;
	static int score1;
	static int score2;
	static int score3;

	/** Dealer seat, the prevailing wind and how many hands the dealer has kept the deal. */
	static int playerSeat;
	static int roundWind;
	static int dealerStreak;
	static int seatRotation;

	static int drawnGames;
	static int progress;
	static int displayMode;

	/** Statistics of the local player. */
	static int handsPlayed;
	static int playerWins;
	static int playerSelfDrawn;
	static int playerDealIns;
	static int bestHand;
}
