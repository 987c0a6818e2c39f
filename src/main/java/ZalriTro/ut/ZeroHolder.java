/*
 * Package-private holder whose getCount always returns the constant 0.
 */
package ZalriTro.ut;

final class ZeroHolder {
    private static final int count = 0;

    static int getCount() {
        return count;
    }
}
