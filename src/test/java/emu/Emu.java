/*
 * Starts a suite MIDlet headless in MicroEmulator through Headless.main and drives it through the
 * current MIDlet's DisplayAccess: key presses and releases, command actions, and painting into an
 * image, while text() reads the LCDUI screen as strings. The reflection helpers (get, set, call
 * and cls) load classes through the running MIDlet's own class loader, so they reach its live
 * statics only after start. Tests poll for state with waitFor, which treats a Check that throws as
 * not yet true. The record stores are wiped only before the first start in a JVM, so restart keeps
 * what the game saved.
 */
package emu;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the suite's real MIDlets headless in MicroEmulator, the way the README's start commands do (the suite
 * descriptor, a 240x320 device, the suite classes on the MIDlet class path), and drives them as a user would.
 */
public final class Emu {
    /**
     * These codes go unchanged to DisplayAccess.keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /**
     * Set by the first start, which deletes ~/.microemulator; every later start, including
     * restart, keeps the record stores.
     */
    private static boolean cleared;

    private Emu() {
    }

    /**
     * A condition for waitFor; an exception thrown from ok counts as false, so a check may read
     * fields that do not exist yet.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    /** Starts the MIDlet with a fresh class loader; the record stores are cleared at the first start in this JVM. */
    public static void start(String midletClass) {
        if (!cleared) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
            cleared = true;
        }
        // Record stores are kept in files, the device is resizable at 240x320, and the suite.jad
        // and suite.classes system properties can redirect the descriptor and the class path from
        // their target defaults.
        Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
                "--propertiesjad", System.getProperty("suite.jad", "target/suite.jad"),
                "--appclasspath", System.getProperty("suite.classes", "target/classes"), midletClass});
        // A start counts only once MIDletBridge reports a MIDlet whose class name equals
        // midletClass; after 10 s of polling it throws instead.
        if (!waitFor(() -> midlet() != null && midlet().getClass().getName().equals(midletClass), 10000)) {
            throw new IllegalStateException(midletClass + " did not start");
        }
    }

    /** Ends the running MIDlet as the device would, then starts it again; the record stores stay. */
    public static void restart(String midletClass) {
        MIDlet old = midlet();
        try {
            // destroyApp(true) is unconditional, so the MIDlet cannot ask to stay.
            MIDletBridge.getMIDletAccess(old).destroyApp(true);
        } catch (Exception e) {
            // a MIDlet that refuses to be destroyed is replaced all the same
        }
        start(midletClass);
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** True once the MIDlet called notifyDestroyed: the emulator then shows its launcher. */
    public static boolean destroyed() {
        // A missing context counts as destroyed as well.
        return MIDletBridge.getMIDletContext() == null || MIDletBridge.getMIDletContext().isLauncher();
    }

    /**
     * Null when no MIDlet is running; current() passes that on as null, but hold and screen use
     * the result without a check and need a running MIDlet.
     */
    private static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    public static void press(int key) {
        // Each press takes about 180 ms: 60 ms held, 60 ms after the release inside hold, and 60
        // ms here.
        hold(key, 60);
        sleep(60);
    }

    /** Pressed, held, released; the release still reaches the display when the press ended the MIDlet. */
    public static void hold(int key, long ms) {
        // The DisplayAccess is fetched once, before the press, so the release goes to the same
        // display even if the press ended the MIDlet.
        DisplayAccess d = display();
        d.keyPressed(key);
        sleep(ms);
        d.keyReleased(key);
        sleep(60);
    }

    /** The current Displayable painted into a 240x320 ARGB array. */
    public static int[] screen() {
        Image img = Image.createImage(240, 320);
        display().paint(img.getGraphics());
        int[] rgb = new int[240 * 320];
        // Scanlength 240 matches the image width, so pixel (x, y) is at rgb[y * 240 + x].
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Title, ticker and the texts of the current Form, Alert, List or TextBox, one per line. */
    public static String text() {
        Displayable d = current();
        StringBuilder sb = new StringBuilder();
        if (d == null) {
            // With no Displayable there are no commands either, so the result is empty.
            return "";
        }
        if (d.getTitle() != null) {
            sb.append(d.getTitle()).append('\n');
        }
        if (d.getTicker() != null) {
            sb.append(d.getTicker().getString()).append('\n');
        }
        // Form items give their label and then their text by type; items of any other type give
        // only their label.
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item it = f.get(i);
                if (it.getLabel() != null) {
                    sb.append(it.getLabel()).append('\n');
                }
                if (it instanceof StringItem && ((StringItem) it).getText() != null) {
                    sb.append(((StringItem) it).getText()).append('\n');
                } else if (it instanceof TextField) {
                    sb.append(((TextField) it).getString()).append('\n');
                } else if (it instanceof javax.microedition.lcdui.ChoiceGroup) {
                    javax.microedition.lcdui.ChoiceGroup c = (javax.microedition.lcdui.ChoiceGroup) it;
                    for (int j = 0; j < c.size(); j++) {
                        sb.append(c.getString(j)).append('\n');
                    }
                }
            }
        } else if (d instanceof Alert && ((Alert) d).getString() != null) {
            sb.append(((Alert) d).getString()).append('\n');
        } else if (d instanceof List) {
            List l = (List) d;
            for (int i = 0; i < l.size(); i++) {
                sb.append(l.getString(i)).append('\n');
            }
        } else if (d instanceof TextBox) {
            sb.append(((TextBox) d).getString()).append('\n');
        }
        // Command labels come last, in brackets, so a caller can look for "[確定]" separately from
        // the body text.
        for (Command c : commands(d)) {
            sb.append('[').append(c.getLabel()).append("]\n");
        }
        return sb.toString();
    }

    private static java.util.List<Command> commands(Displayable d) {
        java.util.List<Command> out = new java.util.ArrayList<>();
        try {
            // Displayable.getCommands is not public, so reflection reaches it; its Vector can hold
            // either Commands or emulator CommandUI wrappers, and the wrappers are unwrapped.
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            for (Object o : (Vector<?>) m.invoke(d)) {
                out.add(o instanceof Command ? (Command) o : ((org.microemu.device.ui.CommandUI) o).getCommand());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Fires the Command with that label on the current Displayable, after a person's moment of reading. */
    public static void command(String label) {
        // Waits 300 ms before and 150 ms after the action, so the screen has time to settle on
        // each side.
        sleep(300);
        Displayable d = current();
        for (Command c : commands(d)) {
            if (label.equals(c.getLabel())) {
                display().commandAction(c, d);
                sleep(150);
                return;
            }
        }
        // The failure message includes the screen's text, which shows which commands were there.
        throw new IllegalStateException("no command " + label + " on " + text());
    }

    public static boolean waitFor(Check c, long ms) {
        // The do-while runs the check at least once, even when ms is 0; checks are 50 ms apart,
        // and no final check runs after the deadline passes.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                if (c.ok()) {
                    return true;
                }
            } catch (Exception e) {
                // not yet
            }
            sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static Class<?> cls(String name) {
        try {
            // The MIDlet's loader returns the classes the running game uses, so their statics are
            // the live ones; this needs a started MIDlet.
            return Class.forName(name, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field find(Class<?> c, String name) {
        // Walking up the superclasses finds inherited private fields, which getDeclaredField on
        // the class alone would miss.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("no field " + name + " in " + c.getName());
    }

    public static Object get(String className, String field) {
        try {
            // A null target reads a static field.
            return find(cls(className), field).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Object target, String field) {
        try {
            // The target's runtime class is searched, so a subclass instance exposes its own
            // fields and those of its superclasses.
            return find(target.getClass(), field).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(String className, String field, Object v) {
        try {
            find(cls(className), field).set(null, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void set(Object target, String field, Object v) {
        try {
            find(target.getClass(), field).set(target, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method by name and argument count: on the object, or a static one when given a class name. */
    public static Object call(Object targetOrClassName, String method, Object... args) {
        // Any String argument is taken as a class name, so call cannot reach methods on a String
        // instance, and a class name restricts the match to static methods.
        Class<?> c = targetOrClassName instanceof String ? cls((String) targetOrClassName) : targetOrClassName.getClass();
        Object target = targetOrClassName instanceof String ? null : targetOrClassName;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Only the name and the argument count are matched, subclass first; with two
                // overloads of the same count, the one reached first in getDeclaredMethods order
                // is called.
                if (m.getName().equals(method) && m.getParameterCount() == args.length
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // An exception thrown by the method itself is unwrapped, so the test sees
                        // the game's own cause.
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("no method " + method + "/" + args.length + " in " + c.getName());
    }

    /** All records of a record store (index = record id - 1), or null when the store does not exist. */
    public static byte[][] records(String store) {
        try {
            // Opening with false never creates the store, so a missing store reaches the not-found
            // branch and returns null.
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                // Record ids start at 1, so a store whose next id is 4 gives an array of 3, with
                // ids 1 to 3 at indices 0 to 2.
                byte[][] out = new byte[rs.getNextRecordID() - 1][];
                for (int id = 1; id < rs.getNextRecordID(); id++) {
                    try {
                        out[id - 1] = rs.getRecord(id);
                    } catch (javax.microedition.rms.InvalidRecordIDException e) {
                        out[id - 1] = null;
                    }
                }
                return out;
            } finally {
                // The store is closed even when reading fails.
                rs.closeRecordStore();
            }
        } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            return null;
        } catch (javax.microedition.rms.RecordStoreException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current Canvas is hidden (another screen or a call comes over it). */
    public static void hideNotify() {
        notify("hideNotify");
    }

    /** The current Canvas is shown again. */
    public static void showNotify() {
        notify("showNotify");
    }

    private static void notify(String what) {
        Displayable d = current();
        // Show and hide notifications exist only on a Canvas, so any other screen is rejected.
        if (!(d instanceof Canvas)) {
            throw new IllegalStateException("not a Canvas: " + d);
        }
        // The first showNotify or hideNotify declared on the way up is called, which is the game's
        // override or else Canvas's own; it runs on the calling thread, and the 100 ms pause lets
        // the game react.
        for (Class<?> k = d.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(what);
                m.setAccessible(true);
                m.invoke(d);
                sleep(100);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Setting the flag again makes each later sleep on this thread return at once.
            Thread.currentThread().interrupt();
        }
    }

    private static void delete(File f) {
        // listFiles is null for a plain file or a missing path; children go first because
        // File.delete removes only empty directories.
        File[] kids = f.listFiles();
        if (kids != null) {
            for (File k : kids) {
                delete(k);
            }
        }
        f.delete();
    }
}
