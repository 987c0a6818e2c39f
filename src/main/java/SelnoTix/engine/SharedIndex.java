/*
 * Holds an index and a count as static ints shared across the package; each setter returns the
 * value it stored so it can be used inside an expression.
 */
package SelnoTix.engine;

public final class SharedIndex {

    private static int savedIndex;
    private static int savedCount;

    private SharedIndex() {
    }

    static int setSavedIndex(int i) {
        savedIndex = i;
        return i;
    }

    static int setSavedCount(int i) {
        savedCount = i;
        return i;
    }

    static int getSavedIndex() {
        return savedIndex;
    }

    static int getSavedCount() {
        return savedCount;
    }
}
