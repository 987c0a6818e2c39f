/*
 * Abstract runnable MIDlet base that obtains its Display when constructed.
 */
package Cytevan.util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TestRunner extends MIDlet implements Runnable{
	protected TestRunner() {
		Display.getDisplay(this);
	}
}
