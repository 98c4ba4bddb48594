/*
 * Creates the game canvas and starts its loop thread in the constructor, so the loop is already
 * running before startApp makes the canvas current. commandAction reacts only to commands coming
 * from the log form. The back command returns to the canvas and reapplies full-screen mode. The
 * clear command builds the form with both commands and this listener if it does not exist yet,
 * then empties it.
 */
package engine.base;

import util.DebugUtil;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * <p>Title: MyMidlet</p>
 */

public class MyMidlet  extends MIDlet implements CommandListener {
  /**
   * 游戏画布
   */
  private GameCanvas gameCanvas;
  /**
   * LOG显示
   */
  private Form logForm;
  /**
   * LOG显示-返回命令
   */
  private Command backCommand;
  /**
   * LOG显示-清除命令
   */
  private Command clearCommand;

  /**
   * 构造函数
   */
  public MyMidlet() {
    Display.getDisplay(this);
    gameCanvas = new GameCanvas();
    // Until startApp shows the canvas, run still loops and repaints unless hideNotify has set
    // paused.
    new Thread(gameCanvas).start();
  }

  /**
   * 启动
   */
  public void startApp() {
    Display.getDisplay(this).setCurrent(gameCanvas);
  }

  /**
   * 暂停
   */
  public void pauseApp() {
  }

  /**
   * 删除
   * @param unconditional boolean
   */
  public void destroyApp(boolean unconditional) {
  }

  /**
   * 命令事件
   * @param c Command
   * @param d Displayable
   */
  public void commandAction(Command c, Displayable d) {
    DebugUtil.log(" commandAction     " + d);
    if (d == logForm) {
      if (c == backCommand) {
        Display.getDisplay(this).setCurrent(gameCanvas);
        // Full-screen mode is set again after switching back so the canvas covers the whole
        // screen.
        gameCanvas.setFullScreenMode(true);

      }
      else if(c == clearCommand)
      {
         if (logForm == null)
         {
            logForm = new Form("LOG", null);
            // Existing command objects are reused; each is created only if still null.
            logForm.addCommand(clearCommand == null ?
                               (clearCommand = new Command("清除", Command.OK,
                 0)) :
                               clearCommand);
            logForm.addCommand(backCommand == null ?
                               (backCommand = new Command("返回", Command.BACK, 0)) :
                               backCommand);
            logForm.setCommandListener(this);
         }
         // Removes every item from the form, keeping its commands.
         logForm.deleteAll();
      }
    }
  }
}
