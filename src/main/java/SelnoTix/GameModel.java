package SelnoTix;

import SelnoTix.engine.ScreenManager;

public final class GameModel {

	/**
	 * In each row the second value is the count of entries that follow it before the -1 padding.
	 * For example, {3, 1, 112, -1, ...} holds one entry. Row lengths differ even within a group,
	 * so read that count rather than the array length.
	 */
	public static final short[][][] levelData = {
		{
		{0, 9, 60, 80, 32, 0, 98, 9, 21, 74, 3, -1, -1, -1},
		{0, 9, 110, 111, 106, 106, 1, 107, 108, 0, 0, -1, -1, -1},
		{12, 12, 25, 65, 95, 8, 67, 12, 1, 98, 9, 58, 21, 3},
		{3, 1, 112, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{5, 12, 22, 105, 73, 9, 21, 74, 61, 50, 9, 88, 109, 71},
		{2, 6, 30, 19, 16, 102, 62, 31, 0, -1, -1, -1, -1, -1},
		{9, 4, 37, 37, 37, 70, -1, -1, -1, -1, -1, -1, -1, -1},
		{8, 10, 58, 104, 58, 104, 0, 61, 98, 65, 96, 27, 0, -1},
		{2, 9, 4, 29, 54, 57, 83, 1, 58, 104, 0, -1, -1, -1}
		},
		{
		{3, 7, 21, 55, 56, 60, 12, 33, 137, -1, -1, -1},
		{2, 8, 61, 62, 63, 64, 3, 32, 65, 66, -1, -1},
		{2, 8, 85, 23, 85, 3, 86, 21, 73, 33, -1, -1},
		{13, 10, 3, 32, 35, 67, 68, 69, 12, 21, 70, 139},
		{4, 9, 91, 92, 93, 137, 54, 94, 95, 15, 96, -1},
		{3, 10, 75, 21, 76, 80, 81, 137, 82, 21, 83, 84},
		{9, 9, 71, 23, 72, 138, 21, 73, 74, 51, 12, -1},
		{7, 8, 87, 88, 89, 90, 21, 85, 15, 140, -1, -1},
		{5, 9, 23, 46, 79, 7, 9, 97, 98, 99, 33, -1}
		},
		{
		{4, 11, 61, 99, 101, 95, 66, 12, 98, 68, 17, 61, 0, -1},
		{0, 8, 61, 25, 88, 79, 89, 78, 12, 6, -1, -1, -1, -1},
		{7, 9, 61, 99, 94, 103, 84, 81, 82, 12, 0, -1, -1, -1},
		{3, 1, 113, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{4, 7, 61, 26, 76, 13, 40, 71, 0, -1, -1, -1, -1, -1},
		{9, 11, 77, 30, 93, 45, 7, 0, 47, 71, 53, 10, 3, -1},
		{10, 6, 37, 70, 37, 70, 37, 70, -1, -1, -1, -1, -1, -1},
		{8, 5, 44, 64, 9, 52, 33, -1, -1, -1, -1, -1, -1, -1},
		{2, 6, 4, 29, 9, 39, 11, 33, -1, -1, -1, -1, -1, -1}
		},
		{
		{0, 11, 95, 50, 63, 59, 75, 0, 15, 86, 97, 35, 3, -1, -1, -1, -1, -1},
		{12, 6, 36, 5, 23, 23, 44, 5, -1, -1, -1, -1, -1, -1},
		{11, 10, 34, 28, 28, 28, 5, 91, 55, 87, 100, 0},
		{13, 1, 114, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
		{13, 7, 61, 95, 63, 14, 56, 16, 5, -1, -1, -1, -1, -1},
		{12, 8, 32, 5, 59, 75, 74, 49, 24, 5, -1, -1, -1, -1},
		{9, 4, 37, 5, 70, 5, -1, -1, -1, -1, -1, -1, -1, -1},
		{8, 12, 41, 48, 44, 0, 61, 18, 63, 2, 43, 46, 42, 38},
		{11, 12, 92, 61, 73, 41, 48, 51, 16, 95, 69, 90, 72, 0}
		}
	};

	/**
	 * These static tables read the screen size and LoadingScreen offsets once, when the class is
	 * loaded. ScreenManager and LoadingScreen must be ready before GameModel is first used.
	 */
	public static final int[][] hudPositions = {
		{-6*2, ScreenManager.getScreenHeight() - 84 - 36},
		{162-6, -18},
		{(ScreenManager.getScreenWidth() - 96) / 2, -24},
		{-6, -18}
	};


	public static final int[]
		offsetX = { LoadingScreen.offsetX2 + 60, 12, LoadingScreen.offsetX2 - 144, 42, LoadingScreen.offsetX2 - 36, 84, LoadingScreen.offsetX2 + 84, 42 },
		offsetY = { 72, 120, 144, 48, 72, -24, 0, 48 },

		buttonCoords = { (ScreenManager.getScreenWidth() - 96) / 2, ScreenManager.getScreenHeight() - 219,
			(ScreenManager.getScreenWidth() - 96) / 2 - 60, ScreenManager.getScreenHeight() - 207,
			(ScreenManager.getScreenWidth() - 96) / 2 + 60, ScreenManager.getScreenHeight() - 195 },
			
		scoreCounts = { 0, 0, 0, 0, 0 };

	// instance
	private static GameModel instance;

	/**
	 * energies, ranking, slotStates and messageBox are allocated only here. An instance built with
	 * the public constructor has them null, so reset() and the slot methods need an instance from
	 * this method.
	 */
	static final GameModel getInstance()
	{
		if(instance == null)
		{
			instance = new GameModel();
			instance.energies = new int[4];
			instance.ranking = new int[4];
			instance.slotStates = new int[8];
			instance.messageBox = new MessageScreen(3);
			instance.messageBox.setText("gameMessage", 16, 16, 1);

			// shuffle cards and sequence
			ScreenManager.shuffle(instance.cardIds);
			ScreenManager.shuffle(instance.sequence);
		}

		return instance;
	}

	// tag about the game is on or off
	public boolean active;

	// mode, level and stage of the game
	public int mode, level, stage;

	// general step counter
	private int step;

	// cards of the player
	public int[] cards;

	// all card ids
	private int[] cardIds;

	public int[] sequence;

	// energies, ranking order and ranks of each player
	public int[] energies, ranking, ranks;

	private int resetValue;

	private boolean saved;

	public boolean ready;

	public int[] slotIndices, slotStates;

	// message screen
	private MessageScreen messageBox;

	public GameModel()
	{
		int[] seatOrder = { 0, 1, 2, 3 };
		int[] seatWeights = { 6, 4, 2, 1 };

		// initialize slot indices:
		this.slotIndices = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

		// character names:
		String[] characterNames = {
			"\u5495\u54e9\u9177\u529b",
			"\u7f8e\u62c9\u516c\u4e3b",
			"\u8af8\u592a\u90ce",
			"\u6797\u4f2f",
			"\u5927\u982d\u746a\u8389",
			"\u73ca\u82ad\u59ec",
			"\u7537\u6559\u982d",
			"\u9ed1\u5e6b\u8fa3\u59b9"
		};

		// initialize cards:
		this.cardIds = new int[] {
			103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115,
			203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215,
			303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313, 314, 315,
			403, 404, 405, 406, 407, 408, 409, 410, 411, 412, 413, 414, 415
		};

		// initialize sequence:
		this.sequence = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

		this.active = true;
	}


	// clear everything
	public final void reset()
	{
		// Must run before updateScores(true), which copies this value into every energy: 500 for
		// level 0, otherwise 1000.
		this.resetValue = this.level == 0 ? 500 : 1000;
		this.updateScores(true, null);

		this.saved = false;

		// initialize the hand:
		this.step = 0;
		this.cards = GameModel.newHand();

		// initialize rankings:
		this.ranks = new int[] { -1, -1, -1, -1 };
	}

	public final void clearSlots()
	{
		// -1 marks a slot as unused; fillRandomSlots only fills slots at -1.
		for(int i = 0; i < 8; i++)
		{
			this.slotStates[i] = -1;
		}
	}

	// Returns a new empty hand
	public static int[] newHand()
	{
		return new int[] { -1, 0, 0, 0, 0 };
	}


	// Returns whether the mode is 0
	public final boolean isModeZero()
	{
		return this.mode == 0;
	}

	// Returns whether the mode is 1
	public final boolean isModeOne()
	{
		return this.mode == 1;
	}

	// Returns whether the level is 1
	public final boolean isHardLevel()
	{
		return this.level == 1;
	}


	/**
	 * Returns whether any slot has state 0.
	 */
	public final boolean hasEmptySlot()
	{
		for(int i = 0; i < 8; i++)
		{
			if(this.slotStates[i] == 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Picks random slots until three that were -1 become 0. If fewer than three slots are at -1,
	 * this never ends.
	 */
	public final void fillRandomSlots(int randomMode)
	{
		int[] slots = this.slotStates;

		// number of slots to fill
		int k = 3;

		for(int i = 0; i < k; i++)
		{
			int j = ScreenManager.randomInt(0, 8);

			if(slots[j] == -1)
			{
				slots[j] = 0;
			}
			else
			{
				// retry for shot
				i--;
			}
		}
	}


	/**
	 * Return if the cards already saved.
	 */
	public final boolean isSaved()
	{
		return this.saved;
	}

	/**
	 * Shuffle the cards and mark them as saved.
	 */
	public final void save()
	{
		ScreenManager.shuffle(this.cardIds);
		this.saved = true;
	}


	// Distribute 13 cards to each player
	public final void distribute(TileHand[] hands)
	{
		// distribute cards
		for(int i = 0; i < 4; i++)
		{
			// 52 ids dealt in blocks of 13; hand 2 gets cardIds[26..38].
			hands[i].loadHand(this.cardIds, i * 13, 13);
		}
	}


	// rotate the array so that the given value comes first
	private void rotateTo(int[] array, int dueLocation)
	{
		// Only the first four entries are read. If the value is missing or already first, the
		// array is left as is. {5, 7, 2, 9} rotated to 2 gives {2, 9, 5, 7}.
		int i, j;

		int[] tmp = new int[4];

		// copy array
		for(i = 0; i < 4; i++)
		{
			tmp[i] = array[i];
		}

		// find location
		for(i = 0, j = -1; i < 4; i++)
		{
			if(array[i] == dueLocation)
			{
				j = i;
				break;
			}
		}

		// set array
		if(j > 0)
		{
			for(i = 0; i < 4; i++)
			{
				array[i] = tmp[(i + j) % 4];
			}
		}
	}

	// shuffle empty or full slots
	// and align full slots if necessary
	public final int[] selectSlots(boolean targetState /* target state: false as empty, true as full */)
	{
		// Collects up to four slot indices whose state matches the target; any unfilled entries
		// stay 0. For full slots, the list is shuffled and then rotated so the last state-1 slot
		// found comes first (slot 0 if none).
		int i, j, k;

		int[] slots = new int[4];

		i = 0;		// slot index
		j = 0;		// array index
		k = 0;		// slot with state 1

		while(j < 4 && i < 8)
		{
			// target match
			if((targetState && this.slotStates[i] != -1) || (!targetState && this.slotStates[i] == -1))
			{
				// remember slot position:
				slots[j] = i;

				// remember the slot with state 1
				if(this.slotStates[i] == 1)
				{
					k = i;
				}

				// advance array index
				j++;
			}

			// advance slot index
			i++;
		}

		// fill with random order:
		ScreenManager.shuffle(slots);

		// rotate targeted order:
		if(targetState)
		{
			rotateTo(slots, k);
		}

		return slots;
	}

	// create the four hand combinations
	public final TileHand[] createChoices(int[] cards)
	{
		int i;

		// Only the first choice gets type 1. cards needs at least four entries.
		int[] handTypes = new int[] { 1, 0, 0, 0 };

		// initialize hands
		TileHand[] choices = new TileHand[4];

		for(i = 0; i < 4; i++)
		{
			choices[i] = new TileHand(handTypes[i], i, cards[i]);
		}

		return choices;
	}

	// Initialize or update the scores of the game
	public final void updateScores(boolean newGame, TileHand[] choices)
	{
		int i;

		for(i = 0; i < 4; i++)
		{
			// A new game resets every energy; otherwise choices must hold four hands whose scores
			// are added.
			this.energies[i] = newGame ? this.resetValue : (this.energies[i] += choices[i].score);
		}
	}

	// Returns whether any player has no energy left
	public final boolean isGameOver()
	{
		int i;

		i = 0;

		while(i < 4)
		{
			// An energy of exactly zero also ends the game.
			if(this.energies[i] <= 0)
			{
				return true;
			}
			i++;
		}

		return false;
	}

	// Computes the ranking order and ranks of the players
	public final void rankPlayers()
	{
		// Sorts player indices by descending energy with pairwise swaps. ranks is dense and
		// indexed by position in ranking, not by player. Energies {800, 500, 800, 300} give
		// ranking {0, 2, 1, 3} and ranks {0, 0, 1, 2}. ranks must first be allocated by reset().
		this.ranking = new int[] { 0, 1, 2, 3 };

		// sort rankings
		for(int i = 0; i < 4; i++)
		{
			for(int j = i + 1; j < 4; j++)
			{
				if(this.energies[this.ranking[i]] < this.energies[this.ranking[j]])
				{
					int temp = this.ranking[i];
					this.ranking[i] = this.ranking[j];
					this.ranking[j] = temp;
				}
			}
		}

		this.ranks[0] = 0;

		for(int i = 1; i < 4; i++)
		{
			if(this.energies[this.ranking[i]] == this.energies[this.ranking[i - 1]])
			{
				this.ranks[i] = this.ranks[i - 1];
			}
			else
			{
				this.ranks[i] = this.ranks[i - 1] + 1;
			}
		}

		// Clamping comes after ranking, so negative energies still order the players. It happens
		// only in mode 0.
		if(this.isModeZero())
		{
			// clamp negative energies to zero
			for(int i = 0; i < 4; i++)
			{
				if(this.energies[i] < 0)
				{
					this.energies[i] = 0;
				}
			}
		}
	}

	// Cards exchange between two partners
	public final void exchangeCards(boolean isWinner, int[] myCards, int[] partnerCards)
	{
		int[] tmpCards = new int[4];

		// exchange depends on the stage group
		switch(this.stage / 10)
		{
			// stages 10-19
			case 1:
				if(isWinner)
				{
					// I am winner, give partner my 2 cards:
					tmpCards[0] = myCards[this.ranking[0]];
					tmpCards[1] = myCards[this.ranking[1]];

					// Take partner 2 cards:
					tmpCards[2] = partnerCards[0];
					tmpCards[3] = partnerCards[1];

					// Give partner 2 cards:
					partnerCards[0] = myCards[this.ranking[2]];
					partnerCards[1] = myCards[this.ranking[3]];
					partnerCards[2] = partnerCards[2];
					partnerCards[3] = partnerCards[3];

					// next stage
					LoadingScreen.profile.stage += 10;
				}
				else
				{
					tmpCards[0] = myCards[this.ranking[2]];
					tmpCards[1] = myCards[this.ranking[3]];

					tmpCards[2] = partnerCards[2];
					tmpCards[3] = partnerCards[3];

					partnerCards[0] = partnerCards[0];
					partnerCards[1] = partnerCards[1];
					partnerCards[2] = myCards[this.ranking[0]];
					partnerCards[3] = myCards[this.ranking[1]];
				}

				break;


			// stages 20-29
			case 2:

				// I am the winner:
				if(isWinner)
				{
					// Give partner my 2 cards:
					tmpCards[0] = myCards[this.ranking[0]];
					tmpCards[1] = myCards[this.ranking[1]];
					// Take partner 2 cards:
					tmpCards[2] = partnerCards[2];
					tmpCards[3] = partnerCards[3];
					partnerCards[0] = partnerCards[0];
					partnerCards[1] = partnerCards[1];
					partnerCards[2] = -1;
					partnerCards[3] = -1;

					// next stage
					LoadingScreen.profile.stage += 10;
				}
				else
				{
					return;
				}
				break;


			// stages 30-39
			case 3:

				// I am the winner:
				if(isWinner)
				{
					tmpCards[0] = myCards[this.ranking[0]];
					tmpCards[1] = myCards[this.ranking[1]];
					tmpCards[2] = (ScreenManager.randomInt(0, 2) == 0) ? partnerCards[0] : partnerCards[1];
					tmpCards[3] = (ScreenManager.randomInt(0, 2) == 0) ? myCards[this.ranking[2]] : myCards[this.ranking[3]];

					// next stage
					LoadingScreen.profile.stage += 10;
				}
				else
				{
					tmpCards[0] = myCards[this.ranking[2]];
					tmpCards[1] = myCards[this.ranking[3]];
					tmpCards[2] = partnerCards[0];
					tmpCards[3] = partnerCards[1];

					partnerCards[0] = myCards[this.ranking[0]];
					partnerCards[1] = myCards[this.ranking[1]];
					partnerCards[2] = -1;
				}
				break;


			// stages 40-49
			case 4:
				if(isWinner)
				{
					tmpCards[0] = myCards[this.ranking[0]];
					tmpCards[1] = myCards[this.ranking[1]];
					tmpCards[2] = partnerCards[0];
					tmpCards[3] = partnerCards[1];
				}
				else
				{
					return;
				}
				break;

			default:
				return;
		}

		// shuffle the exchanged cards
		ScreenManager.shuffle(tmpCards);

		// keep the current first card at position 0
		rotateTo(tmpCards, myCards[0]);

		// copy back to player's card
		for(int i = 0; i < 4; i++)
		{
			myCards[i] = tmpCards[i];
		}
	}


	/**
	 * Sets the player's cards from the chosen hand.
	 */
	public final void applyChoice(TileHand choice, int[] melds)
	{
		this.cards = choice.discardTiles(choice.getMeldType(), melds);
	}

}
