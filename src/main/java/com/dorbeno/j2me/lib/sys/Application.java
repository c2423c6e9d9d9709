package com.dorbeno.j2me.lib.sys;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameBase;

/**
 * The MIDlet base: holds the running instance and its display, runs the game loop
 * (initialize once, then each frame: the key queue, update(), a repaint) and keeps
 * the frame timing and the loading flags that the screens read.
 */
public abstract class Application extends MIDlet implements Runnable
{
	public static Application instance;
	public static Display display;

	// frame timing: the last frame's length in milliseconds, and in 16.16 seconds
	public static int frameMillis = Application.FRAME_MILLIS;
	public static int frameDelta = (Application.FRAME_MILLIS << 16) / 1000;
	public static final int FRAME_MILLIS = 40;
	public static final int MAX_FRAME_MILLIS = 100;

	// state flags
	public static boolean initialized = false;
	public static boolean paused = false;
	public static boolean resetPending = false;
	public static boolean idle = true;
	public static boolean suspended = false;
	public static boolean running = false;

	// loading: set while something is loaded, shown by GameBase.drawLoading
	public static boolean loading = false;
	public static boolean loadingShown = false;

	private static Thread loop = null;

	public Application()
	{
		instance = this;
		display = Display.getDisplay(this);
	}

	/** Called once, on the game-loop thread, before the first frame. */
	public abstract void initialize();

	/** Called each frame, on the game-loop thread. */
	public abstract void update();

	/** Called when the pause overlay is closed. */
	public abstract void onResume();

	/** Starts the game-loop thread. */
	public final void launch()
	{
		// Only the first call starts a thread. loop is never reset, so later calls do nothing.
		if (loop == null)
		{
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}

	public final void run()
	{
		if (!initialized)
		{
			// Shows the loading bar before the blocking initialize.
			advanceLoading();
			initialize();
		}
		long last = System.currentTimeMillis();
		while (running)
		{
			final long now = System.currentTimeMillis();
			int millis = (int) (now - last);
			last = now;
			// Clamped to 1..100 ms. A clock that steps back or gives a zero gap never yields a
			// zero or negative step, and a stall longer than 100 ms is played as 100 ms.
			frameMillis = millis < 1 ? 1 : (millis > MAX_FRAME_MILLIS ? MAX_FRAME_MILLIS : millis);
			// In 16.16 seconds: 40 ms gives (40 << 16) / 1000 = 2621, about 0.04.
			frameDelta = (frameMillis << 16) / 1000;
			try
			{
				if (GameBase.currentScreen != null)
				{
					GameBase.processKeyQueue();
				}
				update();
				// Cleared after update, so the repaint that follows no longer shows the loading
				// bar that this frame's loads asked for.
				loading = false;
				GameBase.repaintCurrent();
			}
			catch (Exception e)
			{
				// An exception in one frame is printed, and the loop goes on with the next frame.
				e.printStackTrace();
			}
			final long spare = FRAME_MILLIS - (System.currentTimeMillis() - now);
			try
			{
				// Sleeps at least 1 ms even when the frame overran, so other threads still get a
				// turn.
				Thread.sleep(spare > 1 ? spare : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/** Shows the loading bar before a blocking load, once. */
	public static final void beginLoading()
	{
		if (!loadingShown)
		{
			advanceLoading();
		}
	}

	/** Shows the loading bar now (a step of a long load). */
	public static final void advanceLoading()
	{
		loading = true;
		if (GameBase.currentScreen != null && GameBase.currentScreen.ready)
		{
			GameBase.repaintCurrent();
		}
	}

	/** Holds the keys while the program changes from one state to another. */
	public static final void beginStateChange()
	{
		suspended = true;
	}

	public static final void endStateChange()
	{
		collectGarbage();
		suspended = false;
	}

	public static final void collectGarbage()
	{
		System.gc();
	}

	/** A player was closed: let the VM reclaim its buffers. */
	public static final void onSoundStopped()
	{
		collectGarbage();
	}

	public void destroyApp(final boolean unconditional)
	{
		running = false;
		notifyDestroyed();
	}
}
