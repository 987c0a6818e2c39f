/*
 * Exposes a static int that stays zero, since nothing assigns it.
 */
package SelnoTix.util;

final class Constants {

	private static int value = 0;
	
	static int getValue() {
		return value;
	}
}
