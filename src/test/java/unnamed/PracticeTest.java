package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import org.junit.After;
import org.junit.Test;

/** Practice: a popup for each step, three balls a side bowled with the CPU's fixed shots, and its own pause menu. */
public class PracticeTest
{
	private static final int DOWN = -2, FIRE = -5, SOFT_RIGHT = -7;

	/** Practice is started from the main menu's keys; the game loop is then held and the match screen stepped. */
	private static void start() throws Exception
	{
		Host.home();
		Host.choose(Game.mainMenu, 4);
		// Practice opens on a popup, which is waited for before the loop is held.
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameApp.state == GameApp.GAME && CricketGameScreen.showingPopup; } }, 10000);
		Application.paused = true;
		Host.frames(2);
	}

	private static boolean popup(final int id)
	{
		return CricketGameScreen.showingPopup && Host.shows(CricketGameScreen.popupBox, Localizer.getString(id), false);
	}

	/** Closes the popup shown, then steps until the next one shows (or the practice is over). */
	private static void close()
	{
		MatchTest.hold(FIRE, 1);
		// Capped at 600 frames; the practice ending also stops the wait.
		for (int i = 0; i < 600 && !CricketGameScreen.showingPopup && !CricketGameScreen.gameOver; i++)
		{
			MatchTest.step(1);
		}
	}

	/** Chooses an item of the practice pause menu: 'down' presses from the first one. */
	private static void pauseMenu(final int down)
	{
		MatchTest.hold(SOFT_RIGHT, 1);
		assertTrue(CricketGameScreen.paused);
		// Practice's pause menu has no quit.
		assertFalse(CricketGameScreen.quitBtn.visible);
		for (int i = 0; i < down; i++)
		{
			MatchTest.hold(DOWN, 1);
		}
		MatchTest.hold(FIRE, 1);
	}

	@After
	public void release()
	{
		Application.paused = false;
	}

	@Test
	public void practiceShowsItsStepsPlaysThreeFixedBallsASideReplaysAndLeaves() throws Exception
	{
		start();
		final SkiJump innings = MatchTest.innings();
		assertTrue(CricketGameScreen.practice);
		assertTrue(CricketGameScreen.background != null);
		// Phase 9 is the first popup. The guide's popups 260..264 are phases 10..14 (id - 250).
		assertEquals(9, innings.phase);
		assertTrue(popup(258));

		// the screen guide: score, wickets, shot meter, bowling meter, shot arrow; each popup waits for a key
		for (int id = 260; id <= 264; id++)
		{
			close();
			assertEquals(id - 250, innings.phase);
			assertTrue(popup(id));
		}

		// three balls batting, then three bowling; the CPU plays both sides with its fixed balls and shots
		final int[] pace = { 0, 65536, 32768 }, aim = { 57344, 16384, 32768 };
		boolean replayed = false;
		close();
		for (int ball = 0; ball < 6; ball++)
		{
			final boolean batting = ball < 3;
			assertEquals(batting ? 0 : 1, innings.playerRole);
			assertEquals(ball % 3 + 1, innings.ballCount);
			// Batting balls show popups 268..270 and bowling balls 265..267, by ball.
			assertTrue(popup((batting ? 268 : 265) + ball % 3));
			assertTrue(innings.cpuBatting && innings.cpuBowling);
			close();
			if (!batting)
			{
				// When the player bowls, popup 271 comes first.
				assertTrue(popup(271));
				close();
			}
			assertEquals(3, innings.phase);
			assertTrue(popup(batting ? 273 : 272));
			assertEquals(aim[ball % 3], innings.cpuBowlAimX);
			if (batting)
			{
				assertEquals(pace[ball], innings.bowlPower);
				close();
				assertEquals(4, innings.phase);
				assertTrue(popup(274));
			}
			// Closes popups until the ball is over (phase 0) or the practice ends.
			do
			{
				close();
			}
			while (innings.phase != 0 && !CricketGameScreen.gameOver);

			// after the third ball the pause menu's replay starts the practice again from its first step
			if (ball == 2 && !replayed)
			{
				// Item 1 is replay.
				pauseMenu(1);
				assertFalse(CricketGameScreen.paused);
				assertEquals(9, innings.phase);
				assertEquals(0, innings.ballCount);
				assertTrue(popup(258));
				// Six closes pass the first popup and the five guide popups.
				for (int step = 0; step < 6; step++)
				{
					close();
				}
				// -1, so the loop's increment restarts at ball 0; 'replayed' stops a second
				// replay.
				ball = -1;
				replayed = true;
			}
		}

		// the practice is over: after a moment the main menu shows
		assertTrue(CricketGameScreen.gameOver);
		for (int i = 0; i < 100 && GameApp.state == GameApp.GAME; i++)
		{
			MatchTest.step(1);
		}
		Application.paused = false;
		Host.shown(Game.mainMenu);

		// practice again; the pause menu's next item leads to the world map to play a match
		start();
		// Item 2 leads to the world map in mode 1; item 3, below, exits.
		pauseMenu(2);
		Application.paused = false;
		Host.shown(Game.worldScreen);
		assertEquals(1, Game.mode);

		// and its exit item leaves for the main menu
		start();
		pauseMenu(3);
		Application.paused = false;
		Host.shown(Game.mainMenu);
	}
}
