/*
 * Holds two process-wide ints, choice (initially 0) and mode (initially 1); each setter stores and
 * returns its value, and confirmCharge reads both.
 */
package AltaRen.billing;

final class ChoiceState
{
    private static int choice = 0;
    private static int mode = 1;

     static int getChoice() {
        return choice;
    }
    static int setChoice(int ch) { 
              choice = ch;
              return choice;
     }

     static int setMode( int m) { 
              mode = m;
              return mode;
     }

    static int getMode() {
        return mode;
    }
}
