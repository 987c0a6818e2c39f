package ZalriTro;

import ZalriTro.engine.GameEngine;
import ZalriTro.engine.Resource;

public final class GameScreen2 extends GameEngine {
	public static Resource[] resources;
	public static String[] texts;
	static short state5 = 0;
	private int phase = 2;
	private int remaining;
	private int[][] handTiles = new int[17][4];
	private static int[][] counters = new int[9][4];
	private int[] discardCounts = new int[17];
	private int[] discards = new int[90];
	private int[] handSizes = new int[4];
	private boolean callReady;
	private boolean drawn2;
	private boolean active2;
	private boolean canPlayThird;
	private boolean canClaim;
	private boolean drawn;
	private int calledTile;
	private int blockedColumn;
	private int currentSeat;
	private int countdownTimer;
	private int currentSeat2;
	private int claimPhase;
	private int claimSeat;
	private int lastTile;
	private int[] candidates = new int[5];
	private int[] readyTiles = new int[6];
	static int[][] faceTable = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
	private int[] callFlags2;
	private int roundId;
	static int[] cardCounts = new int[3];
	private boolean paused;
	private int[][] cellOccupied;
	private int recordIndex;
	private boolean allowDoubleRon;
	static int roundIndex = 0;
	static int roundLength = 6;
	static int roundOffset = 0;
	static int[][] roundScores = new int[3][4];
	private static Ranker ranker;
	private static Bot[] bots;

	private void claimChow(int seat) {
		int done = 1;
		int tile;
		// discards[0] holds the pile size, so discards[discards[0]] is the latest discard. Only
		// values below 30 can form a chow.
		if ((tile = discards[discards[0]]) < 30) {
			int hasLow2 = 0;
			int hasLow1 = 0;
			int hasHigh1 = 0;
			int hasHigh2 = 0;
			for (int pos = handSizes[seat]; pos < 16; pos++) {
				int other = handTiles[pos][seat];
				// The rank guards keep the run inside one suit. For 23, tile-2 = 21 and tile-1 =
				// 22 both pass because rank 3 is above 1, while rank 8 gets no higher neighbour.
				if (tile % 10 > 1 && tile - other == 2) {
					hasLow2 = 1;
				}
				if (tile % 10 > 0 && tile - other == 1) {
					hasLow1 = 1;
				}
				if (tile % 10 < 8 && other - tile == 1) {
					hasHigh1 = 1;
				}
				if (tile % 10 < 7 && other - tile == 2) {
					hasHigh2 = 1;
				}
			}
			// With a single shape the tiles are moved at once. When another shape also fits, the
			// options go to candidates, whose slot 0 holds the count, and the claim waits.
			if ((hasLow2 & hasLow1) != 0) {
				if (hasHigh1 == 0) {
					takeMeldTiles(seat, tile - 2, tile - 1);
					handTiles[handSizes[seat]][seat] = tile - 2;
					handTiles[handSizes[seat] + 1][seat] = tile - 1;
					handTiles[handSizes[seat] + 2][seat] = tile;
				} else {
					// more than one chow is possible: keep the choices and wait
					candidates[0] = 3;
					candidates[1] = tile - 2;
					candidates[2] = tile - 1;
					candidates[3] = tile + 1;
					if (hasHigh2 != 0) {
						candidates[0]++;
						candidates[4] = tile + 2;
					}
					done = 0;
				}
			} else if ((hasLow1 & hasHigh1) != 0) {
				if (hasHigh2 == 0) {
					takeMeldTiles(seat, tile - 1, tile + 1);
					handTiles[handSizes[seat]][seat] = tile - 1;
					handTiles[handSizes[seat] + 1][seat] = tile;
					handTiles[handSizes[seat] + 2][seat] = tile + 1;
				} else {
					candidates[0] = 3;
					candidates[1] = tile - 1;
					candidates[2] = tile + 1;
					candidates[3] = tile + 2;
					done = 0;
				}
			} else if ((hasHigh1 & hasHigh2) != 0) {
				takeMeldTiles(seat, tile + 1, tile + 2);
				handTiles[handSizes[seat]][seat] = tile;
				handTiles[handSizes[seat] + 1][seat] = tile + 1;
				handTiles[handSizes[seat] + 2][seat] = tile + 2;
			}
		}
		if (done != 0) {
			// The claimed meld now sits before handSizes. The claimed tile leaves the discard pile
			// and the claimer takes the turn.
			handSizes[seat] += 3;
			sortColumnFrom(seat, handSizes[seat]);
			claimPhase = 1;
			discards[0]--;
			currentSeat2 = seat;
			phase = 5;
			GameScreen.stageManager.report(false, true, 55,
					new int[]{GameScreen.stageManager.isDefault() ? 0 : GameScreen.stageManager.slot, handTiles[0][0], handTiles[1][0], handTiles[2][0], handTiles[3][0], handTiles[4][0], handTiles[5][0],
					handTiles[6][0], handTiles[7][0], handTiles[8][0], handTiles[9][0], handTiles[10][0], handTiles[11][0], handTiles[12][0], handTiles[13][0],
					handTiles[14][0], handTiles[15][0], handTiles[16][0]});
			if (faceTable[currentSeat2][1] != 1) {
				active2 = collectReadyGroups();
				if (ranker.seatFlags[currentSeat2][1] == 1) {
					faceTable[currentSeat2][1] = 1;
				} else if (ranker.seatFlags[currentSeat2][2] == 1) {
					faceTable[currentSeat2][2] = 1;
				}
			}
			if (faceTable[currentSeat2][1] == 1) {
				drawn2 = true;
				tick(100L);
			}
		}
	}

	// Shifts the open part of the hand up by one and moves the two given tiles next to it.
	private void takeMeldTiles(int seat, int first, int second) {
		// Shifting up by one drops slot 16 and frees slot handSizes. The caller then writes the
		// three meld tiles into handSizes to handSizes+2.
		for (int pos = 16; pos > handSizes[seat]; pos--) {
			handTiles[pos][seat] = handTiles[pos - 1][seat];
		}
		for (int pos = handSizes[seat] + 1; pos < 17; pos++) {
			// Only the first copy is taken, and pos = 100 ends the loop. The tile already at
			// handSizes+1 moves into the found slot so it is kept.
			if (handTiles[pos][seat] == first) {
				handTiles[pos][seat] = handTiles[handSizes[seat] + 1][seat];
				pos = 100;
			}
		}
		for (int pos = handSizes[seat] + 2; pos < 17; pos++) {
			if (handTiles[pos][seat] == second) {
				handTiles[pos][seat] = handTiles[handSizes[seat] + 2][seat];
				pos = 100;
			}
		}
	}

	// Moves every tile above 39 out of the hands and draws replacements until none is left.
	private void initHands() {
		int done;
		// This repeats because a replacement draw may itself be above 39. counters row 0 is the
		// count per seat and rows 1 to 8 hold the tiles, so a seat can set aside at most eight.
		do {
			done = 1;
			for (int seat = 0; seat < 4; seat++) {
				for (int pos = 0; pos < 16; pos++) {
					if (handTiles[pos][seat] > 39) {
						counters[0][seat]++;
						counters[counters[0][seat]][seat] = handTiles[pos][seat];
						handTiles[pos][seat] = drawTile();
						done = 0;
					}
				}
			}
		} while (done == 0);
		sortColumn(0, 0, 15);
		sortColumn(1, 0, 15);
		sortColumn(2, 0, 15);
		sortColumn(3, 0, 15);
	}

	private boolean offerPong(int forced) {
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			// Only concealed tiles, handSizes to 15, count. The first seat in index order holding
			// two copies is taken.
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 2) {
				callSeat = seat;
				break;
			}
		}
		// If the chosen seat has callFlags2 set, no pong is offered to any seat.
		if (callSeat != -1 && callFlags2[callSeat] == 1) {
			return false;
		}
		if (callSeat == 0) {
			phase = 6;
			canPlayThird = true;
			return true;
		}
		// Other seats only record claimSeat and calledTile: 1 for pong, 2 for kong, 4 for chow. A
		// seat with no melds and faceTable flags 2 and 4 set never calls.
		if (!canClaim && callSeat != -1 && forced == -1) {
			if (handSizes[callSeat] == 0 && faceTable[callSeat][2] == 1 && faceTable[callSeat][4] == 1) {
				return false;
			}
			calledTile = 1;
			claimSeat = callSeat;
			return true;
		}
		return false;
	}

	private boolean offerKong(int forced) {
		if (remaining == 0) {
			return false;
		}
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			// There is no break here, so the last seat in index order with three copies is kept.
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 3) {
				callSeat = seat;
			}
		}
		if (callSeat != -1 && callFlags2[callSeat] == 1) {
			return false;
		}
		if (callSeat == 0) {
			phase = 7;
			active2 = true;
			canPlayThird = true;
			return true;
		}
		if (!canClaim && callSeat != -1 && forced == -1) {
			if (handSizes[callSeat] == 0 && faceTable[callSeat][2] == 1 && faceTable[callSeat][4] == 1) {
				return false;
			}
			calledTile = 2;
			claimSeat = callSeat;
			return true;
		}
		return false;
	}

	private int findKongSeat(int check) {
		int callSeat = -1;
		if (remaining == 0) {
			return -1;
		}
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 3) {
				callSeat = seat;
			}
		}
		if (callSeat == -1) {
			return callSeat;
		}
		// With check nonzero the seat is only reported and no state changes.
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 7;
			active2 = true;
			canPlayThird = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findPongSeat(int check) {
		int callSeat = -1;
		lastTile = discards[discards[0]];
		for (int seat = 0; seat <= 3; seat++) {
			if (seat != currentSeat2 && countMatches(seat, lastTile, handSizes[seat], 15) == 2) {
				callSeat = seat;
				break;
			}
		}
		if (callSeat == -1) {
			return callSeat;
		}
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 6;
			canPlayThird = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findChowSeat(int check) {
		int tile;
		if ((tile = discards[discards[0]]) >= 30) {
			return -1;
		}
		// Only the seat after the discarder may chow, and seat 3 wraps to 0.
		int callSeat = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
		int hasLow2 = 0;
		int hasLow1 = 0;
		int hasHigh1 = 0;
		int hasHigh2 = 0;
		for (int pos = handSizes[callSeat]; pos < 16; pos++) {
			int other = handTiles[pos][callSeat];
			if (tile % 10 > 1 && tile - other == 2) {
				hasLow2 = 1;
			}
			if (tile % 10 > 0 && tile - other == 1) {
				hasLow1 = 1;
			}
			if (tile % 10 < 8 && other - tile == 1) {
				hasHigh1 = 1;
			}
			if (tile % 10 < 7 && other - tile == 2) {
				hasHigh2 = 1;
			}
		}
		if ((hasLow2 & hasLow1) == 0 && (hasLow1 & hasHigh1) == 0 && (hasHigh1 & hasHigh2) == 0) {
			return -1;
		}
		if (check != 0) {
			return callSeat;
		}
		if (bots[callSeat].getFirst() == 1) {
			phase = 8;
			callReady = true;
			return callSeat;
		}
		return callSeat;
	}

	private int findClaimSeat(int check) {
		lastTile = discards[discards[0]];
		// With check set, every other seat is tested in index order. Otherwise only seat 0 is
		// tested, and a hit moves to phase 9.
		if (check != 0) {
			if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
				return 0;
			}
			if (currentSeat2 != 1 && canWinWith(1, lastTile)) {
				return 1;
			}
			if (currentSeat2 != 2 && canWinWith(2, lastTile)) {
				return 2;
			}
			if (currentSeat2 != 3 && canWinWith(3, lastTile)) {
				return 3;
			}
		} else if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
			phase = 9;
			canClaim = true;
			return 0;
		}
		return -1;
	}

	private int findDiscardClaim() {
		canClaim = false;
		lastTile = discards[discards[0]];
		// Seats are tested in index order, not in turn order after the discarder, and only seat 0
		// changes phase.
		if (currentSeat2 != 0 && canWinWith(0, lastTile)) {
			phase = 9;
			canClaim = true;
			return 0;
		}
		if (currentSeat2 != 1 && canWinWith(1, lastTile)) {
			return 1;
		}
		if (currentSeat2 != 2 && canWinWith(2, lastTile)) {
			return 2;
		}
		if (currentSeat2 != 3 && canWinWith(3, lastTile)) {
			return 3;
		}
		return -1;
	}

	// Tests the hand with the given tile in the last slot and restores the hand afterwards.
	private boolean canWinWith(int player, int tile) {
		// The tile is placed before the save, so slot 16 still holds it after the call. The
		// restore undoes the reordering done by isCompleteHand.
		handTiles[16][player] = tile;
		int[] saved = new int[17];
		for (int pos = 0; pos <= 16; pos++) {
			saved[pos] = handTiles[pos][player];
		}
		boolean complete = isCompleteHand(player, handSizes[player], false);
		for (int pos = 0; pos <= 16; pos++) {
			handTiles[pos][player] = saved[pos];
		}
		return complete;
	}

	private boolean collectReadyGroups() {
		if (remaining == 0) {
			return false;
		}
		readyTiles[0] = 0;
		boolean found = false;
		// Counting from pos onward gives 4 only at the first copy of a concealed quad, so each
		// quad is listed once. readyTiles[0] is the count and the array holds five tiles.
		for (int pos = handSizes[currentSeat2]; pos <= 14; pos++) {
			if (countMatches(currentSeat2, handTiles[pos][currentSeat2], pos, 16) == 4) {
				found = true;
				readyTiles[0]++;
				readyTiles[readyTiles[0]] = handTiles[pos][currentSeat2];
			}
		}
		// A melded triplet plus one matching concealed tile also qualifies.
		for (int pos = 0; pos < handSizes[currentSeat2]; pos += 3) {
			if (handTiles[pos][currentSeat2] == handTiles[pos + 1][currentSeat2] && handTiles[pos][currentSeat2] == handTiles[pos + 2][currentSeat2] && countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 1) {
				found = true;
				readyTiles[0]++;
				readyTiles[readyTiles[0]] = handTiles[pos][currentSeat2];
			}
		}
		return found;
	}

	private boolean hasWinningGroup() {
		if (remaining == 0) {
			return false;
		}
		// These are the same tests as collectReadyGroups without the list. Counting from handSizes
		// lets any copy of a quad match.
		for (int pos = handSizes[currentSeat2]; pos <= 14; pos++) {
			if (countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 4) {
				return true;
			}
		}
		for (int pos = 0; pos < handSizes[currentSeat2]; pos += 3) {
			if (handTiles[pos][currentSeat2] == handTiles[pos + 1][currentSeat2] && handTiles[pos][currentSeat2] == handTiles[pos + 2][currentSeat2] && countMatches(currentSeat2, handTiles[pos][currentSeat2], handSizes[currentSeat2], 16) == 1) {
				return true;
			}
		}
		return false;
	}

	private boolean canWinNow() {
		int[] saved = new int[17];
		for (int pos = 0; pos <= 16; pos++) {
			saved[pos] = handTiles[pos][currentSeat2];
		}
		boolean complete = isCompleteHand(currentSeat2, handSizes[currentSeat2], false);
		for (int pos = 0; pos <= 16; pos++) {
			handTiles[pos][currentSeat2] = saved[pos];
		}
		return complete;
	}

	private boolean checkChowOffer() {
		int tile;
		if ((tile = discards[discards[0]]) >= 30) {
			return false;
		}
		int chowSeat = currentSeat2 >= 3 ? 0 : currentSeat2 + 1;
		int hasLow2 = 0;
		int hasLow1 = 0;
		int hasHigh1 = 0;
		int hasHigh2 = 0;
		int hasSameTile = 0;
		for (int pos = handSizes[chowSeat]; pos < 16; pos++) {
			int other = handTiles[pos][chowSeat];
			if (tile % 10 > 1 && tile - other == 2) {
				hasLow2 = 1;
			}
			if (tile % 10 > 0 && tile - other == 1) {
				hasLow1 = 1;
			}
			if (tile % 10 < 8 && other - tile == 1) {
				hasHigh1 = 1;
			}
			if (tile % 10 < 7 && other - tile == 2) {
				hasHigh2 = 1;
			}
			if (tile == other) {
				hasSameTile = 1;
			}
		}
		if ((hasLow2 & hasLow1) != 0 || (hasLow1 & hasHigh1) != 0 || (hasHigh1 & hasHigh2) != 0) {
			// When seat 3 discarded, the chower is seat 0, which moves to phase 8 unless
			// allowDoubleRon is set.
			if (currentSeat2 == 3) {
				if (allowDoubleRon) {
					return false;
				}
				phase = 8;
				callReady = true;
				return true;
			}
			// Other seats call a chow only when they hold no copy of the discard.
			if (hasSameTile == 0) {
				if (currentSeat2 != 3 && faceTable[(currentSeat2 + 1) % 4][2] == 1 && faceTable[(currentSeat2 + 1) % 4][4] == 1) {
					return false;
				}
				if (callFlags2[(currentSeat2 + 1) % 4] == 1) {
					return false;
				}
				calledTile = 4;
				claimSeat = currentSeat2 + 1;
				return true;
			}
		}
		return false;
	}

	// A seat with seven set-aside tiles while another seat holds exactly one.
	private boolean checkSpecialWin() {
		for (int seat = 0; seat < 4; seat++) {
			// This is the same condition as the shortcut in isCompleteHand, and the winning seat
			// goes to currentSeat.
			if (counters[0][seat] == 7) {
				for (int other = 0; other < 4; other++) {
					if (counters[0][other] == 1) {
						currentSeat = seat;
						blockedColumn = 0;
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean hasBonusSets() {
		int count = 0;
		for (int seat = 0; seat < 4; seat++) {
			// This counts the values -10 and -11 in the melded parts of all seats together, while
			// isCompleteHand needs exactly 4 in one seat.
			count += countMatches(seat, -10, 0, handSizes[seat]) + countMatches(seat, -11, 0, handSizes[seat]);
		}
		if (count >= 4) {
			return true;
		}
		return false;
	}

	// Recursively splits the hand from start into a pair, triplets and runs, recording the groups in discardCounts.
	private boolean isCompleteHand(int seat, int start, boolean pairTaken) {
		if (counters[0][seat] == 8) {
			return true;
		}
		if (counters[0][seat] == 7 && (counters[0][0] == 1 || counters[0][1] == 1 || counters[0][2] == 1 || counters[0][3] == 1)) {
			return true;
		}
		if (countMatches(seat, -10, 0, handSizes[seat]) + countMatches(seat, -11, 0, handSizes[seat]) == 4) {
			return true;
		}
		// Resorting on each call is needed because the run branch swaps tiles out of order. The
		// column is left permuted, so callers save and restore it.
		sortColumnFrom(seat, start);
		// The pair may be taken only once. start + 2 == 17 means it fills slots 15 and 16 and ends
		// the split, and it is recorded in discardCounts[15] and [16].
		if (!pairTaken && handTiles[start][seat] == handTiles[start + 1][seat] && (start + 2 == 17 || isCompleteHand(seat, start + 2, true))) {
			discardCounts[15] = handTiles[start][seat];
			discardCounts[16] = handTiles[start][seat];
			return true;
		}
		// start reaches 14 only after the pair, since hand sizes grow by three, so slots 14 to 16
		// are the last group.
		if (start < 15 && handTiles[start][seat] == handTiles[start + 1][seat] && handTiles[start][seat] == handTiles[start + 2][seat]) {
			if (start == 14) {
				int tile = handTiles[start][seat];
				discardCounts[12] = discardCounts[13] = discardCounts[14] = tile;
				return true;
			}
			if (isCompleteHand(seat, start + 3, pairTaken)) {
				// Once the pair is taken, later groups are stored two slots lower, so all groups
				// pack into discardCounts 0 to 14. Example: with no melds, pair at slots 0-1 and a
				// triplet at 2-4, the triplet lands in discardCounts[0..2].
				if (pairTaken) {
					int tile = handTiles[start][seat];
					discardCounts[start - 2] = discardCounts[start - 1] = discardCounts[start] = tile;
				} else {
					int tile = handTiles[start][seat];
					discardCounts[start] = discardCounts[start + 1] = discardCounts[start + 2] = tile;
				}
				return true;
			}
		}
		// Runs use only values below 30. The first later copies of tile+1 and tile+2 are taken,
		// wherever they sit.
		if (handTiles[start][seat] < 30) {
			int secondPos = findIndex(seat, handTiles[start][seat] + 1, start + 1, 16);
			int thirdPos = findIndex(seat, handTiles[start][seat] + 2, start + 1, 16);
			if (secondPos != -1 && thirdPos != -1) {
				if (start == 14) {
					discardCounts[12] = handTiles[start][seat];
					discardCounts[13] = handTiles[start][seat] + 1;
					discardCounts[14] = handTiles[start][seat] + 2;
					return true;
				}
				// The run tiles are swapped into start+1 and start+2 and the displaced tiles go
				// where they were found, so the rest stays contiguous from start+3.
				handTiles[secondPos][seat] = handTiles[start + 1][seat];
				handTiles[start + 1][seat] = handTiles[start][seat] + 1;
				handTiles[thirdPos][seat] = handTiles[start + 2][seat];
				handTiles[start + 2][seat] = handTiles[start][seat] + 2;
				if (isCompleteHand(seat, start + 3, pairTaken)) {
					if (pairTaken) {
						discardCounts[start - 2] = handTiles[start][seat];
						discardCounts[start - 1] = handTiles[start][seat] + 1;
						discardCounts[start] = handTiles[start][seat] + 2;
					} else {
						discardCounts[start] = handTiles[start][seat];
						discardCounts[start + 1] = handTiles[start][seat] + 1;
						discardCounts[start + 2] = handTiles[start][seat] + 2;
					}
					return true;
				}
			}
		}
		return false;
	}

	// Finds the tiles that complete the hand and scores them by how many copies are still unseen.
	private int countWaitingTiles(int seat) {
		int[] waits = new int[15];
		int waitCount = 0;
		int score = 0;
		int[] nearTiles = new int[43];
		int nearCount = 0;
		// Candidates run from 0 to 36, skipping rank 9, and only those within one of a concealed
		// tile are kept, which limits the recursive checks.
		for (int tile = 0; tile < 37; tile++) {
			if (tile % 10 < 9) {
				for (int pos = handSizes[seat]; pos < 16; pos++) {
					if (handTiles[pos][seat] + 1 == tile || handTiles[pos][seat] == tile || handTiles[pos][seat] - 1 == tile) {
						nearTiles[nearCount] = tile;
						nearCount++;
						break;
					}
				}
			}
		}
		int[] saved = new int[17];
		for (int pos = 0; pos < 17; pos++) {
			saved[pos] = handTiles[pos][seat];
		}
		for (int n = 0; n < nearCount; n++) {
			for (int pos = 0; pos < 17; pos++) {
				handTiles[pos][seat] = saved[pos];
			}
			handTiles[16][seat] = nearTiles[n];
			if (isCompleteHand(seat, handSizes[seat], false)) {
				waits[waitCount] = nearTiles[n];
				waitCount++;
			}
		}
		for (int pos = 0; pos < 17; pos++) {
			handTiles[pos][seat] = saved[pos];
		}
		// When paused, waits are stored once per row: column 0 counts them and the rest hold the
		// tiles.
		if (paused && cellOccupied[recordIndex][0] == 0) {
			for (int n = 0; n < waitCount; n++) {
				cellOccupied[recordIndex][n + 1] = waits[n];
				cellOccupied[recordIndex][0]++;
			}
		}
		for (int n = 0; n < waitCount; n++) {
			// Each wait scores the copies not yet seen. With one in the discards and two in the
			// hand, it adds 4 - 1 - 2 = 1.
			score = score + 4 - Ranker.countOf(discards, waits[n], 1, discards[0]) - Ranker.countOf(saved, waits[n], 0, 16);
		}
		return score;
	}

	// Tries every possible discard of seat 0 and evaluates the resulting hand.
	private void evaluateDiscards() {
		int[] saved = new int[17];
		for (int pos = 0; pos < 17; pos++) {
			saved[pos] = handTiles[pos][0];
		}
		for (int pos = handSizes[0]; pos < 17; pos++) {
			for (int other = 0; other < 17; other++) {
				handTiles[other][0] = saved[other];
			}
			// recordIndex is the value of the tile being removed, so cellOccupied rows are indexed
			// by tile value. Slot 16 fills the gap, and the column is restored before the next
			// try.
			recordIndex = handTiles[pos][0];
			handTiles[pos][0] = handTiles[16][0];
			sortColumn(0, handSizes[0], 15);
			countWaitingTiles(0);
		}
		for (int pos = 0; pos < 17; pos++) {
			handTiles[pos][0] = saved[pos];
		}
	}

	private boolean isPureTriplets() {
		if (handSizes[currentSeat] == 0) {
			return true;
		}
		int count = 0;
		for (int pos = 0; pos <= handSizes[currentSeat]; pos++) {
			if (handTiles[pos][currentSeat] == -11) {
				count++;
			}
		}
		// The result is true when the melded part is empty or when the -11 count times three
		// equals its size.
		if (count * 3 == handSizes[currentSeat]) {
			return true;
		}
		return false;
	}

	private void publishScores() {
		if (cardCounts[1] == 0) {
			this.roundId = GameScreen.costTable[cardCounts[0]][0];
		}
		// The local copy shadows the field. All four seats get the same score and no change.
		int roundId = this.roundId;
		Config.score3 = Config.score2 = Config.score1 = Config.score0 = roundId;
		Config.scoreChange1 = 0;
		Config.scoreChange2 = 0;
		Config.scoreChange0 = 0;
	}
}
