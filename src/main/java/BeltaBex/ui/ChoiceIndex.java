package BeltaBex.ui;

/**
 * Holds the two choice indices that a confirmation dialog's selected
 * index is compared against.
 */
public final class ChoiceIndex {

    private static int okIndex;
    private static int cancelIndex;

    private ChoiceIndex() {
    }

    /**
     * Returns the index it stores, so a call can set the value and use it in one expression.
     */
    static int setOkIndex(int index) {
        okIndex = index;
        return index;
    }

    static int setCancelIndex(int index) {
        cancelIndex = index;
        return index;
    }

    static int getOkIndex() {
        return okIndex;
    }

    static int getCancelIndex() {
        return cancelIndex;
    }
}
