package unnamed;

import static org.junit.Assert.assertEquals;

import com.dorbeno.j2me.game.GameApp;

import org.microemu.app.Headless;

/** Test helper: starts the MIDlet once in MicroEmulator's headless host, in this JVM, and sends it keys. */
public final class Host
{
	private static boolean started = false;

	public static synchronized void start() throws Exception
	{
		if (!started)
		{
			// Set before the thread starts, so even a timed-out wait never starts a second
			// emulator.
			started = true;
			Thread host = new Thread(new Runnable()
			{
				public void run()
				{
					Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "cricket.jad", GameApp.class.getName()});
				}
			});
			// A daemon, so the emulator does not keep the JVM running after the tests.
			host.setDaemon(true);
			host.start();
			waitFor(new Condition() { public boolean holds() { return GameApp.initialized && GameScreen.activeScreen != null; } }, 30000);
		}
	}

	/** Brings the program back to the main menu, as the start leaves it. */
	public static void home() throws Exception
	{
		start();
		GameApp.showMenu();
		waitFor(new Condition() { public boolean holds() { return GameScreen.activeScreen == Game.mainMenu && GameScreen.state == 1; } }, 10000);
		// Two more frames, since a shown screen is set up a frame later.
		frames(2);
	}

	public interface Condition
	{
		boolean holds();
	}

	public static void waitFor(Condition condition, long millis) throws Exception
	{
		final long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				// An AssertionError, so a timeout fails the test instead of hanging it.
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Presses and releases a key as the host does, and lets the game loop take it. */
	public static void key(int keyCode) throws Exception
	{
		GameBase.canvas.keyPressed(keyCode);
		// Three frames after each edge, so the loop takes the press and the release on separate
		// frames.
		frames(3);
		GameBase.canvas.keyReleased(keyCode);
		frames(3);
	}

	/** Waits for n frames of the game loop. */
	public static void frames(int n) throws Exception
	{
		final int until = GameBase.frameCount + n;
		waitFor(new Condition() { public boolean holds() { return GameBase.frameCount >= until; } }, 10000);
	}

	/** Moves the focus of the shown list down to 'index' and fires. */
	public static void choose(final MenuList list, final int index) throws Exception
	{
		// At most 12 presses. If the index is never reached, the assert below fails.
		for (int i = 0; i < 12 && list.focusIndex != index; i++)
		{
			Host.key(-2);
		}
		assertEquals(index, list.focusIndex);
		Host.key(-5);
	}

	/** Waits until the menu shows 'screen' (set up: a frame later) and takes keys. */
	public static void shown(final Actor screen) throws Exception
	{
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameApp.state == GameApp.MENU && GameScreen.state == 1 && GameScreen.activeScreen == screen; } }, 10000);
		Host.frames(2);
	}

	/** Whether a box's text (its words, spaces and line breaks aside) starts with 'start' or, if 'anywhere', holds it. */
	public static boolean shows(LayoutBox box, String start, boolean anywhere)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < box.items.size(); i++)
		{
			// Every item must be a Label, or the cast fails.
			b.append(((Label) box.items.elementAt(i)).text);
		}
		// Line breaks become spaces, then all spaces go: "A B\nC" becomes "ABC".
		final String words = b.toString().replace('\n', ' ').replace(" ", "");
		start = start.replace('\n', ' ').replace(" ", "");
		return anywhere ? words.indexOf(start) >= 0 : words.startsWith(start);
	}
}
