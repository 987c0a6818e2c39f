/*
 * Abstract base for a MIDlet that is also a Runnable; its constructor requests this MIDlet's
 * Display.
 */
package ZalriTro.ut;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 測試執行器父類別
 */
public abstract class TestRunner extends MIDlet implements Runnable {

    protected TestRunner() {
        Display.getDisplay(this);
    }
}
