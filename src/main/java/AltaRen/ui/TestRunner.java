/*
 * Abstract runnable MIDlet base; subclasses supply run and the lifecycle methods.
 */
package AltaRen.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TestRunner
  extends MIDlet
  implements Runnable
{
  protected TestRunner()
  {
    Display.getDisplay(this);
  }
}
