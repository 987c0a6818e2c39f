package BeltaBex.ut;

final class Defaults {

    /**
     * The index a choice dialog starts from before any selection is made.
     */
    static int getDefault() {
        return 0;
    }
}
