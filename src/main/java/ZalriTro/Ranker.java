package ZalriTro;

/**
 * Hand analysis of the computer seats. Tiles are 0-8, 10-18 and 20-28 for the three suits and
 * 30-36 for the honours. A hand is handTiles[row][seat]: rows 0 to handSizes[seat]-1 hold the
 * exposed groups, the rows after them up to 16 the concealed tiles, row 16 the tile just drawn or
 * kept after a claim.
 *
 * results[seat][1] is 1 when a discard leaves the hand ready (one tile from a win), results[seat][2]
 * when a discard leaves it one tile from ready.
 */
final class Ranker {
	int[][] results = new int[4][3];
	/** faceTable of the screen: column 1 tells which seats have declared ready. */
	private int[][] face = GameScreen2.faceTable;
	/** Copies of each tile seen in the discards of this hand. */
	private int[] seen = new int[37];
	private int[] count = new int[37];
	private int need;
	private int best;

	final void init(int[][] face) {
		this.face = face;
		for (int i = 0; i < 37; i++) {
			seen[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			reset(i);
		}
	}

	final void reset(int seat) {
		for (int i = 0; i < results[seat].length; i++) {
			results[seat][i] = 0;
		}
	}

	/** Notes a discarded tile, so later choices know how many copies are still live. */
	final void record(int seat, int tile) {
		if (tile >= 0 && tile < 37) {
			seen[tile]++;
		}
	}

	final void analyse(int seat, int[][] hand, int[] sizes) {
		pickDiscard(seat, hand, sizes);
	}

	/**
	 * Returns the row of the concealed tile to throw: the one that leaves the hand nearest to a
	 * win and, among those, the one that leaves the most live tiles to improve it. While another
	 * seat has declared ready, tiles already seen in the discards go first.
	 */
	final int pickDiscard(int seat, int[][] hand, int[] sizes) {
		reset(seat);
		for (int i = 0; i < 37; i++) {
			count[i] = 0;
		}
		for (int row = sizes[seat]; row < 17; row++) {
			if (isTile(hand[row][seat])) {
				count[hand[row][seat]]++;
			}
		}
		boolean danger = false;
		for (int i = 0; i < 4; i++) {
			if (i != seat && face[i][1] == 1) {
				danger = true;
			}
		}
		int bestRow = -1;
		int bestSteps = 99;
		int bestSafe = -1;
		int bestLive = -1;
		for (int row = sizes[seat]; row < 17; row++) {
			int tile = hand[row][seat];
			if (!isTile(tile)) {
				continue;
			}
			count[tile]--;
			int steps = steps();
			int live = 0;
			for (int t = 0; t < 37; t++) {
				if (t % 10 < 9 && count[t] < 4) {
					count[t]++;
					if (steps() < steps) {
						int left = 4 - count[t] + 1 - seen[t];
						live += left > 0 ? left : 0;
					}
					count[t]--;
				}
			}
			count[tile]++;
			int safe = danger ? seen[tile] : 0;
			if (steps < bestSteps || steps == bestSteps && (safe > bestSafe || safe == bestSafe && live > bestLive)) {
				bestRow = row;
				bestSteps = steps;
				bestSafe = safe;
				bestLive = live;
			}
		}
		if (bestSteps == 0) {
			results[seat][1] = 1;
		} else if (bestSteps == 1) {
			results[seat][2] = 1;
		}
		return bestRow;
	}

	private static boolean isTile(int tile) {
		return tile >= 0 && tile < 37 && tile % 10 < 9;
	}

	/**
	 * Tiles still to change before the counted hand is ready: 0 = ready, -1 = complete. Each
	 * missing group costs two, less one for every two-tile start of a group and one for the pair.
	 */
	private int steps() {
		int tiles = 0;
		for (int i = 0; i < 37; i++) {
			tiles += count[i];
		}
		need = tiles / 3;
		best = 2 * need;
		scan(0, 0, 0, 0);
		return best;
	}

	private void scan(int i, int sets, int parts, int pair) {
		while (i < 37 && count[i] == 0) {
			i++;
		}
		if (i >= 37) {
			if (sets + parts > need) {
				parts = need - sets;
			}
			int value = 2 * (need - sets) - parts - pair;
			if (value < best) {
				best = value;
			}
			return;
		}
		boolean suit = i < 30;
		if (count[i] >= 3) {
			count[i] -= 3;
			scan(i, sets + 1, parts, pair);
			count[i] += 3;
		}
		if (suit && i % 10 <= 6 && count[i + 1] > 0 && count[i + 2] > 0) {
			count[i]--;
			count[i + 1]--;
			count[i + 2]--;
			scan(i, sets + 1, parts, pair);
			count[i]++;
			count[i + 1]++;
			count[i + 2]++;
		}
		if (count[i] >= 2) {
			count[i] -= 2;
			if (pair == 0) {
				scan(i, sets, parts, 1);
			}
			scan(i, sets, parts + 1, pair);
			count[i] += 2;
		}
		if (suit && i % 10 <= 7 && count[i + 1] > 0) {
			count[i]--;
			count[i + 1]--;
			scan(i, sets, parts + 1, pair);
			count[i]++;
			count[i + 1]++;
		}
		if (suit && i % 10 <= 6 && count[i + 2] > 0) {
			count[i]--;
			count[i + 2]--;
			scan(i, sets, parts + 1, pair);
			count[i]++;
			count[i + 2]++;
		}
		count[i]--;
		scan(i, sets, parts, pair);
		count[i]++;
	}

	/** Sorts a[from..to] in ascending order and returns a. */
	static int[] sort(int[] a, int from, int to) {
		for (int i = from + 1; i <= to; i++) {
			int v = a[i];
			int j = i - 1;
			while (j >= from && a[j] > v) {
				a[j + 1] = a[j];
				j--;
			}
			a[j + 1] = v;
		}
		return a;
	}

	/** Sorts a[from..to] in descending order and returns a. */
	static int[] sortRanked(int[] a, int from, int to) {
		for (int i = from + 1; i <= to; i++) {
			int v = a[i];
			int j = i - 1;
			while (j >= from && a[j] < v) {
				a[j + 1] = a[j];
				j--;
			}
			a[j + 1] = v;
		}
		return a;
	}

	/** How many of a[from..to] equal v. */
	static int countOf(int[] a, int v, int from, int to) {
		int n = 0;
		for (int i = from; i <= to; i++) {
			if (a[i] == v) {
				n++;
			}
		}
		return n;
	}
}
