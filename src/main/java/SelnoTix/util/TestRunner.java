/*
 * Abstract Runnable MIDlet base that looks up its Display when constructed.
 */
package SelnoTix.util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TestRunner extends MIDlet implements Runnable {
	
	protected TestRunner() {
		Display.getDisplay(this);
	}
}
