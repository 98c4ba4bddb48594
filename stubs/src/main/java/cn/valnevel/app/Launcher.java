package cn.valnevel.app;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the vendor launcher of 003_cn (built once from GameScreen's state -1, which then
 * goes on to the main menu): it does nothing.
 */
public class Launcher {
	public Launcher(MIDlet midlet, Canvas canvas) {
	}
}
