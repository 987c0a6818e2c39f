/*
 * Supplies the starting selection index that showChoice applies after displaying its form.
 */
package Cytevan.util;

final class ChoiceDefaults {
	private static int defaultChoice = 0;

	static int defaultChoice() {
		return 0;
	}
}
