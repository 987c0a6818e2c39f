package ZalriTro;

/**
 * Holds two int values fixed at construction, read back through getFirst and getSecond.
 */
public final class IntPair {

	private int first;

	private int second;

	public IntPair(int first, int delim, int second) {
		this.first = first;
		this.second = second;
	}

	public final int getSecond() {

		return second;
	}

	public final int getFirst() {

		return first;
	}

}
