/*
 * MIDlet that builds the GameCanvas and starts its loop thread at construction, then shows the
 * canvas in startApp. commandAction serves a log form that has back and clear commands.
 */
package engine.base;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import util.Util;

/**
 * 单一画布MIDlet 
 * 
 *
 */
public class MyMidlet extends MIDlet implements CommandListener {


  private GameCanvas gameCanvas;
  private Form logForm;
  
  private  Command backCommand ;
  private  Command clearCommand ;

  /**
   * Display is fetched early but the canvas is shown only in startApp; the canvas game loop is
   * started here.
   */
  public MyMidlet() {
    Display.getDisplay(this);
    gameCanvas = new GameCanvas();
    new Thread(gameCanvas).start();
  }

  /**
   * 恢复游戏运行
   * 
   * @see javax.microedition.midlet.MIDlet#startApp()
   */
  public void startApp() {
    Display.getDisplay(this).setCurrent(gameCanvas);
  }

  /**
   * 暂停游戏 MIDP2.0中可以不处理
   * 
   * @see javax.microedition.midlet.MIDlet#pauseApp()
   */
  public void pauseApp() {
  }

  /**
   * 退出游戏时回调
   * 
   * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
   */
  public void destroyApp(boolean arg0) {
  }

  /**
   * Acts only on commands from the log form. Back returns to the canvas and restores full screen.
   * Clear first builds the form with its "清除" and "返回" commands if it does not exist, then deletes
   * all its items.
   */
  public void commandAction(Command c, Displayable d) {
	  Util.log(" commandAction     " + d);
	  if (d == logForm) {
			if (c == backCommand) {
				// 返回到游戏屏幕
				Display.getDisplay(this).setCurrent(gameCanvas);
				(gameCanvas).setFullScreenMode(true);
				return;
			}
			if (c == clearCommand) {
				if (logForm == null) {
					logForm = new Form("LOG", null);
					if (clearCommand == null) {
						clearCommand = new Command("清除", Command.OK, 0);
					}
					logForm.addCommand(clearCommand);
					if (backCommand == null) {
						backCommand = new Command("返回", Command.BACK, 0);
					}
					logForm.addCommand(backCommand);
					logForm.setCommandListener(this);
				}
				logForm.deleteAll();
			}
		}
		  
  }

}
