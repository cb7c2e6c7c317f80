import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point; the constructor builds the game canvas and name form, then shows the canvas, so the
 * lifecycle callbacks stay empty.
 */
public class GMidlet extends MIDlet {

  public static GMidlet instance = null;
  public static int mode = 0;
  public static Canvas canvas;
  public static NameEditForm nameForm;

  public void startApp() {}
  public void pauseApp() {}
  public void destroyApp(boolean unconditional) {}

  public GMidlet() {
    super();
    instance = this;
    // Game is built before NameEditForm because the form reads Game.softKeyLabels and
    // Game.tileImages while constructing.
    canvas = new Game();
    nameForm = new NameEditForm();
    Display.getDisplay(this).setCurrent(canvas);
  }
}
