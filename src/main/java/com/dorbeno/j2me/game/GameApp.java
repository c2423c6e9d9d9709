/*
 * Starts the cricket game, switches it between its logo, menu and match states, and keeps its
 * settings, scores and match in record stores. The constructor reads the saved locale and shows
 * the logo. initialize then sets up scores, sounds, options, the menu and the game screen, and
 * loads saved records. setState leaves the current state before entering the next, and update runs
 * the current one each tick. Pausing and destroying save the "locale", "game", "hiscore",
 * "hiscore2" and "options" stores. Each store holds one record, and startApp reads them back after
 * a pause.
 */
package com.dorbeno.j2me.game;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.FixedMath;
import unnamed.CricketGameScreen;
import unnamed.Actor;
import unnamed.KeyState;
import unnamed.Localizer;
import unnamed.Game;
import unnamed.LevelProgress;
import unnamed.GameBase;
import unnamed.HighScores;
import unnamed.SoundManager;
import unnamed.VersusScreen;

public class GameApp extends Application
{
	/**
	 * Shared static references used by the static state and record methods below; gameScreen stays
	 * null if its constructor throws in initialize.
	 */
	public static CricketGameScreen gameScreen = null;
	public static Game menu = null;
	/**
	 * hiScores is kept in the "hiscore" store and hiScoreTable in "hiscore2".
	 */
	public static LevelProgress hiScores = null;
	public static HighScores hiScoreTable = null;

	/**
	 * State values read by setState and update; a value outside these three does nothing in either
	 * switch.
	 */
	public static final int START = 0;
	public static final int MENU = 1;
	public static final int GAME = 2;

	public static int state = 0;
	/**
	 * Track index saved by pauseGame and used once by onResume; -1 means there is nothing to
	 * restart.
	 */
	private static int resumeMusic = -1;

	// music
	public static final String[] musicFiles = new String[] {
		"/music.mid",
		"/congrats.mid",
		"/worldmap.mid",
		"/unlock.mid",
		"/personalbest.mid",
		"/level_0.mid",
		"/level_1.mid",
		"/level_2.mid",
		"/level_3.mid",
	};

	// sound
	public static final String[] soundFiles = new String[] {
		"/hitball_8khz2.amr",
		"/wickethit_2_8khz.amr",
		"/ouch_8khz.amr",
		"/ouch2_8khz.amr",
		"/bonusping_8khz.amr",
		"/superbarfull_8khz.amr",
		"/ooh_8khz.amr",
		"/claps_8khz.amr",
		"/howzat_8khz.amr",
	};

	/**
	 * Passing true creates the store if it is absent. Failure returns null instead of throwing, so
	 * every caller checks for null.
	 */
	public static final synchronized RecordStore openStore(final String name)
	{
		try
		{
			return RecordStore.openRecordStore(name, true);
		}
		catch (RecordStoreException e)
		{
			return null;
		}
	}

	/**
	 * A missing store is ignored, so saveRecords can delete before its first save.
	 */
	public static final synchronized void deleteStore(final String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreNotFoundException rsnfe)
		{
			// do nothing
		}
		catch (RecordStoreException rse)
		{
			// do nothing
		}
	}

	public GameApp()
	{
		RecordStore rs = null;
		ByteArrayInputStream wis = null;
		DataInputStream wdis = null;
		// Any failure here, such as a newly created empty store with no record 1, is swallowed and
		// the current locale is kept.
		try
		{
			if ((rs = openStore("locale")) != null)
			{
				try
				{
					wis = new ByteArrayInputStream(rs.getRecord(1));
					wdis = new DataInputStream(wis);
					Localizer.readLocale(wdis);
				}
				catch (Exception e)
				{
					rs.closeRecordStore();
				}
				finally
				{
					try
					{
						wis.close();
						wdis.close();
					}
					catch (Exception e)
					{
					}
				}
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}

		Localizer.loadStrings("/ml.bin");

		// init logo
		menu = new Game();
		menu.backgroundColor = 0xffffff;
		GameBase.setScreen(menu);
		menu.setBackground("/plr1logo.png");
		// Marks when the logo appeared, for waitMinimumTime.
		startTime = System.currentTimeMillis();
		// init FixedMath
		FixedMath.init();
		GameBase.setScale(176, 220);
		launch();
	}

	public static long startTime;

	/**
	 * Makes at least 2500 ms pass since startTime, then restarts the clock from now. Called 1000
	 * ms after startTime it sleeps 1500 ms; called at 3000 ms it returns at once.
	 */
	public static final void waitMinimumTime()
	{
		final long delta = 2500 - (System.currentTimeMillis() - startTime);
		if (delta > 0)
		{
			try
			{
				Thread.sleep(delta);
			}
			catch (Exception e)
			{
			}
		}
		startTime = System.currentTimeMillis();
	}

	public static int initError = 0;

	/**
	 * Only the first error is kept; later calls are ignored once initError is nonzero. initialize
	 * uses 1 for a menu failure, 2 for sound setup and 3 for the game screen, and any other theme
	 * gives 0xff7f7f.
	 */
	public static final void setInitError(final int theme)
	{
		if (initError == 0)
		{
			initError = theme;
			int rgb = 0xff7f7f;
			switch (theme)
			{
				case 1:
					rgb = 0xff0000;
					break;
				case 2:
					rgb = 0xff00ff;
					break;
				case 3:
					rgb = 0xffff00;
					break;
			}
			menu.backgroundColor = rgb;
		}
	}

	public final void initialize()
	{
		// Scores start from reset values, and loadRecords at the end of initialize replaces them
		// with saved data where it can be read.
		hiScores = new LevelProgress();
		hiScores.reset();

		hiScoreTable = new HighScores();
		hiScoreTable.reset();

		// init sounds
		try
		{
			SoundManager.setTracks(0, musicFiles);
			SoundManager.setTracks(1, soundFiles);
			advanceLoading();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setInitError(2);
		}

		// load options
		RecordStore rs = null;
		ByteArrayInputStream wis = null;
		DataInputStream wdis = null;
		try
		{
			// Options are loaded into the menu before menu.init runs.
			if ((rs = openStore("options")) != null)
			{
				try
				{
					wis = new ByteArrayInputStream(rs.getRecord(1));
					wdis = new DataInputStream(wis);
					menu.load(wdis);
				}
				catch (Exception e)
				{
					rs.closeRecordStore();
				}
				finally
				{
					try
					{
						wis.close();
						wdis.close();
					}
					catch (Exception e)
					{
					}
				}
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}

		// init menu
		try
		{
			menu.init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setInitError(1);
		}
		// Loading advances even when menu.init failed.
		advanceLoading();
		menu.start();
		// init game
		try
		{
			gameScreen = new CricketGameScreen();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setInitError(3);
		}

		// load stuff
		loadRecords();

		// initialized
		initialized = true;
	}

	public static final void showMenu()
	{
		setState(MENU);
		menu.showTitle();
	}

	public static final void showScreen(final Actor screen)
	{
		setState(MENU);
		menu.show(screen);
	}

	/**
	 * Setting the same state again still stops and restarts it. Only the exit step is wrapped by
	 * beginStateChange and endStateChange.
	 */
	public static final void setState(final int newState)
	{
		// exit current state
		beginStateChange();
		switch (state)
		{
			case MENU:
				menu.stop();
				break;
			case GAME:
				gameScreen.onPause();
				break;
		}
		// enter new state
		endStateChange();
		state = newState;
		switch (state)
		{
			case START:
				GameBase.setScreen(menu);
				break;
			case MENU:
				GameBase.setScreen(menu);
				SoundManager.loadTrack(Game.musicTrack);
				menu.resume();
				break;
			case GAME:
				gameScreen.reset();
				// Portraits are reloaded only while VersusScreen.portraitsReloaded is false.
				if (!VersusScreen.portraitsReloaded)
				{
					VersusScreen.reloadPortraits();
				}
				CricketGameScreen.stage.focusIndex = 1;
				gameScreen.onResume();
				GameBase.setScreen(gameScreen);
				gameScreen.playMusic();
				// Called after the game screen is shown and its music has started.
				gameScreen.releaseAssets();
		}
	}

	// update
	public final void update()
	{
		// While paused nothing runs, not even pending sound changes.
		if (paused)
		{
			return;
		}
		if (resetPending)
		{
			resetPending = false;
		}
		// Pending sound requests are applied before the state logic of this tick.
		SoundManager.applyPending();
		switch (state)
		{
			case START:
				menu.updateStart();
				menu.tick();
				break;
			case MENU:
				menu.updateMenu();
				menu.tick();
				break;
			case GAME:
				if (gameScreen != null)
				{
					gameScreen.update();
					gameScreen.repaintCanvas();
				}
				break;
		}

		// handle fullscreen alerts
		if (Game.alertType != 0)
		{
			// A key press or a tap dismisses the alert, returns to the title menu and opens a
			// dialog with string 12.
			if (KeyState.isPressed() || KeyState.isTapped())
			{
				Game.alertType = 0;
				showMenu();
				menu.showDialog("" + Localizer.getString(12) + "", 12, -1, true);
			}
		}
	}

	// state control
	public final void startApp()
	{
		// On the first start initialized is false, because initialize loads the records; later
		// starts reload what pauseGame saved.
		if (initialized)
		{
			// continue
			loadRecords();
		}
		if (paused)
		{
			resumeGame();
		}
	}

	public final void pauseApp()
	{
		pauseGame();
	}

	public final void pauseGame()
	{
		// The guard stops a repeated pause from overwriting resumeMusic or saving twice.
		if (!paused)
		{
			try
			{
				// stop music
				resumeMusic = SoundManager.currentTrack;
				SoundManager.stop();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// startApp reads the records back: keep them as they are now
			if (initialized)
			{
				saveRecords();
			}
		}
		paused = true;
	}

	public final void resumeGame()
	{
		// Registers the track lists again and shows the pause screen; music restarts later in
		// onResume.
		if (paused)
		{
			paused = false;
			GameBase.showPause();
			SoundManager.setTracks(0, musicFiles);
			SoundManager.setTracks(1, soundFiles);
		}
	}

	public final void onResume()
	{
		// The game screen picks its own music; other screens get back the track that was playing
		// at pause.
		if (GameBase.currentScreen == gameScreen)
		{
			gameScreen.playMusic();
		}
		else if (resumeMusic != -1)
		{
			// restart music
			SoundManager.schedulePlay(0, resumeMusic, true, 0);
		}

		resumeMusic = -1;
	}

	public final void destroyApp(final boolean unconditional)
	{
		try
		{
			// Records are saved only after initialize has finished, so partly built objects are
			// never written.
			if (initialized)
			{
				SoundManager.stop();
				saveRecords();
			}
			super.destroyApp(unconditional);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

		/**
		 * Each store is read from record 1 on its own, so a missing or corrupt store leaves its
		 * object unchanged and does not stop the others.
		 */
		public static final void loadRecords()
		{
			RecordStore rs = null;
				ByteArrayInputStream wis = null;
				DataInputStream wdis = null;
			try
			{
				if ((rs = openStore("hiscore")) != null)
				{
					try
					{
						wis = new ByteArrayInputStream(rs.getRecord(1));
						wdis = new DataInputStream(wis);
						hiScores.load(wdis);
					}
					catch (Exception e)
					{
						rs.closeRecordStore();
					}
					finally
					{
						try
						{
							wis.close();
							wdis.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}

			try
			{
				if ((rs = openStore("hiscore2")) != null)
				{
					try
					{
						wis = new ByteArrayInputStream(rs.getRecord(1));
						wdis = new DataInputStream(wis);
						hiScoreTable.load(wdis);
					}
					catch (Exception e)
					{
						rs.closeRecordStore();
					}
					finally
					{
						try
						{
							wis.close();
							wdis.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}

			// The saved match is read only when the game screen is not already playable, so a
			// match in memory is not overwritten.
			if (!CricketGameScreen.isPlayable())
			{
				try
				{
					if ((rs = openStore("game")) != null)
					{
						try
						{
							wis = new ByteArrayInputStream(rs.getRecord(1));
							wdis = new DataInputStream(wis);
							gameScreen.load(wdis);
						}
						catch (Exception e)
						{
							rs.closeRecordStore();
						}
						finally
						{
							try
							{
								wis.close();
								wdis.close();
							}
							catch (Exception e)
							{
							}
						}
						rs.closeRecordStore();
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		/**
		 * Each store is deleted and created again before writing, so the single added record gets
		 * id 1, the id that loadRecords and the constructor read.
		 */
		public static final void saveRecords()
		{
			RecordStore rs = null;
			ByteArrayOutputStream wos = null;
			DataOutputStream wdos = null;

			deleteStore("locale");
			try
			{
				if ((rs = openStore("locale")) != null)
				{
					try
					{
						wos = new ByteArrayOutputStream();
						wdos = new DataOutputStream(wos);
							Localizer.writeLocale(wdos);
						// save data
						rs.addRecord(wos.toByteArray(), 0, wos.size());
					}
					finally
					{
						try
						{
							wos.close();
							wdos.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}

			// save game state
			if (CricketGameScreen.isPlayable())
			{
				// Only a playable match is written.
				deleteStore("game");
				try
				{
					if ((rs = openStore("game")) != null)
					{
						try
						{
							wos = new ByteArrayOutputStream();
							wdos = new DataOutputStream(wos);
							// save game
							gameScreen.save(wdos);
							// save data
							rs.addRecord(wos.toByteArray(), 0, wos.size());
						}
						finally
						{
							try
							{
								wos.close();
								wdos.close();
							}
							catch (Exception e)
							{
							}
						}
						rs.closeRecordStore();
					}
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// With no playable match the old save is removed, so the next loadRecords finds no
				// record and leaves the game screen as it is.
				deleteStore("game");
			}

			deleteStore("hiscore");
			try
			{
				if ((rs = openStore("hiscore")) != null)
				{
					try
					{
						wos = new ByteArrayOutputStream();
						wdos = new DataOutputStream(wos);
						hiScores.save(wdos);
						// save data
						rs.addRecord(wos.toByteArray(), 0, wos.size());
					}
					finally
					{
						try
						{
							wos.close();
							wdos.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}

			deleteStore("hiscore2");
			try
			{
				if ((rs = openStore("hiscore2")) != null)
				{
					try
					{
						wos = new ByteArrayOutputStream();
						wdos = new DataOutputStream(wos);

						hiScoreTable.save(wdos);
						// save data
						rs.addRecord(wos.toByteArray(), 0, wos.size());
					}
					finally
					{
						try
						{
							wos.close();
							wdos.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}

			// Options go last, read back by initialize through menu.load.
			deleteStore("options");
			try
			{
				if ((rs = openStore("options")) != null)
				{
					try
					{
						wos = new ByteArrayOutputStream();
						wdos = new DataOutputStream(wos);
						// save data
						menu.save(wdos);
						rs.addRecord(wos.toByteArray(), 0, wos.size());
					}
					finally
					{
						try
						{
							wos.close();
							wdos.close();
						}
						catch (Exception e)
						{
						}
					}
					rs.closeRecordStore();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
