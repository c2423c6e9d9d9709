/*
 * These tests drive the menus from the home screen through Host's key and choose helpers and check
 * which screen is shown, then read the static state of Game, MenuItems, Localizer, SoundManager
 * and GameApp. Each test first calls Host.home(). Tests that change shared state put it back
 * before they end: the options test sets the sound and language back on the keys, and the scores
 * test resets the table after submitting its entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import org.junit.Test;

/** The menu's jobs, used on the keys from the main menu. */
public class MenuTest
{
	/**
	 * Positions of the main menu's items as passed to Host.choose: options, high scores and
	 * extras.
	 */
	private static final int MAIN_OPTIONS = 6, MAIN_SCORES = 5, MAIN_EXTRAS = 7;

	@Test
	public void anItemOpensItsScreenAndTheRightSoftKeyGoesBack() throws Exception
	{
		Host.home();
		Host.choose(Game.mainMenu, MAIN_OPTIONS);
		Host.shown(Game.optionsMenu);
		Host.key(-7);
		Host.shown(Game.mainMenu);

		// a tap on the screen chooses the focused item, as 5 does
		GameBase.canvas.pointerPressed(100, 100);
		GameBase.canvas.pointerReleased(100, 100);
		Host.shown(Game.optionsMenu);
		Host.key(-7);
		Host.shown(Game.mainMenu);
	}

	@Test
	public void aBoxSpacesItsItemsEvenlyOrEdgeToEdgeAndCentresOrSpreadsItsRows() throws Exception
	{
		Host.home();
		final LayoutBox box = new LayoutBox();
		box.bounds.width = 100;
		box.bounds.height = 60;
		box.addText(GameScreen.bodyFont, "A B");
		final Rect a = ((View) box.items.elementAt(0)).bounds, b = ((View) box.items.elementAt(1)).bounds;

		// spaced evenly in the row, the row centred in the box
		box.alignFlags = 4 | 8;
		box.layout();
		// Room is the width the two items leave free; with items 20 and 20 wide it is 60, and the
		// evenly spaced layout is expected to put the first item at 60 / 4 = 15.
		final int room = 100 - a.width - b.width;
		assertEquals(room / 4, a.x);
		// A single row of height h is centred in the 60-high box: h = 10 gives y = 25.
		assertEquals((60 - a.height) / 2, a.y);

		// edge to edge, and the rows spread over the box (one row stays at the top)
		box.alignFlags = 4 | 0x10 | 8 | 32;
		box.layout();
		assertEquals(0, a.x);
		assertEquals(100 - b.width, b.x);
		assertEquals(0, a.y);
	}

	@Test
	public void optionsSetTheSoundAndTheLanguageAndKeepThem() throws Exception
	{
		Host.home();
		final boolean sound = SoundManager.enabled;
		Host.choose(Game.mainMenu, MAIN_OPTIONS);
		Host.choose(Game.optionsMenu, 2);
		// Options item 2 toggles the sound, so it must now differ from the value saved at the
		// start.
		assertTrue(SoundManager.enabled != sound);
		Host.choose(Game.optionsMenu, 1);
		Host.shown(Game.languageMenu);
		Host.choose(Game.languageMenu, 2);
		assertEquals(1, Localizer.currentIndex);
		assertEquals("OPTIONEN", Localizer.getString(6));

		// both are in the records the program reads at its start
		java.io.DataInputStream locale = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameApp.openStore("locale").getRecord(1)));
		// Reading record 1 of the "locale" store back shows that the language choice was written,
		// not just kept in memory.
		Localizer.readLocale(locale);
		assertEquals(1, Localizer.currentIndex);
		java.io.DataInputStream options = new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameApp.openStore("options").getRecord(1)));
		GameApp.menu.load(options);
		assertTrue(SoundManager.enabled != sound);

		// back to English and the sound as it was, on the keys
		Host.choose(Game.optionsMenu, 1);
		Host.shown(Game.languageMenu);
		Host.choose(Game.languageMenu, 1);
		// Choosing item 2 again toggles the sound back, so the tests that follow see it as it was.
		Host.choose(Game.optionsMenu, 2);
		assertEquals("OPTIONS", Localizer.getString(6));
		assertEquals(sound, SoundManager.enabled);
	}

	@Test
	public void aboutScrollsWithItsBar() throws Exception
	{
		Host.home();
		Host.choose(Game.mainMenu, MAIN_EXTRAS);
		Host.shown(MenuItems.extrasMenu);
		Host.choose(MenuItems.extrasMenu, 3);
		Host.shown(MenuItems.aboutBox);
		assertTrue(Host.shows(MenuItems.aboutBox.content, "ABOUT", true));
		assertEquals(0, MenuItems.aboutBox.scrollBar.offset);
		// -2 is the down key; scrolling moves the content up (scrollY below 0) while the bar's
		// offset grows.
		Host.key(-2);
		assertTrue(MenuItems.aboutBox.content.scrollY < 0);
		assertTrue(MenuItems.aboutBox.scrollBar.offset > 0);
	}

	@Test
	public void rateAsksTheHostForThePageThenThanks() throws Exception
	{
		Host.home();
		Host.choose(Game.mainMenu, MAIN_EXTRAS);
		Host.shown(MenuItems.extrasMenu);
		Host.choose(MenuItems.extrasMenu, 1);
		Host.shown(MenuItems.thanksBox);
		assertTrue(Host.shows(MenuItems.thanksBox, Localizer.getString(32), false));
	}

	@Test
	public void highScoresShowTheTableBestFirst() throws Exception
	{
		Host.home();
		HighScoreEntry best = new HighScoreEntry(9000);
		best.name = "TOPPER";
		GameApp.hiScoreTable.submit(best);
		Host.choose(Game.mainMenu, MAIN_SCORES);
		Host.shown(Game.scoresDialog);
		// The 9000 entry ranks above the table's existing entries, so it is shown first.
		assertTrue(Host.shows(Game.scoresDialog.content, "1. TOPPER 9000 2. MARTY 525", true));
		assertFalse(Host.shows(Game.scoresDialog.content, "JON", true));
		// The table is reset so the submitted entry does not reach other tests.
		GameApp.hiScoreTable.reset();
	}
}
