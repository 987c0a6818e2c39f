/*
 * Holds the two static codes that confirmPayment compares a dialog selection against: mode means
 * refusal, choice means acceptance.
 */
package Cytevan.billing;

final class PaymentState {

	private static int mode = 0;
	private static int choice = 1;

	static int getMode() {
		return mode;
	}

	static int setMode(int status) {
		mode = status;
		return mode;
	}

	static int setChoice(int value) {
		choice = value;
		return choice;
	}

	static int getChoice() {
		return choice;
	}
}
