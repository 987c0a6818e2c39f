/*
 * Holds the two shared indices that PaymentManager.confirm() checks against the dialog result and
 * that choosePayType() uses as its default. They start at 0 and 1, and each setter returns the
 * value it stored, so calls can chain.
 */
package SelnoTix.billing;

final class PaymentChoice
{
    private static int selectedChoice;
    private static int confirmChoice;
    
    static {
        PaymentChoice.selectedChoice = 0;
        PaymentChoice.confirmChoice = 1;
    }
    
    static int getSelectedChoice() {
        return PaymentChoice.selectedChoice;
    }
    
    static int setSelectedChoice(final int selectedChoice) {
        return PaymentChoice.selectedChoice = selectedChoice;
    }
    
    static int setConfirmChoice(final int confirmChoice) {
        return PaymentChoice.confirmChoice = confirmChoice;
    }
    
    static int getConfirmChoice() {
        return PaymentChoice.confirmChoice;
    }
}
