package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import org.junit.Test;

/** The records the program keeps between runs, and the MIDlet's pause and resume. */
public class RecordsTest
{
	@Test
	public void highScoresAndVenueBestsAreReadBackFromTheRecords() throws Exception
	{
		Host.home();
		HighScoreEntry entry = new HighScoreEntry(777);
		entry.name = "KEPT";
		// 777 must rank first, because the check below reads the top name from the start of the
		// name string.
		assertEquals(1, GameApp.hiScoreTable.rankOf(entry));
		GameApp.hiScoreTable.submit(entry);
		assertTrue(GameApp.hiScores.isNewBest(5, 99));
		GameApp.hiScores.setBest(5, 99, 2);

		// what a new start has in memory, then the records
		GameApp.hiScoreTable.reset();
		GameApp.hiScores.reset();
		GameApp.loadRecords();
		assertEquals("KEPT\n", GameApp.hiScoreTable.toNameString().substring(0, 5));
		assertEquals(99, GameApp.hiScores.getBest(5));
		// A score equal to the kept best is not a new best.
		assertFalse(GameApp.hiScores.isNewBest(5, 99));

		// Emptied and saved so later tests and runs start from empty records.
		GameApp.hiScoreTable.reset();
		GameApp.hiScores.reset();
		GameApp.saveRecords();
	}

	@Test
	public void pauseStopsTheMusicAndResumeOffersTheOverlayThenPlaysItAgain() throws Exception
	{
		Host.home();
		SoundManager.playTrack(0, Game.musicTrack, true, 0);
		final int track = SoundManager.currentTrack;
		assertTrue(track >= 0);

		((GameApp) Application.instance).pauseApp();
		assertTrue(Application.paused);
		// -1 means no track is playing.
		assertEquals(-1, SoundManager.currentTrack);

		((GameApp) Application.instance).startApp();
		assertFalse(Application.paused);
		assertTrue(GameBase.pauseShown);
		Host.key(-5);
		assertTrue("only 5 closes the overlay", GameBase.pauseShown);
		// 53 is the key code of the 5 key.
		Host.key(53);
		assertFalse(GameBase.pauseShown);
		Host.frames(2);
		assertEquals(track, SoundManager.currentTrack);

		// a match kept in the records and then quit is not read back from them by a pause and resume
		MatchTest.newMatch(19);
		Game.mode = 0;
		MatchTest.stepTo(3);
		GameApp.saveRecords();
		MatchTest.hold(-7, 1);
		MatchTest.hold(-2, 1);
		MatchTest.hold(-5, 1);
		assertFalse(CricketGameScreen.isPlayable());
		Application.paused = false;
		((GameApp) Application.instance).pauseApp();
		((GameApp) Application.instance).startApp();
		assertFalse(CricketGameScreen.isPlayable());
		Host.key(53);
		GameApp.showMenu();
	}

	@Test
	public void aMatchLeftInTheMiddleIsSavedAndGoesOnWithTheSameState() throws Exception
	{
		MatchTest.newMatch(7);
		GameState.inTournament = true;
		Game.slotLimits[0] = 1;
		WorldMapScreen.selectedIndex = 0;
		GameApp.hiScores.reset();
		MatchTest.bowled(false);
		MatchTest.swing(12);
		MatchTest.next();
		final SkiJump innings = CricketGameScreen.innings;
		final int[] state = {innings.totals[0], innings.totals[1], innings.wickets, innings.ballCount, innings.playerRole, VersusScreen.selected};
		assertTrue(state[0] + state[1] > 0);
		GameApp.saveRecords();

		// what a new start has in memory, then the record
		innings.totals[0] = innings.totals[1] = innings.wickets = innings.ballCount = -1;
		VersusScreen.selected = 0;
		Game.mode = 0;
		Game.worldIndex = 0;
		// Read straight from record 1 of the "game" store, without going through loadRecords.
		GameApp.gameScreen.load(new java.io.DataInputStream(new java.io.ByteArrayInputStream(GameApp.openStore("game").getRecord(1))));
		final int[] loaded = {innings.totals[0], innings.totals[1], innings.wickets, innings.ballCount, innings.playerRole, VersusScreen.selected};
		org.junit.Assert.assertArrayEquals(state, loaded);

		Application.paused = false;
		Host.home();
		assertTrue("the menu offers to continue it", Game.continueItem.visible);

		// continued and won, it is a match of the tournament's second world: its best is kept and the tournament goes on
		Host.choose(Game.mainMenu, 1);
		TournamentTest.endMatch(40, 10);
		Host.key(-5);
		assertEquals("1", TournamentTest.tell());
		Host.shown(Game.battleScreen);
		assertEquals(1, Game.worldIndex);
		// Venue bests are kept four to a world by slot, so world 1, slot 0 is index 4.
		assertEquals(40, GameApp.hiScores.getBest(4));
		Game.slotLimits[0] = 0;
		GameApp.hiScores.reset();
		GameApp.showMenu();
	}
}
