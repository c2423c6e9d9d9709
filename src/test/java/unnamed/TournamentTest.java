package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;

import org.junit.Test;

/** The tournament: the worlds' venues in order, the stories between matches, the unlocks and the venue bests. */
public class TournamentTest
{
	private static final int MAIN_TOURNAMENT = 3;

	/** Fires through the story screen's pages until it is left; returns the story modes told, in order. */
	static String tell() throws Exception
	{
		final StringBuffer modes = new StringBuffer();
		Host.shown(Game.storyScreen);
		// Thirty seconds at most, so a story that never ends does not hang the test.
		final long end = System.currentTimeMillis() + 30000;
		while (GameScreen.activeScreen == Game.storyScreen && GameApp.state == GameApp.MENU && System.currentTimeMillis() < end)
		{
			// A mode is added only when it differs from the last one, so "60" is mode 6 followed
			// by mode 0.
			if (modes.length() == 0 || modes.charAt(modes.length() - 1) != (char) ('0' + DialogScreen.mode))
			{
				modes.append(DialogScreen.mode);
			}
			// Fire is pressed only when the page is done or the screen is in state 2; on other
			// frames the text goes on.
			if (Game.storyScreen.isDone() || Game.storyScreen.state == 2)
			{
				Host.key(-5);
			}
			Host.frames(1);
		}
		return modes.toString();
	}

	/** The first slot of the current world from 'slot' on whose opponent is not the player's own character. */
	private static int playedSlotFrom(int slot)
	{
		// There is no upper bound, so the world must have a later slot that is not locked.
		while (Game.getSlotStatus(slot) == Config.lockedValue)
		{
			slot++;
		}
		return slot;
	}

	/** The match's last ball has been played with these runs (as SkiJump.endInnings leaves the scores). */
	private static void scores(final int runs, final int cpuRuns)
	{
		ScoreScreen.runTotals[0] = runs;
		ScoreScreen.runTotals[1] = cpuRuns;
		// One ball each and no forfeit, so the result rests on the runs alone.
		ScoreScreen.ballCounts[0] = ScoreScreen.ballCounts[1] = 1;
		SkiJump.forfeited = false;
	}

	/** The match shown ends after its intro with these runs; the score screen follows. */
	static void endMatch(final int runs, final int cpuRuns) throws Exception
	{
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameApp.state == GameApp.GAME; } }, 10000);
		Host.key(-5);
		// The scores are set only after levelStart is cleared, once the intro is over.
		Host.waitFor(new Host.Condition() { public boolean holds() { return !CricketGameScreen.levelStart; } }, 10000);
		scores(runs, cpuRuns);
		CricketGameScreen.onMatchOver();
		Host.shown(Game.scoreScreen);
	}

	/** The score screen of a tournament match that ended with these runs is shown (as SkiJump.showResult does) and left. */
	private static void leaveScores(final int runs, final int cpuRuns) throws Exception
	{
		scores(runs, cpuRuns);
		GameApp.menu.switchScreen(GameState.nextScreen);
		Host.shown(Game.scoreScreen);
		Host.key(-5);
	}

	@Test
	public void aTournamentStartsFromTheMenuTellsItsStoriesAndAWonMatchLeadsToTheNextVenue() throws Exception
	{
		Host.home();
		// Limits and bests are cleared, so the tournament starts at the first world with no venue
		// opened.
		Game.slotLimits[0] = 0;
		Game.slotLimits[1] = 0;
		Game.unlocked[0] = 3;
		GameApp.hiScores.reset();
		Host.choose(Game.mainMenu, MAIN_TOURNAMENT);
		Host.shown(Game.battleScreen);

		// the first world's first slot whose opponent is not the player: its venue, its fixed opponent, and its
		// venue opened for quick matches with the unlock music
		final int slot = playedSlotFrom(0);
		assertEquals(0, Game.worldIndex);
		assertEquals(slot, WorldMapScreen.selectedIndex);
		assertEquals(WorldMapScreen.slotOrder[0][slot], CricketGameScreen.level);
		assertEquals(Game.getTitle(0), Game.battleScreen.titleLabel.text);
		// The tournament's venue is opened for quick matches by raising slotLimits[1] to its
		// level.
		assertEquals(WorldMapScreen.slotOrder[0][slot], Game.slotLimits[1]);
		assertEquals(3, Game.musicTrack);
		// Right does not change the opponent, because a tournament slot has a fixed one.
		Host.key(-4);
		assertEquals(slot, VersusScreen.selected);

		// the cup's welcome and the talk before the match, then the match; won with a venue best: the player speaks
		// over the personal best music
		Host.key(-5);
		assertEquals("60", tell());
		assertTrue(GameState.inTournament);
		endMatch(40, 10);
		Host.key(-5);
		// Track 4 is the personal best music, as track 3 was the unlock music.
		assertEquals(4, Game.musicTrack);
		assertEquals("1", tell());
		assertEquals(40, GameApp.hiScores.getBest(slot));
		assertFalse(GameState.inTournament);

		// the world map chooses the next slot, the second match
		Host.shown(Game.battleScreen);
		assertEquals(playedSlotFrom(slot + 1), WorldMapScreen.selectedIndex);
		assertEquals(Game.getTitle(1), Game.battleScreen.titleLabel.text);
		GameApp.showMenu();

		// a blank line of a story is typed as an empty line, and the story goes on to its end
		final DialogScreen story = Game.storyScreen;
		story.showText(story.wrapText("ONE\n\nTWO"), 0, Config.playerCharacter, 0);
		// Wipe and box growth are skipped, so the updates below only type the lines.
		story.wipeOffset = story.wipeLimit;
		story.boxHeight = story.maxBoxHeight;
		for (int i = 0; i < 20 && !story.isDone(); i++)
		{
			story.update();
		}
		assertTrue(story.isDone());
		assertEquals("", story.shownLines[1]);
		assertEquals("TWO", story.shownLines[2]);
	}

	@Test
	public void aLossEndsTheTournamentAWonCupOpensTheNextWorldAndTheLastOneEndsIt() throws Exception
	{
		Host.home();
		Game.mode = 1;
		Game.worldIndex = 1;
		Game.slotLimits[0] = 1;
		Game.unlocked[0] = 3;
		GameApp.hiScores.reset();

		// lost: the opponent speaks, then the player, out of the cup; no venue best; the tournament is over
		WorldMapScreen.selectedIndex = playedSlotFrom(0);
		// World 1's bests are at index 4 plus the slot.
		final int best = GameApp.hiScores.getBest(4 + playedSlotFrom(0));
		leaveScores(5, 20);
		assertEquals("28", tell());
		Host.shown(Game.mainMenu);
		assertEquals(best, GameApp.hiScores.getBest(4 + playedSlotFrom(0)));

		// the next tournament plays that cup again from its first match, whose opponent is now open in quick matches
		Host.choose(Game.mainMenu, MAIN_TOURNAMENT);
		Host.shown(Game.battleScreen);
		assertEquals(1, Game.worldIndex);
		assertEquals(playedSlotFrom(0), WorldMapScreen.selectedIndex);
		// The lost match's opponent is opened: unlocked[0] becomes 4 plus the slot.
		assertEquals(4 + playedSlotFrom(0), Game.unlocked[0]);

		// the cup's last match won: the player has won the cup, the map shows it, and the next world begins
		WorldMapScreen.selectedIndex = playedSlotFrom(2);
		leaveScores(30, 20);
		assertEquals("7", tell());
		Host.shown(Game.battleScreen);
		assertEquals(2, Game.worldIndex);
		assertEquals(2, Game.slotLimits[0]);
		assertEquals(playedSlotFrom(0), WorldMapScreen.selectedIndex);

		// the last world's last match won: the tournament is over and the next one starts from the first world
		WorldMapScreen.selectedIndex = 3;
		leaveScores(30, 20);
		assertEquals("7", tell());
		Host.shown(Game.mainMenu);
		// Back at 0, so the next tournament starts from the first world.
		assertEquals(0, Game.slotLimits[0]);
	}
}
