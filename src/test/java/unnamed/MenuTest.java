package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import org.junit.Test;

/** The menu's jobs, used on the keys from the main menu. */
public class MenuTest
{
	private static final int MAIN_OPTIONS = 6, MAIN_SCORES = 5, MAIN_EXTRAS = 7;

	/** Moves the focus of the shown list down to 'index' and fires. */
	private static void choose(final MenuList list, final int index) throws Exception
	{
		for (int i = 0; i < 12 && list.focusIndex != index; i++)
		{
			Host.key(-2);
		}
		assertEquals(index, list.focusIndex);
		Host.key(-5);
		shown(null);
	}

	/** Waits until the menu has finished changing screens (and, if given, shows 'screen'). */
	private static void shown(final Actor screen) throws Exception
	{
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameScreen.state == 1 && (screen == null || GameScreen.activeScreen == screen); } }, 5000);
	}

	/** All the words of a box's text, in order. */
	private static String text(LayoutBox box)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < box.items.size(); i++)
		{
			b.append(((Label) box.items.elementAt(i)).text);
		}
		return b.toString();
	}

	@Test
	public void anItemOpensItsScreenAndTheRightSoftKeyGoesBack() throws Exception
	{
		Host.home();
		choose(Game.mainMenu, MAIN_OPTIONS);
		shown(Game.optionsMenu);
		Host.key(-7);
		shown(Game.mainMenu);
	}

	@Test
	public void optionsSetTheSoundAndTheLanguageAndKeepThem() throws Exception
	{
		Host.home();
		final boolean sound = SoundManager.enabled;
		choose(Game.mainMenu, MAIN_OPTIONS);
		choose(Game.optionsMenu, 2);
		assertTrue(SoundManager.enabled != sound);
		choose(Game.optionsMenu, 1);
		shown(Game.languageMenu);
		choose(Game.languageMenu, 2);
		assertEquals(1, Localizer.currentIndex);
		assertEquals("OPTIONEN", Localizer.getString(6));

		// both are in the records the program reads at its start
		java.io.DataInputStream locale = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameApp.openStore("locale").getRecord(1)));
		Localizer.readLocale(locale);
		assertEquals(1, Localizer.currentIndex);
		java.io.DataInputStream options = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameApp.openStore("options").getRecord(1)));
		GameApp.menu.load(options);
		assertTrue(SoundManager.enabled != sound);

		// back to English and the sound as it was, on the keys
		choose(Game.optionsMenu, 1);
		shown(Game.languageMenu);
		choose(Game.languageMenu, 1);
		choose(Game.optionsMenu, 2);
		assertEquals("OPTIONS", Localizer.getString(6));
		assertEquals(sound, SoundManager.enabled);
	}

	@Test
	public void aboutScrollsWithItsBar() throws Exception
	{
		Host.home();
		choose(Game.mainMenu, MAIN_EXTRAS);
		shown(MenuItems.itemList);
		choose(MenuItems.itemList, 3);
		shown(MenuItems.textBox);
		assertTrue(text(MenuItems.textBox.content).indexOf("ABOUT") >= 0);
		assertEquals(0, MenuItems.textBox.scrollBar.offset);
		Host.key(-2);
		assertTrue(MenuItems.textBox.content.scrollY < 0);
		assertTrue(MenuItems.textBox.scrollBar.offset > 0);
	}

	@Test
	public void rateAsksTheHostForThePageThenThanks() throws Exception
	{
		Host.home();
		choose(Game.mainMenu, MAIN_EXTRAS);
		shown(MenuItems.itemList);
		choose(MenuItems.itemList, 1);
		shown(MenuItems.mainMenu);
		assertEquals(Localizer.getString(32).replace('\n', ' ').replace(" ", ""), text(MenuItems.mainMenu).replace('\n', ' ').replace(" ", ""));
	}

	@Test
	public void highScoresShowTheTableBestFirst() throws Exception
	{
		Host.home();
		HighScoreEntry best = new HighScoreEntry(9000);
		best.name = "TOPPER";
		GameApp.hiScoreTable.submit(best);
		choose(Game.mainMenu, MAIN_SCORES);
		shown(Game.scoresDialog);
		String shown = text(Game.scoresDialog.content);
		assertTrue(shown, shown.indexOf("1. TOPPER 9000") >= 0);
		assertTrue(shown.indexOf("2. MARTY 525") > shown.indexOf("TOPPER"));
		assertFalse(shown.indexOf("JON") >= 0);
		GameApp.hiScoreTable.reset();
	}
}
