package testkit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The test starter of every part: starts a part's own MIDlet in MicroEmulator Headless (in this
 * JVM, so a test sees the game's static fields), then presses keys on the current screen.
 */
public final class Emu {
  public interface Condition {
    boolean holds() throws Exception;
  }

  private Emu() {
  }

  /** Starts the MIDlet class on the large (240x320) device and waits until it shows a screen. */
  public static MIDlet start(final String midletClass) {
    // Headless.main runs the emulator in this thread of the same JVM.
    Thread host = new Thread(new Runnable() {
      public void run() {
        // Record stores are kept in memory only, so each run starts without saved data.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--device",
            "org/microemu/device/large/device.xml", midletClass });
      }
    }, "microemulator");
    // Daemon, so the JVM can exit when the tests end while the emulator still runs.
    host.setDaemon(true);
    host.start();
    // Waits up to 20 s for the first screen, else throws AssertionError.
    waitFor("the MIDlet shows a screen", 20000, new Condition() {
      public boolean holds() {
        return current() != null;
      }
    });
    return MIDletBridge.getCurrentMIDlet();
  }

  private static DisplayAccess display() {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    return access == null ? null : access.getDisplayAccess();
  }

  public static Displayable current() {
    DisplayAccess d = display();
    return d == null ? null : d.getCurrent();
  }

  public static void keyDown(int key) {
    // Throws NullPointerException when no MIDlet is running. The sleep lets the key event be
    // handled.
    display().keyPressed(key);
    sleep(60);
  }

  public static void keyUp(int key) {
    display().keyReleased(key);
    sleep(60);
  }

  /** Presses and releases a key, then lets a few frames run. */
  public static void press(int key) {
    keyDown(key);
    keyUp(key);
    sleep(150);
  }

  public static void press(int key, int times) {
    for (int i = 0; i < times; i++)
      press(key);
  }

  public static void pointer(int x, int y) {
    display().pointerPressed(x, y);
    display().pointerReleased(x, y);
    sleep(200);
  }

  /** Calls the current screen's hideNotify (as an incoming call does), or showNotify. */
  public static void hide() {
    call(current(), "hideNotify");
  }

  public static void show() {
    call(current(), "showNotify");
  }

  /** Calls a method without arguments, whatever its access. */
  public static Object call(Object target, String name) {
    // getDeclaredMethod finds only methods declared in that class, so superclasses are searched in
    // turn.
    for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod(name, new Class[0]);
        m.setAccessible(true);
        return m.invoke(target, new Object[0]);
      } catch (NoSuchMethodException e) {
        // look in the superclass
      } catch (Exception e) {
        // Errors thrown by the called method come back wrapped in RuntimeException.
        throw new RuntimeException(e);
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** Reads a field of an object (or, with a Class, a static field), whatever its access. */
  public static Object get(Object target, String name) {
    try {
      // With a Class as target, only its static fields can be reached, never the fields of the
      // Class object itself.
      return field(target, name).get(target instanceof Class ? null : target);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public static int getInt(Object target, String name) {
    return ((Number) get(target, name)).intValue();
  }

  public static void set(Object target, String name, Object value) {
    try {
      field(target, name).set(target instanceof Class ? null : target, value);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  private static Field field(Object target, String name) {
    // Same superclass walk as call, for fields.
    for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new IllegalArgumentException(name);
  }

  public static void waitFor(String what, long millis, Condition c) {
    long end = System.currentTimeMillis() + millis;
    while (true) {
      try {
        // An exception from the condition counts as not yet.
        if (c.holds())
          return;
      } catch (Exception e) {
        // not yet
      }
      // The condition is checked at least once, even with millis 0, and then every 50 ms.
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for: " + what);
      sleep(50);
    }
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Keeps the interrupt flag set so the caller can still see it.
      Thread.currentThread().interrupt();
    }
  }
}
