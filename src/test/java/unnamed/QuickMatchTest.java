package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import org.junit.Test;

/** A quick match is set up on the keys: a venue on the world map, then an opponent; locked ones are refused. */
public class QuickMatchTest
{
	/**
	 * Position of the quick match entry in the main menu, as Host.choose takes it.
	 */
	private static final int MAIN_QUICK = 2;

	@Test
	public void aVenueAndAnOpponentArePickedOnTheKeysAndTheMatchStartsThere() throws Exception
	{
		Host.home();
		// With slotLimits[1] at 1, the map below finds venue 1 open and venue 3 locked;
		// unlocked[0] at 3 leaves opponents up to 3 open.
		Game.slotLimits[1] = 1;
		Game.unlocked[0] = 3;
		WorldMapScreen.selectedIndex = 0;
		Host.choose(Game.mainMenu, MAIN_QUICK);
		Host.shown(Game.worldScreen);
		assertEquals(0, Game.mode);

		// the map placed away from the screen's left edge: the cross-hair follows it to the selected venue
		Host.frames(60);
		// Read after 60 frames, once the cross-hair has settled on the venue.
		final int crossX = Game.worldScreen.smoothX;
		Game.worldScreen.mapSprite.bounds.x += 12;
		Host.frames(20);
		// One pixel of slack for rounding in the smoothed movement.
		assertTrue(Math.abs(Game.worldScreen.smoothX - (crossX + 12)) <= 1);
		// Put back so the key steps below see the map where it was.
		Game.worldScreen.mapSprite.bounds.x -= 12;

		// left from the first venue wraps to the last, which is locked: it is shown so and fire is refused
		Host.key(-3);
		assertEquals(3, WorldMapScreen.getVenue());
		assertTrue(Host.shows(WorldMapScreen.infoText, Localizer.getString(139), false));
		Host.key(-5);
		Host.frames(10);
		assertSame(Game.worldScreen, GameScreen.activeScreen);

		// right twice: the second venue, open, is confirmed and the opponent screen follows
		Host.key(-4);
		Host.key(-4);
		assertEquals(1, WorldMapScreen.getVenue());
		assertEquals(WorldMapScreen.getVenueName(1), Game.worldScreen.levelLabel.text);
		assertTrue(Host.shows(WorldMapScreen.infoText, WorldMapScreen.getVenueDescription(1, 0), false));
		Host.key(-5);
		Host.shown(Game.battleScreen);

		// left until an opponent past the open ones: locked, empty bars, and fire is refused
		for (int i = 0; i < 13 && VersusScreen.selected <= Game.unlocked[0]; i++)
		{
			Host.key(-3);
		}
		assertTrue(VersusScreen.selected > Game.unlocked[0]);
		// A zero sum means every bar is empty.
		assertEquals(0, Game.battleScreen.getAttack() + Game.battleScreen.getSpeed() + Game.battleScreen.getPower() + Game.battleScreen.getAccuracy());
		Host.key(-7);
		assertTrue(Host.shows(Game.battleScreen.dialog.content, "OPPONENT IS LOCKED", true));
		// The second press closes the dialog before fire is tried.
		Host.key(-7);
		Host.key(-5);
		Host.frames(10);
		assertSame(Game.battleScreen, GameScreen.activeScreen);

		// one more left: the last open opponent; fire starts the match at the chosen venue against it
		Host.key(-3);
		final int opponent = VersusScreen.selected;
		assertEquals(Game.unlocked[0], opponent);
		assertTrue(Game.battleScreen.getAttack() > 0);
		Host.key(-5);
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameApp.state == GameApp.GAME; } }, 10000);
		assertEquals(1, CricketGameScreen.level);
		assertSame(VersusScreen.opponentSkills[opponent], SkiJump.skillWeights);
		assertEquals(opponent, Progress.stage);
		assertTrue(!GameState.inTournament);
		GameApp.showMenu();
	}

	@Test
	public void theOpponentListWrapsSkipsThePlayersOwnCharacterAndEndsWithTheNextLockedOne() throws Exception
	{
		Host.home();
		Game.mode = 0;
		Game.unlocked[0] = 3;
		final VersusScreen screen = Game.battleScreen;

		// left from the first opponent: the player's own character is skipped and the list wraps to its end,
		// the opponent after the last open one
		VersusScreen.selected = 1;
		// Index 0 holds the player's own character, so asking for it from 1 moves on past it and
		// wraps.
		screen.selectOpponent(0);
		assertEquals(Game.unlocked[0] + 1, VersusScreen.selected);
		assertTrue(Host.shows(screen.dialog.content, "OPPONENT IS LOCKED", true));

		// right from the end wraps to the start, again past the player's own character
		screen.selectOpponent(VersusScreen.selected + 1);
		assertEquals(1, VersusScreen.selected);
		assertTrue(VersusScreen.portraitIndices[0] == Config.playerCharacter);

		// with every opponent open, the list ends at the last one
		Game.unlocked[0] = 11;
		screen.selectOpponent(0);
		assertEquals(11, VersusScreen.selected);
		// Restored for the tests that follow.
		Game.unlocked[0] = 3;
	}
}
