/*
 * Entry point that stores itself statically and shows a new Game screen when constructed; its
 * lifecycle callbacks are empty.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	/**
	 * Stays null until the constructor runs.
	 */
	public static MainMidlet instance = null;

	public MainMidlet()
	{
		instance = this;
		Display.getDisplay(this).setCurrent(new Game());
	}

	public void startApp(){}

	public void pauseApp(){}

	public void destroyApp(boolean unconditional){}
}
