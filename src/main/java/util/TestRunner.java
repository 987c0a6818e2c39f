/*
 * Abstract Runnable MIDlet whose constructor only calls Display.getDisplay on itself.
 */
package util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TestRunner extends MIDlet implements Runnable {

   protected TestRunner() {
      Display.getDisplay(this);
   }
}
