package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import org.junit.After;
import org.junit.Test;

/** A match against the CPU: batting, bowling, scoring, the meters, the innings, the pause menu and the score screen. */
public class MatchTest
{
	private static final int DOWN = -2, LEFT = -3, FIRE = -5, SOFT_RIGHT = -7;

	static SkiJump innings()
	{
		return CricketGameScreen.innings;
	}

	/** Runs the match screen's frames here, 40 ms each, as the game loop does (the loop itself is held). */
	static void step(final int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			// Every step gets the same frame time: 40 ms is (40 << 16) / 1000 = 2621 seconds in
			// 16.16, so runs repeat exactly.
			Application.frameMillis = Application.FRAME_MILLIS;
			Application.frameDelta = (Application.FRAME_MILLIS << 16) / 1000;
			GameApp.gameScreen.update();
		}
	}

	/** Steps until the innings is in 'phase' (a ball is a few hundred frames at most). */
	static void stepTo(final int phase)
	{
		// Capped at 600 frames, so a phase never reached fails the assert instead of looping
		// forever.
		for (int i = 0; i < 600 && innings().phase != phase; i++)
		{
			step(1);
		}
		assertEquals(phase, innings().phase);
	}

	/** A key held for some frames, sent to the match screen as the key queue sends it. */
	static void hold(final int key, final int frames)
	{
		GameApp.gameScreen.onKeyPressed(key);
		step(frames);
		GameApp.gameScreen.onKeyReleased(key);
	}

	/** A quick match at the first venue against the fourth opponent, past its intro and opening transition; the loop is held. */
	static void newMatch(final int seed) throws Exception
	{
		Host.home();
		// With the loop held, only step() moves the match, and the seeded random below gives the
		// same balls on every run.
		Application.paused = true;
		Host.frames(2);
		SkiJump.random.seed(seed);
		GameState.variant = 0;
		SkiJump.skillWeights = VersusScreen.opponentSkills[3];
		CricketGameScreen.loadSprites(Config.playerCharacter, VersusScreen.portraitIndices[3]);
		GameApp.gameScreen.setLevel(0);
		GameApp.gameScreen.onResume();
		CricketGameScreen.stage.focusIndex = 1;
		// At most four fires: one leaves the intro, one the opening transition, and the rest go on
		// until the innings reaches phase 3.
		for (int i = 0; i < 4 && (CricketGameScreen.levelStart || CricketGameScreen.transition.active || innings().phase < 3); i++)
		{
			hold(FIRE, 1);
		}
	}

	/** The CPU bowls its next ball straight at the middle stump (or wide of it), and the player moves the batter with the arrows. */
	static void bowled(final boolean wide)
	{
		stepTo(3);
		// Half pace and half height (32768 of 65536). Aim X 32768 is the middle stump and 0 is
		// wide.
		innings().bowlPower = 32768;
		innings().cpuBowlAimX = wide ? 0 : 32768;
		innings().cpuBowlAimY = 32768;
		hold(LEFT, 11);
		stepTo(4);
	}

	/** The player swings at the ball in flight: fire held for some frames; the ball then lands and the result is shown. */
	static void swing(final int frames)
	{
		hold(FIRE, frames);
		stepTo(7);
	}

	/** The ball is let go; it passes the batter and the result is shown. */
	static void leave()
	{
		stepTo(7);
	}

	/** Fire leads to the next ball. */
	static void next()
	{
		hold(FIRE, 1);
		// One frame more, so the next ball has begun before the caller steps on.
		step(1);
	}

	/** Fire leaves the match's result for the score screen; the game loop runs again. */
	static void toScoreScreen() throws Exception
	{
		hold(FIRE, 1);
		for (int i = 0; i < 100 && GameScreen.activeScreen != Game.scoreScreen; i++)
		{
			step(1);
		}
		// The loop must run again for Host.shown to see the score screen set up.
		Application.paused = false;
		Host.shown(Game.scoreScreen);
	}

	@After
	public void release()
	{
		// Frees the loop even when a test fails, so later tests that wait on frames can run.
		Application.paused = false;
	}

	@Test
	public void aMatchStartedFromTheMenusKeysReachesTheMatchScreenAndItsFirstBall() throws Exception
	{
		Host.home();
		Game.unlocked[0] = 3;
		Game.slotLimits[1] = 0;
		WorldMapScreen.selectedIndex = 0;
		Host.choose(Game.mainMenu, 2);
		Host.shown(Game.worldScreen);
		Host.key(FIRE);
		Host.shown(Game.battleScreen);
		// LEFT moves the choice back until it is no more than the unlocked count.
		while (VersusScreen.selected > Game.unlocked[0])
		{
			Host.key(LEFT);
		}
		Host.key(FIRE);
		Host.waitFor(new Host.Condition() { public boolean holds() { return GameApp.state == GameApp.GAME; } }, 10000);
		assertSame(GameApp.gameScreen, GameBase.currentScreen);
		assertTrue(CricketGameScreen.levelStart);
		// The venue's track is 5 plus its level.
		assertEquals(5 + CricketGameScreen.level, SoundManager.currentTrack);

		// a key leaves the venue's intro, another the opening transition; the CPU bowls the first ball at the player
		Host.key(FIRE);
		Host.waitFor(new Host.Condition() { public boolean holds() { return CricketGameScreen.transition.active; } }, 5000);
		Host.key(FIRE);
		Host.waitFor(new Host.Condition() { public boolean holds() { return innings().phase == 4; } }, 10000);
		// Role 0 is batting, and the first ball counts as 1.
		assertEquals(0, innings().playerRole);
		assertEquals(1, innings().ballCount);
		assertTrue(CricketGameScreen.isPlayable());
	}

	@Test
	public void theBatterAimsWithTheArrowsAndAHitScoresByItsDistance() throws Exception
	{
		newMatch(5);
		bowled(false);
		assertTrue("the left key moves the batter", innings().aimX < 8192);

		// a full swing: fire pressed as the ball comes, let go before it arrives; the ball flies far: four runs
		GameApp.gameScreen.onKeyPressed(FIRE);
		// Eight frames of fire fill the swing bar past 60000 of 65536.
		step(8);
		GameApp.gameScreen.onKeyReleased(FIRE);
		assertTrue(CricketGameScreen.leftPowerBar.getPower() > 60000);
		stepTo(5);
		assertTrue(innings().ballHit);
		stepTo(7);
		assertEquals(4, innings().runs);
		// A hit adds its runs plus targetPoints to the batting side.
		assertEquals(4 + innings().targetPoints, innings().totals[0]);
		assertEquals(1, ScoreScreen.fourCounts[0]);
		// A four adds 4 / 2 = 2 to the shot meter.
		assertEquals(2, innings().shotMeter);
		next();

		// a weak swing (let go at once) is told, and the ball stops short: no run, and the bowler's meter fills
		final int runs = innings().totals[0], meter = innings().bowlMeter;
		bowled(false);
		swing(1);
		assertEquals(0, innings().resultType);
		assertTrue(innings().swungEarly);
		assertTrue(Host.shows(CricketGameScreen.titleBox, Localizer.getString(232) + Localizer.getString(233), false));
		assertEquals(0, innings().runs);
		assertEquals(runs, innings().totals[0]);
		// A dot ball adds three to the bowler's meter.
		assertEquals(meter + 3, innings().bowlMeter);
	}

	@Test
	public void aBallLeftOnTheStumpsIsAWicketAWideAnExtraAndThreeWicketsEndTheInnings() throws Exception
	{
		newMatch(7);

		// a swing before the ball is bowled is mistimed, and is told
		stepTo(3);
		hold(FIRE, 1);
		assertTrue(innings().mistimedSwing);
		assertTrue(Host.shows(CricketGameScreen.titleBox, Localizer.getString(234) + Localizer.getString(235), false));

		// the ball passes the batter and hits the stumps: bowled
		bowled(false);
		leave();
		assertEquals(5, innings().resultType);
		assertEquals(1, innings().wickets);
		assertTrue(innings().missedBall);
		next();

		// wide of the stumps: a run to the batting side, an extra against the bowler, and the ball is bowled again
		bowled(true);
		leave();
		assertEquals(4, innings().resultType);
		assertEquals(1, innings().totals[0]);
		assertEquals(1, ScoreScreen.wideCounts[1]);
		assertEquals(1, innings().ballCount);
		next();

		// straight past the batter but drifting wide by the time it reaches the stumps: it misses them
		bowled(false);
		// Waits until the ball is past the start line but short of the takeoff line. A sideways
		// speed of 40 (16.16) then carries it off the stumps.
		while (innings().position[1] <= SkiJump.startPosition[1])
		{
			step(1);
		}
		assertTrue(innings().position[1] < SkiJump.takeoffLine[1]);
		innings().velocity[0] = 40 << 16;
		leave();
		assertEquals(4, innings().resultType);
		assertEquals(1, innings().wickets);
		next();

		bowled(false);
		leave();
		next();
		bowled(false);
		leave();
		assertEquals(3, innings().wickets);
		// Three wickets end the player's innings but not the match.
		assertEquals(3, ScoreScreen.wicketTotals[0]);
		assertEquals(3, ScoreScreen.ballCounts[0]);
		assertFalse(CricketGameScreen.gameOver);

		// all out: the sides change, the player bowls and the CPU bats
		next();
		assertEquals(1, innings().playerRole);
		assertEquals(1, innings().round);
		assertEquals(0, innings().wickets);
		assertTrue(innings().cpuBatting);

		// past the sixth ball with the player's runs still none, the CPU's shot is aimed as before
		innings().totals[0] = 0;
		innings().ballCount = 7;
		stepTo(2);
		hold(FIRE, 1);
		stepTo(4);
	}

	@Test
	public void theMetersFillToTenAndPowerUpTheNextBall() throws Exception
	{
		newMatch(11);

		// hits fill the shot meter (two for a four, all ten for the moving object); full, the next ball is a power shot:
		// its runs count double, then the meter empties
		while (innings().shotMeter < 10)
		{
			final int meter = innings().shotMeter;
			bowled(false);
			swing(8);
			// Meter 6 and a four give 8; passing the moving object fills it to 10.
			assertEquals(Math.min(10, meter + (innings().passedHoop ? 10 : innings().runs / 2)), innings().shotMeter);
			next();
		}
		assertTrue(innings().batterPowered);
		int runs = innings().totals[0];
		bowled(false);
		swing(8);
		// A power shot doubles a four to 8 runs.
		assertEquals(8, innings().runs);
		assertEquals(runs + 8 + innings().targetPoints, innings().totals[0]);
		assertEquals(0, innings().shotMeter);
		next();

		// the bowler's meter fills by one a ball and by three a dot ball; full, the next ball is a power ball, then it empties
		while (innings().bowlMeter < 10)
		{
			assertFalse(innings().bowlerPowered);
			bowled(false);
			swing(1);
			next();
		}
		assertTrue(innings().bowlerPowered);
		bowled(false);
		swing(8);
		assertEquals(0, innings().bowlMeter);
	}

	@Test
	public void thePlayerBowlsSetsPaceAndAimAndCatchesWithFire() throws Exception
	{
		newMatch(3);
		// One more wicket ends the player's innings, and the CPU faces a long chase.
		innings().totals[0] = 200;
		innings().wickets = 2;
		bowled(false);
		leave();
		next();
		assertEquals(1, innings().playerRole);

		int catches = 0;
		for (int ball = 0; ball < 25 && catches == 0 && !CricketGameScreen.gameOver; ball++)
		{
			// the pace bar runs until fire sets it; the arrows steer the aim while the bowler runs up (the CPU is kept in)
			innings().wickets = 0;
			stepTo(2);
			// A different wait each ball stops the pace bar at a different point.
			step(10 + ball);
			// 32768 is what bowled() left, so a different value shows the bar ran.
			assertTrue("the pace bar runs", innings().bowlPower != 32768);
			hold(FIRE, 1);
			assertEquals(3, innings().phase);
			final int pace = innings().bowlPower;
			step(10);
			assertEquals(pace, innings().bowlPower);
			final int aim = innings().bowlAimX;
			hold(LEFT, 10);
			assertTrue("the left key steers the aim", innings().bowlAimX > aim);
			stepTo(4);

			// the CPU bats; a ball in the air towards the bowler is caught with fire as it comes
			for (int i = 0; i < 300 && innings().phase < 7; i++)
			{
				step(1);
				if (innings().catchable && innings().isWithinReach())
				{
					hold(FIRE, 1);
				}
			}
			stepTo(7);
			if (innings().resultType == 1)
			{
				catches++;
				assertEquals(1, innings().catches);
				assertEquals(1, innings().wickets);
			}
			next();
		}
		// The loop stops at the first catch, so exactly one is expected.
		assertEquals(1, catches);
	}

	@Test
	public void theMatchEndsOnTheBallLimitOrTheChaseAndTheScoreScreenShowsItsTables() throws Exception
	{
		newMatch(13);

		// the player's innings: 25 balls, all hit
		for (int ball = 0; ball < 25; ball++)
		{
			assertEquals(0, innings().playerRole);
			bowled(false);
			swing(8);
			next();
		}
		assertEquals(1, innings().playerRole);
		final int target = innings().totals[0];

		// the CPU's innings ends when its runs pass the player's, or on its wickets or balls: then the match is over
		innings().totals[1] = target;
		stepTo(2);
		hold(FIRE, 1);
		stepTo(7);
		while (!CricketGameScreen.gameOver)
		{
			next();
			stepTo(2);
			hold(FIRE, 1);
			stepTo(7);
		}
		// A tie counts as a win here. Transition 1 is a win and 2 is a loss.
		final boolean won = innings().totals[0] >= innings().totals[1];
		assertEquals(won ? 1 : 2, CricketGameScreen.transition.type);
		assertTrue(CricketGameScreen.transition.active);
		toScoreScreen();
		assertEquals(target, ScoreScreen.runTotals[0]);
		assertEquals(innings().totals[1], ScoreScreen.runTotals[1]);
		assertEquals(25, ScoreScreen.ballCounts[0]);

		// the back key shows the other table; fire leaves for the main menu, and the player's runs enter the high scores where they rank
		for (int i = 0; i < GameApp.hiScoreTable.items.size(); i++)
		{
			((HighScoreEntry) GameApp.hiScoreTable.items.elementAt(i)).score = 0;
		}
		Host.key(SOFT_RIGHT);
		assertEquals(1, Game.scoreScreen.mode);
		Host.key(FIRE);
		Host.shown(Game.mainMenu);
		// Every entry was zeroed above, so the player's runs take the first row.
		assertTrue(GameApp.hiScoreTable.toScoreString().startsWith(target + "\n"));
		assertTrue(GameApp.hiScoreTable.toNameString().startsWith(Config.getCharacterName(Config.playerCharacter) + "\n"));
		GameApp.hiScoreTable.reset();
	}

	@Test
	public void theRightSoftKeyPausesResumeGoesOnAndQuitLosesTheMatch() throws Exception
	{
		newMatch(17);
		stepTo(3);
		step(10);
		final int time = innings().phaseTime;
		hold(SOFT_RIGHT, 1);
		assertTrue(CricketGameScreen.paused);
		// While paused, 100 frames move neither the phase nor its time.
		step(100);
		assertEquals(3, innings().phase);
		assertEquals(time, innings().phaseTime);

		// resume is the first item: the match goes on where it was
		hold(FIRE, 1);
		assertFalse(CricketGameScreen.paused);
		step(1);
		assertTrue(innings().phaseTime > time);

		// quit ends the match, lost even when ahead; in a tournament the loss story follows
		Game.mode = 1;
		Game.worldIndex = 0;
		WorldMapScreen.selectedIndex = 0;
		innings().totals[0] = 4;
		hold(SOFT_RIGHT, 1);
		// Quit is the second item of the pause menu.
		hold(DOWN, 1);
		hold(FIRE, 1);
		assertFalse(CricketGameScreen.paused);
		assertTrue(CricketGameScreen.gameOver);
		assertTrue(CricketGameScreen.transition.active);
		assertEquals(2, CricketGameScreen.transition.type);
		assertFalse(CricketGameScreen.isPlayable());
		toScoreScreen();
		// The summary starts with string 184 and then "+4".
		assertTrue(Host.shows(Game.scoreScreen.summaryBox, Localizer.getString(184) + "+4", false));
		Host.key(FIRE);
		assertEquals("28", TournamentTest.tell());
		Host.shown(Game.mainMenu);
	}
}
