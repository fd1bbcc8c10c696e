import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
	public CMIDlet()
	{
		instance = this;
	}

	public final void startApp()
	{
		if (currentScreen == null)
		{
			currentScreen = new GameState();
		}
		Display.getDisplay(instance).setCurrent(currentScreen);
	}

	public final void pauseApp()
	{
		// currentScreen is still null here if pause comes before startApp.
		if (currentScreen != null)
		{
			currentScreen.hideNotify();
		}
	}

	public final void destroyApp(boolean unconditional)
	{
		// Shutdown runs before the static references are cleared.
		GameState.shutdown();
		instance = null;
		currentScreen = null;
	}

	public static GameState currentScreen;

	public static CMIDlet instance;
}
