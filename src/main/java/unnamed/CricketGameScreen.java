/*
 * Runs the cricket match screen. The constructor loads the shared sprite atlases, cameras, layout
 * boxes and pause menu once. onResume, onPause and loadLevel swap the per-level art in and out.
 * Each frame, update reads GameBase.keyState and the shared `innings` phase to move aim points,
 * power bars and animation frames, then calls innings.update(). render then picks the intro, the
 * cutscene view or the pitch view, and each projects 3D positions through the matrices that
 * resetCameraMatrices or useCutsceneCamera load. Most state is static and read by other screens.
 * onPhaseChanged, showFaultMessage and the record* methods are public entry points that refresh
 * it. save and load write and read one fixed field order.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A GameBase screen that also implements Handler, so the pause menu's buttons report presses to
 * handleEvent; the constructor sets stage.owner to this instance.
 */
public final class CricketGameScreen extends GameBase implements Handler {
	
	public static boolean batterOut = false;
	/**
	 * Sheets now animated for the bowler and the batter. setBowler and setBatter pick them from
	 * the side's table, and bowlerFrame and batterFrame index into them.
	 */
	public static AtlasSheet currentBowler;
	public static AtlasSheet currentBatter;
	
	public static Image background;
	private static Image cutscene;
	/**
	 * Per-side tables filled by loadSprites. The first index is the side (0 or 1). The batter's
	 * second index runs 0 to 2 (swing, celebrate, ouch) and the bowler's runs 0 to 6 in the order
	 * their sheets are looked up.
	 */
	private static AtlasSheet[][] batterAnims;
	private static AtlasSheet[][] bowlerAnims;
	private static AtlasSheet cursor, ball, shadow, impact, dust, splash, hitObject, powerupIcon, flame, sparkle, bailIcon, batAim, arrow;
	
	/**
	 * True when the first side's swing sheet has exactly three frames; update then advances the
	 * bowler's sideways run frames at 8 instead of 16 per unit of phaseTime.
	 */
	private static boolean longSwing = false;
	
	public static AtlasSheet ssBar;
	public static AtlasSheet sbBar;
	public static AtlasSheet barArrows;
	
	public static Font gameFont;
	
	public static LayoutBox titleBox;
	public static LayoutBox scoreBox;
	public static LayoutBox resultBox;
	public static LayoutBox infoBox;
	public static PowerBar leftPowerBar;
	public static PowerBar rightPowerBar;
	public static LayoutBox popupBox;
	/**
	 * Pause menu: holds the six buttons in the order they are added, is painted by render while
	 * paused, and receives keys from onKeyPressed.
	 */
	public static MenuList stage = new MenuList();
	
	public static ClipView resumeBtn = new ClipView(false);
	public static ClipView restartBtn = new ClipView(true);
	public static ClipView quitBtn = new ClipView(true);
	public static ClipView replayBtn = new ClipView(true);
	public static ClipView nextBtn = new ClipView(true);
	public static ClipView exitBtn = new ClipView(true);
	
	public static boolean paused = false;
	// The match screen is shown (between onResume and onPause): the rules play their sounds only then
	public static boolean sceneActive = false;
	// Reset by the story screen (DialogScreen) while it moves; -6 there ends the story
	public static int idleTicks = 0;
	/**
	 * While set with paused, render draws only the two quit-prompt lines instead of the menu.
	 */
	public static boolean showQuitPrompt = false;
	/**
	 * Set when the pause key arrives while the quit prompt is up. The menu then opens, and after
	 * the next button press handleEvent puts the game back into the paused quit-prompt state.
	 */
	public static boolean pendingPause = false;
	public static final int ONE = FixedMath.fp("1.0");
	
	/**
	 * Shared rule and physics state for the match, created in the constructor. Almost every method
	 * here reads its phase, role, positions and scores.
	 */
	public static SkiJump innings = null;
	/**
	 * Rate at which bowlPower moves in phase 2: 98304 is 1.5 per unit of frameDelta. Its sign
	 * flips at 0 and 1.0, so the power sweeps back and forth.
	 */
	private int bowlPowerSpeed = 98304;
	private int swing = 0;
	/**
	 * Velocity of the human bowler's aim in phase 3, kept across frames so that drag and
	 * acceleration smooth the steering; onPhaseChanged zeroes it when phase 3 starts.
	 */
	private static int aimSpeedX = 0, aimSpeedY = 0;
	
	/**
	 * blinkOn flips each time blinkTimer passes blinkPeriod milliseconds of
	 * Application.frameMillis, so with 500 it is on for 500 ms and off for 500 ms. Every blinking
	 * HUD element shares this flag.
	 */
	private int blinkTimer = 0, blinkPeriod = 500;
	private boolean blinkOn = false;
	
	private Rect scoreRect = new Rect(0, 0, 0, 0);
	
	/**
	 * Level -1 means practice (setLevel sets practice from it); 0 to 3 index the per-level tables
	 * below. gameOver starts true until setLevel runs.
	 */
	public static int level = -1;
	public static boolean gameOver = true, practice = false, levelStart = false, showingPopup = false;
	/**
	 * Grows only on frames where update is held (popup, intro, pause). drawScorePopups reveals
	 * target markers from it at two per unit.
	 */
	private static int frameTimer = 0;
	
	public static int bowlerFrame = 0, bowlerIndex = 0, batterFrame = 0, batterIndex = 0;
	/**
	 * Current frame of the bat impact animation, or -1 when none is shown.
	 */
	private static int impactFrame = -1;
	public static boolean scoreMilestone = false;
	private static int batTimer = 0;
	public static boolean crowdActive = false;
	/**
	 * Balls left before the crowd object runs again. onPhaseChanged post-decrements it each time
	 * phase 3 starts on a level with a crowd, so from 4 the fifth start fires triggerCrowd. In
	 * multiplayer it counts down without firing.
	 */
	public static int ballsUntilCrowd = 0;
	/**
	 * World eye position of the active camera, copied from its setup. drawShadow shows the ball
	 * only while the ball's y is below this value, except in the cutscene view.
	 */
	public static final int[] ballStartPos = new int[3];
	
	/**
	 * True while the cutscene matrices are loaded. paintPitch switches back to the pitch camera
	 * first, and paintIntro and paintCutscene switch to it only when it is not already loaded.
	 */
	private static boolean cutsceneCamera = false;
	/**
	 * tmpVec is scratch for projections. cameraPos keeps the batter's projected point in 16.16
	 * screen units. screenPos keeps the bowler's point already converted to whole pixels.
	 */
	private static int[] tmpVec = new int[4], cameraPos = new int[4], screenPos = new int[4];
	private static String[] sideNames = {"", ""};
	
	/**
	 * animSets slots 0 and 1 hold the batter atlases for sides 0 and 1, and slots 2 and 3 hold the
	 * bowler atlases for sides 0 and 1; updateSideAnims keeps only the two in use loaded.
	 */
	public static ImageAtlas gameAnim, textAnim, ballAnim, levelAnim, animSets[] = new ImageAtlas[4];
	public static BallSet transition;
	
	/**
	 * Level whose backgrounds and sprites are loaded. unloadLevel resets it to -1 so the next
	 * loadLevel reloads everything.
	 */
	public int loadedLevel = -1;
	/**
	 * When setLevel sets this, update starts transition 0 on the first frame that is not held,
	 * then clears it.
	 */
	private boolean flashPending = false;
	
	private static int[][] matrix = new int[4][4], tmpMatrix = new int[4][4];
	private static final int ANGLE_SCALE = FixedMath.fp("0.75");
	private int lastSlot;
	
	private static LayoutBox messageBox = new LayoutBox();
	
	/**
	 * Milestone texts. drawScoreLabel shows entry totals/50 - 1, so 50 to 99 shows the first and
	 * totals below 50 or of 400 and up show none.
	 */
	private static final String[] scoreLabels = { "50", "100", "150", "200", "250", "300", "350" };
	
	private static int[] bouncePos = new int[3];
	private static int[] splashPos = new int[3];
	private static int[] savedBallPos = new int[3];
	/**
	 * Each effect timer is -1 when idle. A record* method sets it to 0, the matching draw method
	 * adds frameMillis, and the timer returns to -1 once the frame index passes the sheet's last
	 * frame.
	 */
	private int bounceTimer = -1;
	private int splashTimer = -1;
	
	private int hitTimer = -1;
	
	private static String runText;
	
	/**
	 * A floating score text, or the power-up icon when text is null, anchored at a world position
	 * that paintScoreEffects draws and expires each frame.
	 */
	private static final class ScoreEffect {
		
		public int[] pos;
		public String text;
		
		public int age = 0;
		private int blinkCount = 0;
		
		/**
		 * Moves the effect, draws it unless in a blink-off frame, and ages it; returns false once
		 * age reaches 4.0 so the caller removes it.
		 */
		public final boolean draw(Graphics g) {
			// The effect rises along z by 3.0 per unit of frameDelta before being projected.
			pos[2] += fixMul(Application.frameDelta, 196608);
			FixedMath.project(getTmpVec(), pos);
			int x = fixToInt(getTmpVec()[0]);
			int y = fixToInt(getTmpVec()[1]);
			boolean hidden = false;
			// From age 3.5 on, bit 2 of the draw counter hides the effect for four draws out of
			// every eight, giving a blink before removal.
			if (age >= 0x38000 && ((++blinkCount) & 4) > 0) {
				hidden = true;
			}
			if (!hidden) {
				if (text == null) {
					getPowerupIcon().drawFrame(g, 0,
							x - (getPowerupIcon().frameWidth(0) >> 1), y - (getPowerupIcon().frameHeight(0) >> 1));
				} else {
					short tw = GameScreen.headerFont.stringWidth(text);
					short th = GameScreen.headerFont.getHeight();
					// The text is centred on the point but clamped so it stays fully inside the
					// screen width. Vertically it may rise at most one text height above the top.
					if (x - (tw >> 1) < 0) x = 0; else if (x - (tw >> 1) > GameBase.screenWidth - tw) x = GameBase.screenWidth - tw; else x -= tw >> 1;
					if (y - (th >> 1) < -th) y = -th; else if (y - (th >> 1) > GameBase.screenHeight - th) y = GameBase.screenHeight - th; else y -= th >> 1;
					GameScreen.headerFont.drawString(g, text, x, y, GameBase.clipRegion);
				}
			}
			age += Application.frameDelta;
			// With the 3.5 blink start this gives a 0.5 unit blink; 0x40000 is 4.0 in 16.16.
			if (age >= 0x40000) {
				return false;
			}
			return true;
		}
		
	}
	
	/**
	 * Which result label scoreBox now holds, so drawRunInfo rebuilds the box only when the label
	 * changes.
	 */
	private static int lastCounter = -1;
	/**
	 * Score sum and player role that scoreText was built from; paintHud rebuilds the string and
	 * its width only when either differs.
	 */
	private int lastScoreSum = -1;
	private int lastScoreIndex = -1;
	private String scoreText;
	private static Vector effects = new Vector();
	
	// 16.16 fixed-point multiply
	private static int fixMul(int a, int b) {
		// Multiplies magnitudes and restores the sign, so results round toward zero: 1.5 × 2.0
		// (0x18000, 0x20000) gives 0x30000, and -1.5 × 2.0 gives -0x30000.
		return ((a ^ b) & 0x80000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
	}
	
	private static int fixToInt(int v) {
		// Rounds toward zero, unlike a plain shift: -1.5 (-0x18000) gives -1, where >> 16 alone
		// would give -2.
		return v < 0 ? -(-v >> 16) : v >> 16;
	}
	
	private static int intToFix(int v) {
		return v < 0 ? -(-v << 16) : v << 16;
	}
	
	private static final int abs(int val) {
		return val < 0 ? -val : val;
	}
	
	/**
	 * Does nothing before loadSprites has built the tables. The sheet comes from the side
	 * innings.bowlerSide names, so that must be current.
	 */
	public static final void setBowler(int index, int frame) {
		if (bowlerAnims != null) {
			CricketGameScreen.bowlerIndex = index;
			CricketGameScreen.bowlerFrame = frame;
			currentBowler = bowlerAnims[innings.bowlerSide][bowlerIndex];
		}
	}
	
	public static final void setBatter(int index, int frame) {
		if (batterAnims != null) {
			CricketGameScreen.batterIndex = index;
			CricketGameScreen.batterFrame = frame;
			currentBatter = batterAnims[innings.batterSide][batterIndex];
		}
	}
	
	/**
	 * Builds the batter and bowler tables for two characters given as 0 to 3. It releases any
	 * atlases from an earlier call, loads one batter atlas and one bowler atlas per side, and
	 * looks up each sheet by the side's name prefix. It does not load images; updateSideAnims
	 * does.
	 */
	public static final void loadSprites(int first, int second) {
		String p1 = "", p2 = "";
		switch (first) {
		case 0: p1 = "alex"; sideNames[0] = "alex-"; break;
		case 1: p1 = "raymond"; sideNames[0] = "raymond-"; break;
		case 2: p1 = "kate"; sideNames[0] = "kate-"; break;
		case 3: p1 = "dan"; sideNames[0] = "dan-"; break;
		}
		switch (second) {
		case 0: p2 = "alex"; sideNames[1] = "alex-"; break;
		case 1: p2 = "raymond"; sideNames[1] = "raymond-"; break;
		case 2: p2 = "kate"; sideNames[1] = "kate-"; break;
		case 3: p2 = "dan"; sideNames[1] = "dan-"; break;
		}
		
		batterAnims = new AtlasSheet[2][3];
		bowlerAnims = new AtlasSheet[2][7];
		
		// An earlier atlas in the slot is unloaded and unregistered before the new one replaces
		// it, so repeated matches do not pile up atlases.
		for (int i = 0; i < 2; ++i) {
			if (animSets[i] != null) {
				animSets[i].unloadAll();
				animSets[i].unregister();
				animSets[i] = null;
			}
			animSets[i] = new ImageAtlas("/batter_" + ((i == 0) ? p1 : p2) + ".is.anim", false, false, false);
			batterAnims[i][0] = animSets[i].getSheet(sideNames[i] + "batting-swing");
			batterAnims[i][1] = animSets[i].getSheet(sideNames[i] + "batting-celebrate");
			batterAnims[i][2] = animSets[i].getSheet(sideNames[i] + "batting-ouch");
		}
		
		// A batter sheet missing from one side's atlas borrows the other side's sheet; if both
		// lack it the entry stays null, and callers check for null.
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (batterAnims[i][j] == null) {
					batterAnims[i][j] = batterAnims[1 - i][j];
				}
			}
		}
		
		for (int i = 0; i < 2; ++i) {
			if (animSets[i + 2] != null) {
				animSets[i + 2].unloadAll();
				animSets[i + 2].unregister();
				animSets[i + 2] = null;
			}
			animSets[i + 2] = new ImageAtlas("/bowler_" + ((i == 0) ? p1 : p2) + ".is.anim", false, false, false);
			bowlerAnims[i][0] = animSets[i + 2].getSheet(sideNames[i] + "bowler-run");
			bowlerAnims[i][1] = animSets[i + 2].getSheet(sideNames[i] + "bowler-stand");
			bowlerAnims[i][2] = animSets[i + 2].getSheet(sideNames[i] + "bowler-run-left");
			bowlerAnims[i][3] = animSets[i + 2].getSheet(sideNames[i] + "bowler-run-right");
			bowlerAnims[i][4] = animSets[i + 2].getSheet(sideNames[i] + "bowler-catch");
			bowlerAnims[i][5] = animSets[i + 2].getSheet(sideNames[i] + "bowler-drop");
			bowlerAnims[i][6] = animSets[i + 2].getSheet(sideNames[i] + "bowler-celebrate");
		}
		// Reads side 0's swing sheet, so a missing swing sheet on both sides would throw here.
		longSwing = batterAnims[0][0].frameCount == 3;
	}
	
	/**
	 * Loads everything the screen needs for its whole life, in an order each step depends on:
	 * atlases before the bars that size from barArrows, cameras before resetCameraMatrices, and
	 * fonts before the boxes that size from them.
	 */
	public CricketGameScreen() {
		super(false);
		SkiJump.randRange(30, 60);
		sideDrawn = false;
		bobPhase = 0;
		
		innings = new SkiJump();
		
		transition = new BallSet();
		transition.init();
		
		gameAnim = new ImageAtlas("/game.is.anim", false, false, false);
		cursor = gameAnim.getSheet("cursor");
		bailIcon = gameAnim.getSheet("bail-icon");
		ssBar = gameAnim.getSheet("ss-bar");
		sbBar = gameAnim.getSheet("sb-bar");
		impact = gameAnim.getSheet("impact");
		batAim = gameAnim.getSheet("bataim");
		arrow = gameAnim.getSheet("arrow");
		dust = gameAnim.getSheet("dust");
		splash = gameAnim.getSheet("splash");
		hitObject = gameAnim.getSheet("hit-object");
		powerupIcon = gameAnim.getSheet("sb-powerup");
		flame = gameAnim.getSheet("flame");
		sparkle = gameAnim.getSheet("sparkle");
		gameAnim.getSheet("replay");
		barArrows = gameAnim.getSheet("bar-arrows");
	
		// When the text atlas has no gametext sheet, the header font stands in for gameFont, so
		// gameFont is never left unset.
		textAnim = new ImageAtlas("/gametext.is.anim", false, true, true);
		if (textAnim.getSheet("gametext") != null) {
			gameFont = new Font(textAnim, "gametext");
			gameFont.letterSpacing = -3;
			gameFont.spaceWidth = 8;
		} else {
			gameFont = GameScreen.headerFont;
		}
		
		ballAnim = new ImageAtlas("/balls.is.anim", false, false, false);
		ball = ballAnim.getSheet("ball");
		shadow = ballAnim.getSheet("shadow");
		
		// Every loaded camera's field of view is scaled by 1.28 with the same signed multiply as
		// fixMul, widening each camera before any matrix is built.
		int count = FixedMath.loadCameras("/cameras.bin", 0);
		int heightMul = FixedMath.fp("1.28");
		for (int i = 0; i < count; ++i) {
			FixedMath.cameraFov[i] = ((FixedMath.cameraFov[i] ^ heightMul) & 0x80000000) != 0 ?
					-(int)(((long)-FixedMath.cameraFov[i] * heightMul) >> 16) :
					(int)(((long)FixedMath.cameraFov[i] * heightMul) >> 16);
		}
		
		// Needs cameraSetups and cameraFov from loadCameras above; it also sets ballStartPos.
		resetCameraMatrices();
		
		innings.init();
		
		titleBox = new LayoutBox();
		titleBox.alignFlags = 1;
		titleBox.fixedRowHeight = GameScreen.headerFont.getHeight() - 1;
		titleBox.bounds.x = 0;
		titleBox.bounds.width = (short)GameBase.screenWidth;
		titleBox.bounds.height = (short)(GameBase.screenHeight / 4);
		
		scoreBox = new LayoutBox();
		scoreBox.alignFlags = 1;
		scoreBox.fixedRowHeight = gameFont.getHeight();
		scoreBox.bounds.width = (short)(GameBase.screenWidth * 7 / 8);
		scoreBox.bounds.height = (short)(GameBase.screenHeight / 2);
		
		resultBox = new LayoutBox();
		resultBox.alignFlags = 1;
		resultBox.fixedRowHeight = GameScreen.bodyFont.getHeight() - 1;
		resultBox.bounds.x = (short)(GameBase.screenWidth / 8);
		resultBox.bounds.width = (short)(GameBase.screenWidth * 3 / 4);
		resultBox.bounds.height = (short)(GameBase.screenHeight / 2);
	
		infoBox = new LayoutBox();
		infoBox.alignFlags = 1;
		infoBox.fixedRowHeight = GameScreen.bodyFont.getHeight() - 1;
		infoBox.bounds.x = (short)(GameBase.screenWidth / 16);
		infoBox.bounds.width = (short)(GameBase.screenWidth * 7 / 8);
		
		popupBox = new LayoutBox();
		popupBox.alignFlags = 3;
		popupBox.fixedRowHeight = GameScreen.bodyFont.getHeight() - 1;
		
		// The left bar runs vertically along the left edge for the batter, scaled to half the
		// pitch length. The right bar runs horizontally near the top for the bowler, scaled to
		// 1.0.
		leftPowerBar = new PowerBar();
		leftPowerBar.setup(4, GameBase.screenHeight / 4, barArrows.frameWidth(0) - 6, GameBase.screenHeight / 2, 24, false);
		leftPowerBar.scale = SkiJump.pitchLength / 2;
		leftPowerBar.reset();
		rightPowerBar = new PowerBar();
		rightPowerBar.setup(GameBase.screenWidth / 4, GameBase.screenHeight / 6, GameBase.screenWidth / 2, barArrows.frameHeight(2) - 6, 19, true);
		rightPowerBar.scale = 65536;
		rightPowerBar.reset();
		
		// In match mode the menu is six header rows tall and centred vertically; loadLevel shrinks
		// it to four rows in practice.
		stage.bounds.width = (short)GameBase.screenWidth;
		stage.bounds.x = 0;
		stage.bounds.height = (short)(6 * GameState.headerSprite.frameHeight(0));
		stage.bounds.y = (short)((GameBase.screenHeight - stage.bounds.height) / 2);
		
		initButtons();
		
		stage.add(resumeBtn);
		stage.add(restartBtn);
		stage.add(quitBtn);
		stage.add(replayBtn);
		stage.add(nextBtn);
		stage.add(exitBtn);
		
		quitBtn.visible = true;
		replayBtn.visible = false;
		nextBtn.visible = false;
		exitBtn.visible = false;
		
		stage.owner = this;
		stage.refreshLabels();
		
		super.ready = true;
	}
	
	/**
	 * Builds the menu labels and the bottom info box from localized strings. It re-lays
	 * everything, so it can be called again when the language changes.
	 */
	public final void initButtons() {
		resumeBtn.wrapped = new Label(GameScreen.headerFont, "" + Localizer.getString(196) + "");
		restartBtn.wrapped = new Label(GameScreen.bodyFont, "" + Localizer.getString(197) + "");
		nextBtn.wrapped = new Label(GameScreen.bodyFont, "" + Localizer.getString(199) + "");
		exitBtn.wrapped = new Label(GameScreen.bodyFont, "" + Localizer.getString(200) + "");
		quitBtn.wrapped = new Label(GameScreen.bodyFont, "" + Localizer.getString(201) + "");
		replayBtn.wrapped = new Label(GameScreen.bodyFont, "" + Localizer.getString(202) + "");
		
		resumeBtn.wrapped.layout();
		restartBtn.wrapped.layout();
		nextBtn.wrapped.layout();
		exitBtn.wrapped.layout();
		quitBtn.wrapped.layout();
		replayBtn.wrapped.layout();
		stage.refreshLabels();
		
		infoBox.clearItems();
		infoBox.addText(GameScreen.bodyFont, "" + Localizer.getString(204) + "");
		// The info box is sized to its text and anchored to the bottom edge.
		infoBox.bounds.height = infoBox.contentBounds.height;
		infoBox.bounds.y = (short)(GameBase.screenHeight - infoBox.bounds.height);
		infoBox.layoutItems();
		
		// Restarts the slide-out of the corner hint that render draws.
		introX = 327680;
	}
	
	public final void openScreen(Actor actor) {
	}
	
	/**
	 * The button checks are independent, so one press can run a button's action and then the
	 * shared tail that resyncs multiplayer, restores the quit prompt and restarts music.
	 */
	public final void handleEvent(Actor actor, ClipView button) {
		if (button == restartBtn) {
			paused = false;
		}
		
		if (button == exitBtn) {
			GameApp.showMenu();
		}
		
		// Leaves to the menu and then has the app act as if the tournament item was chosen.
		if (button == nextBtn) {
			GameApp.showMenu();
			GameState.app.handleEvent(Game.mainMenu, Game.tournamentItem);
			GameState.app.switchScreen(GameState.menuScreen);
		}
		
		// Restarts the current level with the intro shown, then reloads the two side atlases the
		// player's role needs.
		if (button == replayBtn) {
			levelStart = true;
			frameTimer = 0;
			paused = false;
			stage.focusIndex = 1;
			setLevel(level);
			updateSideAnims();
		}
		
		if (button == quitBtn) {
			innings.forfeit();
		}
		
		// Sends event 18 with 0 when play resumes; onKeyPressed sends 18 with 1 when pausing.
		if (!paused && GameState.multiplayer != 0) {
			GameState.sendEvent(18, 0);
			KeyState.flush();
		}
		
		// Returns to the quit prompt after a menu button, keeping the game paused.
		if (pendingPause) {
			pendingPause = false;
			paused = true;
			showQuitPrompt = true;
		}
		
		if (!paused) {
			playMusic();
			introX = 327680;
		}
		
	}
	
	/**
	 * Role 0 keeps side 0's batter and side 1's bowler loaded (slots 0 and 3), and role 1 keeps
	 * slots 1 and 2. The unused pair is unloaded before the other is loaded, so both pairs are
	 * never in memory together. Needs loadSprites to have filled animSets.
	 */
	public static final void updateSideAnims() {
		if (innings.playerRole == 0) {
			animSets[1].unloadAll();
			animSets[2].unloadAll();
			animSets[0].loadAll();
			animSets[3].loadAll();
		} else {
			animSets[0].unloadAll();
			animSets[3].unloadAll();
			animSets[1].loadAll();
			animSets[2].loadAll();
		}
	}
	
	/**
	 * Frees the versus-screen portraits, then loads the level and the shared atlases. A failure is
	 * printed and the screen stays up.
	 */
	public final void onResume() {
		sceneActive = true;
		VersusScreen.portraitAnims.unloadAll();
		try {
			loadLevel();
			gameAnim.loadAll();
			ballAnim.loadAll();
			updateSideAnims();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases all art taken by onResume, including all four side atlases, and marks the scene
	 * inactive so the rules stop sounds.
	 */
	public final void onPause() {
		sceneActive = false;
		try {
			unloadLevel();
			gameAnim.unloadAll();
			ballAnim.unloadAll();
			for (int i = 0; i < 4; ++i) {
				animSets[i].unloadAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// The program enters the match: no pause menu or quit prompt is left from the last visit
	public final void reset() {
		paused = false;
		showQuitPrompt = false;
		pendingPause = false;
	}
	
	// The match screen is shown: the memory of the menu art released on the way is collected
	public final void releaseAssets() {
		Application.collectGarbage();
	}
	
	/**
	 * Reloads art only when needed. Practice always reloads the first background and uses the
	 * short menu. A match reloads backgrounds, level sprites and colliders only when level differs
	 * from loadedLevel.
	 */
	public final void loadLevel() {
		try {
			initRain();
			
			// Practice has no cutscene image and no level sprites, and its menu swaps quit for
			// replay, next and exit.
			if (practice) {
				unloadSprites();
				background = ImageAtlas.loadImage("/bg_0.png");
				cutscene = null;
				quitBtn.visible = false;
				replayBtn.visible = true;
				nextBtn.visible = true;
				exitBtn.visible = true;
				
				stage.bounds.height = (short)(4 * GameState.headerSprite.frameHeight(0));
				stage.bounds.y = (short)((GameBase.screenHeight - stage.bounds.height) / 2);
				stage.relayout();
			} else if (loadedLevel != level) {
				unloadSprites();
				loadedLevel = level;
				loadBackgrounds(2);
				quitBtn.visible = true;
				replayBtn.visible = false;
				nextBtn.visible = false;
				exitBtn.visible = false;
				
				stage.bounds.height = (short)(6 * GameState.headerSprite.frameHeight(0));
				stage.bounds.y = (short)((GameBase.screenHeight - stage.bounds.height) / 2);
				stage.relayout();
				
				levelAnim = new ImageAtlas("/level" + level + ".is.anim", false, true, false);
				loadLevelSprites(levelAnim, level);
				innings.buildColliders();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only type 2 reloads anything: it drops the old background and cutscene images and loads this
	 * level's pair. The other types leave the images as they are.
	 */
	public final void loadBackgrounds(int type) {
		if (type == 2) {
			Application.collectGarbage();
			background = null;
			cutscene = null;
			background = ImageAtlas.loadImage("/bg_" + level + ".png");
			cutscene = ImageAtlas.loadImage("/cutscene_" + level + ".png");
		}
	}
	
	/**
	 * Setting loadedLevel to -1 makes the next loadLevel reload the level even if level is
	 * unchanged.
	 */
	public final void unloadLevel() {
		loadedLevel = -1;
		unloadSprites();
		background = null;
		cutscene = null;
		Application.collectGarbage();
	}
	
	/**
	 * Resets all match state for a level, with -1 meaning practice. The order matters: the camera
	 * is reset before computeStumps projects the stump corners, and innings.reset runs before
	 * refreshCrowd and the phase hooks read it.
	 */
	public final void setLevel(int level) {
		CricketGameScreen.level = level;
		practice = (level == -1);
		gameOver = false;
		scoreMilestone = false;
		levelStart = !practice;
		frameTimer = 0;
		paused = false;
		showQuitPrompt = false;
		pendingPause = false;
		
		if (practice) {
			GameState.variant = 0;
		}
		
		showingPopup = false;
		// Leaves the pitch camera loaded, so computeStumps below projects with the right matrices.
		resetCameraMatrices();
		innings.reset();
		bowlerFrame = 0;
		batterFrame = 0;
		crowdHit = false;
		ballsUntilCrowd = 4;
		crowdActive = false;
		
		effects.removeAllElements();
		
		refreshCrowd();
		computeStumps();
		
		// The opening transition runs only in single-player matches that are not variant 2.
		if (practice || GameState.variant == 2 || GameState.multiplayer != 0) {
			flashPending = false;
		} else {
			flashPending = true;
		}
		
		Application.collectGarbage();
	}
	
	/**
	 * In a single-player match that is not paused, plays track 5 + level looping on channel 0;
	 * practice keeps the current music. Paused play and multiplayer stop channel 0.
	 */
	public final void playMusic() {
		if (GameState.multiplayer == 0 && !paused) {
			if (level != -1) {
				SoundManager.stopMusic(0);
				SoundManager.playTrack(0, 5 + level, true, 0);
			}
		} else {
			SoundManager.stopMusic(0);
		}
	}
	
	/**
	 * Practice is never playable. Otherwise the match counts as playable unless it is over or
	 * unset while outside a tournament, so a finished tournament match still counts and save keeps
	 * it.
	 */
	public static final boolean isPlayable() {
		if (practice || (gameOver || level == -1) && !GameState.inTournament) {
			return false;
		}
		return true;
	}
	
	/**
	 * A tie counts as a win, since the test is totals[0] >= totals[1]; a forfeit always loses.
	 * Transition 1 or 2 runs only in single-player matches that are not variant 2.
	 */
	public static final void onMatchOver() {
		gameOver = true;
		
		boolean won = (!SkiJump.forfeited && innings.totals[0] >= innings.totals[1]);
		
		if (!practice && GameState.variant != 2 && GameState.multiplayer == 0) {
			transition.start(won ? 1 : 2);
		}
	}
	
	/**
	 * Rules hook run when the innings changes phase. It resets animations, bars and texts for the
	 * new phase and, in practice, opens that phase's tutorial popup.
	 */
	public static final void onPhaseChanged(int action) {
		// Clears bit 4 of the key state, so a key still held from the last phase does not act in
		// the new one at once.
		GameBase.keyState &= ~(1 << 4);
		switch (action) {
		case 0:
			bowlerFrame = 0;
			batterFrame = 0;
			scoreMilestone = false;
			crowdHit = false;
			setBatter(0, 0);
			setBowler(1, 0);
			leftPowerBar.reset();
			rightPowerBar.reset();
			resetCameraMatrices();
			// Both players are projected once per ball here; update reprojects them only when they
			// move.
			FixedMath.project(cameraPos, innings.batterPos);
			FixedMath.project(screenPos, innings.bowlerPos);
			screenPos[0] = fixToInt(screenPos[0]);
			screenPos[1] = fixToInt(screenPos[1]);
			updateCameraTarget();
			
			// Shows the balls left as total - ballCount + 1, or the last-ball text when ballCount
			// equals the total. In practice the total is 3, so ballCount 1 shows 3.
			if (practice) {
				if (innings.ballCount == 3) {
					runText = "" + Localizer.getString(215) + "";
				} else {
					runText = "" + (3 - innings.ballCount + 1) + " " + Localizer.getString(216) + "";
				}
			} else {
				if (SkiJump.ballsPerMode[GameState.variant] == innings.ballCount) {
					runText = "" + Localizer.getString(215) + "";
				} else {
					runText = "" + (SkiJump.ballsPerMode[GameState.variant] - innings.ballCount + 1) + " " + Localizer.getString(216) + "";
				}
			}
			resultBox.clearItems();
			if (innings.playerRole == 0) {
				resultBox.bounds.y = (short)(GameBase.screenHeight / 6 - (GameScreen.bodyFont.getHeight() >> 1));
			} else {
				resultBox.bounds.y = (short)((GameBase.screenHeight >> 2) - (GameScreen.bodyFont.getHeight() >> 1));
			}
			resultBox.addText(GameScreen.bodyFont, runText);
			resultBox.layoutItems();
			
			if (innings.batterPowered) {
				resetSparks();
			}
			if (innings.bowlerPowered) {
				resetDusts();
			}
			
			SoundManager.stopMusic(1);
			break;
		case 3:
			// hasCrowd is tested first, so the counter only runs on levels with a crowd.
			if (hasCrowd && ballsUntilCrowd-- <= 0 && GameState.multiplayer == 0) {
				triggerCrowd();
			}
			aimSpeedX = 0;
			aimSpeedY = 0;
			bowlerFrame = 0;
			batterFrame = 0;
			batTimer = 0;
			setBowler(0, 0);
			break;
		case 4:
			batTimer = 0;
			break;
		case 7:
			// The batter celebrates after more than 4 runs, more than 5 target points, or a hoop.
			// For a human, frame 1 is chosen when runs plus target points exceed 8, for example 6
			// runs and 3 points.
			if ((innings.runs > 4 || innings.targetPoints > 5 || innings.passedHoop) && batterAnims[innings.batterSide][1] != null) {
				if (innings.cpuBatting) {
					setBatter(1, 0);
				} else {
					setBatter(1, (innings.runs + innings.targetPoints) > 8 ? 1 : 0);
				}
			}
			break;
		}
		// In practice each phase change also prepares the tutorial popup for that phase.
		if (practice) {
			CricketGameScreen.setMessage(action);
		}
	}
	
	/**
	 * Advances one frame. It blinks, then returns early while a transition, popup, intro or pause
	 * holds play. It then moves the crowd, steers aims in phases 2 to 4, runs the phase's input or
	 * animation, and finally advances innings.
	 */
	public final void update() {
		blinkTimer += Application.frameMillis;
		if (blinkTimer > blinkPeriod) {
			blinkOn = !blinkOn;
			blinkTimer -= blinkPeriod;
		}
		
		if (practice && innings.phase == 4) {
			// Practice halves frameDelta while phase 4 runs, slowing the swing for everything that
			// reads it later this frame.
			Application.frameDelta >>= 1;
		}
		
		// During a transition nothing advances. Popups (before phase 9), the intro and the pause
		// only grow frameTimer, which drives the intro marker reveal.
		if (transition.active) {
			return;
		} else if ((showingPopup && innings.phase < 9) || levelStart || paused) {
			frameTimer += Application.frameDelta;
			return;
		} else if (flashPending) {
			transition.start(0);
			flashPending = false;
		}
		
		int delta = Application.frameDelta;
		
		updateCrowd();
		
		// In phases 2 to 4 the batter's aim moves 1.0 per unit of frameDelta, either toward the
		// computer's target or by the keys, and sets where the batter stands.
		if (innings.phase >= 2 && innings.phase < 5) {
			
			int moveX = (int)(delta * 65536L >> 16);
			int moveY = (int)(delta * 65536L >> 16);
			
			if (innings.cpuBatting) {
				// skillWeights[7] is read as a percentage and squared, so 80 gives 0.8 and then
				// 0.64. This slows the computer batter's aim step to 64% of the human rate.
				int skill = intToFix(SkiJump.skillWeights[7]) / 100;
				skill = (int)((long)skill * skill >> 16);
				int stepX = fixMul(fixMul(moveX, skill), ONE);
				int stepY = fixMul(moveY, skill);
				
				// If the aim is within one step of the target it snaps there; otherwise it moves
				// one step toward it, so it never overshoots.
				if (abs(innings.cpuAimX - innings.aimX) < stepX) {
					innings.aimX = innings.cpuAimX;
				}
				if (innings.cpuAimX < innings.aimX) {
					innings.aimX -= stepX;
				}
				if (innings.cpuAimX > innings.aimX) {
					innings.aimX += stepX;
				}
				
				if (abs(innings.cpuAimY - innings.aimY) < stepY) {
					innings.aimY = innings.cpuAimY;
				}
				if (innings.cpuAimY < innings.aimY) {
					innings.aimY -= stepY;
				}
				if (innings.cpuAimY > innings.aimY) {
					innings.aimY += stepY;
				}
			} else if (leftPowerBar.state == 0 && innings.playerRole == 0) {
				if ((GameBase.keyState & (1 << 1)) != 0) {
					innings.aimX -= moveX;
				}
				if ((GameBase.keyState & (1 << 2)) != 0) {
					innings.aimX += moveX;
				}
				if ((GameBase.keyState & (1 << 0)) != 0) {
					innings.aimY -= moveY;
				}
				if ((GameBase.keyState & (1 << 3)) != 0) {
					innings.aimY += moveY;
				}
				if (GameState.multiplayer != 0 && (GameBase.keyState & 15) != 0) {
					GameState.sendEvent(2, innings.aimX);
					GameState.sendEvent(3, innings.aimY);
				}
			}
			
			// Both aim values are held within 0 to 1.0 after any move.
			innings.aimX = innings.aimX < 0 ? 0 : innings.aimX > 65536 ? 65536 : innings.aimX;
			innings.aimY = innings.aimY < 0 ? 0 : innings.aimY > 65536 ? 65536 : innings.aimY;

			// Aim 0.5 puts the batter at startPosition. aimX 0 shifts x by +0.5 × unitScale and
			// 1.0 by -0.5 × unitScale; aimY shifts y by up to ±0.5 × threeQuarterPi.
			int batX = SkiJump.startPosition[0] + fixMul(0x8000 - innings.aimX, SkiJump.unitScale);
			int batY = SkiJump.startPosition[1] + fixMul(innings.aimY - 0x8000, SkiJump.threeQuarterPi);
			
			// Reprojects only when the batter moved, saving a projection on still frames.
			if (innings.batterPos[0] != batX ||
					innings.batterPos[1] != batY) {
				innings.batterPos[0] = batX;
				innings.batterPos[1] = batY;
				FixedMath.project(cameraPos, innings.batterPos);
			}
			
			leftPowerBar.marker = innings.position[1] - SkiJump.restPosition[1];
		}
		
		switch (innings.phase) {
		case 0:
			// A new ball starts only after 1.0 of phaseTime, when innings is ready and bit 4 is
			// down.
			if ((GameBase.keyState & (1 << 4)) != 0 && innings.phaseTime > 65536 && innings.isReady()) {
				innings.setState(2);
			}
			break;
			
		// Only the human bowler's power sweeps in phase 2; the right bar shows it filled from 0.
		case 2:
			if (innings.playerRole == 1) {
				swing -= delta;
				
				// Example: at power 0.9 with speed 1.5 and delta 0.1, power reaches 1.05, is
				// clamped to 1.0 and the speed turns negative.
				innings.bowlPower += fixMul(bowlPowerSpeed, delta);
				if (innings.bowlPower > 65536) {
					bowlPowerSpeed = -abs(bowlPowerSpeed);
					innings.bowlPower = 65536;
				}
				if (innings.bowlPower < 0) {
					bowlPowerSpeed = abs(bowlPowerSpeed);
					innings.bowlPower = 0;
				}
				rightPowerBar.begin(0);
				rightPowerBar.end(innings.bowlPower);
				
				// Bit 4 fixes the power and starts the delivery; multiplayer sends it as event 6.
				if ((GameBase.keyState & (1 << 4)) != 0 && !innings.cpuBowling) {
					innings.setState(3);
					if (GameState.multiplayer != 0) {
						GameState.sendEvent(6, innings.bowlPower);
					}
				}
			}
			break;
		case 3:
			// The run-up frame takes a random value minus three times frameCount, clamped into the
			// sheet's range, so it sits on frame 0 unless the draw lands in the last band.
			if (bowlerIndex == 0 && currentBowler != null) {
				bowlerFrame = innings.random(currentBowler.frameCount << 2);
				bowlerFrame -= (currentBowler.frameCount * 3);
				if (bowlerFrame < 0) bowlerFrame = 0; else if (bowlerFrame > currentBowler.frameCount - 1) bowlerFrame = currentBowler.frameCount - 1;
			} else {
				bowlerFrame = 0;
			}
			
			// The human bowler steers only on frames where innings.random(4) is below 3.
			if (innings.playerRole == 1 && innings.random(4) < 3) {
				// Acceleration is 4.0 and drag 2.0 per unit of frameDelta. Drag first moves each
				// speed toward 0 without crossing it, then held keys add acceleration.
				int accel = (int)(262144L * delta >> 16);
				int drag = (int)(131072L * delta >> 16);
				if (abs(aimSpeedX) < drag) {
					aimSpeedX = 0;
				} else {
					aimSpeedX -= (aimSpeedX > 0 ? 1 : aimSpeedX < 0 ? -1 : 0) * drag;
				}
				if (abs(aimSpeedY) < drag) {
					aimSpeedY = 0;
				} else {
					aimSpeedY -= (aimSpeedY > 0 ? 1 : aimSpeedY < 0 ? -1 : 0) * drag;
				}
				
				// The direction bits move the bowler's aim the opposite way from the batter's aim
				// in phases 2 to 4: bit 1 raises X here but lowers it there.
				if ((GameBase.keyState & (1 << 1)) != 0) {
					aimSpeedX += accel;
				}
				if ((GameBase.keyState & (1 << 2)) != 0) {
					aimSpeedX -= accel;
				}
				if ((GameBase.keyState & (1 << 0)) != 0) {
					aimSpeedY += accel;
				}
				if ((GameBase.keyState & (1 << 3)) != 0) {
					aimSpeedY -= accel;
				}

				int aimX = innings.bowlAimX + fixMul(aimSpeedX, delta);
				innings.bowlAimX = aimX < 0 ? 0 : aimX > 65536 ? 65536 : aimX;
				int aimY = innings.bowlAimY + fixMul(aimSpeedY, delta);
				innings.bowlAimY = aimY < 0 ? 0 : aimY > 65536 ? 65536 : aimY;

				if (GameState.multiplayer != 0 && (GameBase.keyState & 15) != 0) {
					GameState.sendEvent(4, innings.bowlAimX);
					GameState.sendEvent(5, innings.bowlAimY);
				}
			}
			
			// The computer bowler moves its aim 0.5 per unit of frameDelta toward its target,
			// snapping when within one step, then clamps to 0 to 1.0.
			if (innings.cpuBowling) {
				int step = (int)(32768L * delta >> 16);
				if (abs(innings.bowlAimX - innings.cpuBowlAimX) < step) {
					innings.bowlAimX = innings.cpuBowlAimX;
				}
				if (abs(innings.bowlAimY - innings.cpuBowlAimY) < step) {
					innings.bowlAimY = innings.cpuBowlAimY;
				}
				if (innings.bowlAimX < innings.cpuBowlAimX) {
					innings.bowlAimX += step;
				}
				if (innings.bowlAimX > innings.cpuBowlAimX) {
					innings.bowlAimX -= step;
				}
				if (innings.bowlAimY < innings.cpuBowlAimY) {
					innings.bowlAimY += step;
				}
				if (innings.bowlAimY > innings.cpuBowlAimY) {
					innings.bowlAimY -= step;
				}
				innings.bowlAimX = innings.bowlAimX < 0 ? 0 : innings.bowlAimX > 65536 ? 65536 : innings.bowlAimX;
				innings.bowlAimY = innings.bowlAimY < 0 ? 0 : innings.bowlAimY > 65536 ? 65536 : innings.bowlAimY;
			}
			
			updateCameraTarget();
			break;
		case 4:
			// The swing animates only once it has started (the player's swing set batterFrame
			// above 0), or for the computer or a remote batter, and only in the last 0.125 of the
			// phase.
			if ((batterFrame > 0 || innings.cpuBatting || (GameState.multiplayer != 0 && innings.playerRole == 1))
					&& innings.phaseTime >= innings.phaseDuration - 8192) {
				batTimer += Application.frameDelta;
				if (currentBatter != null) {
					// Frame = batTimer × 4 × frameCount, clamped to 1 to frameCount-1. With 4
					// frames and batTimer 0.125 it gives 2, so the whole swing plays in 0.25 of
					// time.
					batterFrame = batTimer * 4;
					batterFrame = fixMul(batterFrame, intToFix(currentBatter.frameCount));
					batterFrame = fixToInt(batterFrame);
					if (batterFrame < 1) batterFrame = 1; else if (batterFrame > currentBatter.frameCount - 1) batterFrame = currentBatter.frameCount - 1;
				}
			}
			// Practice starts the left bar at 5.0 and shows the ball's distance once past it.
			if (practice) {
				if (leftPowerBar.state == 0) {
					leftPowerBar.begin(327680);
				}
				if (innings.position[1] - SkiJump.restPosition[1] > 327680) {
					leftPowerBar.marker = innings.position[1] - SkiJump.restPosition[1];
				}
			}
			break;
		case 5:
		case 6:
			// Reprojects the bowler only when its x speed is at least 16 in raw units, so a still
			// bowler keeps its pixel position.
			if (innings.bowlerVelocity[0] <= -16 || innings.bowlerVelocity[0] >= 16) {
				FixedMath.project(screenPos, innings.bowlerPos);
				screenPos[0] = fixToInt(screenPos[0]);
				screenPos[1] = fixToInt(screenPos[1]);
			}
			if (batterFrame > 0 || innings.cpuBatting || (GameState.multiplayer != 0 && innings.playerRole == 1)) {
				batTimer += Application.frameDelta;
				if (batterIndex == 0 && currentBatter != null) {
					batterFrame = batTimer * 4;
					batterFrame = fixMul(batterFrame, intToFix(currentBatter.frameCount));
					batterFrame = fixToInt(batterFrame);
					if (batterFrame < 1) batterFrame = 1; else if (batterFrame > currentBatter.frameCount - 1) batterFrame = currentBatter.frameCount - 1;
				} else {
					batterFrame = 0;
				}
			}
			// The impact effect plays at 15 frames per unit of phaseTime and turns off (-1) when
			// it reaches frameCount.
			if (impact != null) {
				impactFrame = innings.phaseTime * 15;
				impactFrame = fixToInt(impactFrame);
				if (impactFrame < 0) impactFrame = 0; else if (impactFrame > impact.frameCount) impactFrame = impact.frameCount;
				if (impactFrame == impact.frameCount) {
					impactFrame = -1;
				}
			}
			// The sideways run sheets loop at 16 frames per unit (8 with longSwing); the mask
			// wraps the count into the sheet.
			if (currentBowler != null && (bowlerIndex == 2 || bowlerIndex == 3)) {
				if (longSwing) {
					bowlerFrame = innings.phaseTime * 8;
				} else {
					bowlerFrame = innings.phaseTime * 16;
				}
				bowlerFrame = fixToInt(bowlerFrame);
				bowlerFrame &= currentBowler.frameCount - 1;
			}
			break;
			
		case 7:
			// After a result, bit 4 starts the next ball unless the match is over.
			if ((GameBase.keyState & (1 << 4)) != 0 && !gameOver) {
				innings.setState(0);
			}
			break;
			
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// Tutorial phases 9 to 13 each advance to the next once the popup is dismissed, and 14
			// goes back to 0.
			if (!showingPopup) {
				innings.setState(innings.phase + 1);
			}
			break;
		case 14:
			if (!showingPopup) {
				innings.setState(0);
			}
			break;
		}
		
		// Rules advance after input, so this frame's aim, power and phase changes take effect now.
		innings.update();
		
		if (GameState.multiplayer != 0) {
			KeyState.flush();
		}
	}
	
	/**
	 * Loads the pitch camera, setup 0, with near 3 and far 50. The view matrix, the perspective
	 * and the eye position go into matrix, which projection uses.
	 */
	public static final void resetCameraMatrices() {
		cutsceneCamera = false;
		int near = FixedMath.fp("3");
		int far = FixedMath.fp("50");
		int i = 0;
		FixedMath.lookAt(matrix, FixedMath.cameraSetups[i][3], FixedMath.cameraSetups[i][0], FixedMath.cameraSetups[i][1], FixedMath.cameraSetups[i][2]);
		FixedMath.perspective(tmpMatrix, near, far, FixedMath.cameraFov[i], ANGLE_SCALE);
		FixedMath.combine(matrix, tmpMatrix, FixedMath.cameraSetups[i][3]);
		// The camera eye is kept for drawShadow's visibility test.
		ballStartPos[0] = FixedMath.cameraSetups[i][3][0];
		ballStartPos[1] = FixedMath.cameraSetups[i][3][1];
		ballStartPos[2] = FixedMath.cameraSetups[i][3][2];
	}
	
	/**
	 * Loads the cutscene camera for the level, setup level + 1, with the same near and far as the
	 * pitch camera; practice (level -1) gets setup 0.
	 */
	public final void useCutsceneCamera() {
		cutsceneCamera = true;
		int near = 196608, far = FixedMath.fp("50.0");
		int i = level + 1;
		FixedMath.lookAt(matrix, FixedMath.cameraSetups[i][3], FixedMath.cameraSetups[i][0], FixedMath.cameraSetups[i][1], FixedMath.cameraSetups[i][2]);
		FixedMath.perspective(tmpMatrix, near, far, FixedMath.cameraFov[i], ANGLE_SCALE);
		FixedMath.combine(matrix, tmpMatrix, FixedMath.cameraSetups[i][3]);
		ballStartPos[0] = FixedMath.cameraSetups[i][3][0];
		ballStartPos[1] = FixedMath.cameraSetups[i][3][1];
		ballStartPos[2] = FixedMath.cameraSetups[i][3][2];
	}
	
	/**
	 * Places the ball at fraction z (0 to 1.0) along its recorded trail. With trailIndex 11 and z
	 * 0.55, pos is 5.5, so the ball sits halfway between slots 5 and 6. It also sets lastSlot,
	 * which limits drawPath. Needs at least two trail slots.
	 */
	public final void setLandingAt(int z) {
		int pos = fixMul(z, intToFix(innings.trailIndex - 1));
		int maxPos = intToFix(innings.trailIndex - 2);
		// The cap of trailIndex-2 keeps slot fx+1 in range even at z 1.0.
		pos = pos < 0 ? 0 : pos > maxPos ? maxPos : pos;
		int fraction = pos < 0 ? -pos & 65535 : pos & 65535;
		int fx = fixToInt(pos);
		lastSlot = fx;
		innings.position[0] = innings.trail[fx][0] + fixMul(innings.trail[fx + 1][0] - innings.trail[fx][0], fraction);
		innings.position[1] = innings.trail[fx][1] + fixMul(innings.trail[fx + 1][1] - innings.trail[fx][1], fraction);
		innings.position[2] = innings.trail[fx][2] + fixMul(innings.trail[fx + 1][2] - innings.trail[fx][2], fraction);
	}
	
	/**
	 * Turns the bowl aim into a world target (x ±0.5 × angleLimit around 0, just past the landing
	 * line) and a screen cursor inside the stump box that computeStumps found.
	 */
	public static final void updateCameraTarget() {
		innings.bowlTarget[0] = fixMul(innings.bowlAimX - 0x8000, SkiJump.angleLimit);
		innings.bowlTarget[1] = SkiJump.landingLine[1] + 65536;
		innings.bowlTarget[2] = SkiJump.landingLine[2];
		// The mapping is inverted: aim 0 puts the cursor at maxX and 1.0 at minX. For a 40-pixel
		// span, aim 0.25 gives minX + 30.
		targetX = ((65536 - innings.bowlAimX) * (maxX - minX));
		targetX = minX + fixToInt(targetX);
		targetY = ((65536 - innings.bowlAimY) * (maxY - minY));
		targetY = minY + fixToInt(targetY);
	}
	
	/**
	 * Draws black side rails, grey inner lines and arrow caps around a vertical bar rectangle.
	 */
	public static final void drawLeftBound(Graphics g, Rect r) {
		// When AtlasSheet.clipDirty is set, the clip is widened to twice the screen and the flag
		// cleared before drawing straight on Graphics, so a clip still set does not cut these
		// shapes; every raw draw in this class uses the same guard.
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		ColorUtil.setColor(g, 0);
		g.fillRect(r.x - 3, r.y, 3, r.height);
		g.fillRect(r.x + r.width, r.y, 3, r.height);
		ColorUtil.setColor(g, 8618883);
		g.drawLine(r.x - 2, r.y, r.x - 2, r.y + r.height);
		g.drawLine(r.x + r.width + 1, r.y, r.x + r.width + 1, r.y + r.height);
		barArrows.drawFrame(g, 0, r.x - 3, r.y - barArrows.frameHeight(0));
		barArrows.drawFrame(g, 1, r.x - 3, r.y + r.height);
	}
	
	public static final void drawRightBound(Graphics g, Rect r) {
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		ColorUtil.setColor(g, 0);
		g.fillRect(r.x, r.y - 3, r.width, 3);
		g.fillRect(r.x, r.y + r.height, r.width, 3);
		ColorUtil.setColor(g, 8618883);
		g.drawLine(r.x, r.y - 2, r.x + r.width, r.y - 2);
		g.drawLine(r.x, r.y + r.height + 1, r.x + r.width, r.y + r.height + 1);
		barArrows.drawFrame(g, 2, r.x - barArrows.frameWidth(2), r.y - 3);
		barArrows.drawFrame(g, 3, r.x + r.width, r.y - 3);
	}
	
	/**
	 * Draws each role's power bar while a ball is in play, then the two meters. Outside variant 2,
	 * during play and in their tutorial phases, the meters fill by meter/10 of the fill frame's
	 * width.
	 */
	private final void drawMeters(Graphics g) {
		if (innings.phase <= 7 && !gameOver) {
			
			if (innings.playerRole == 1) {
				if (innings.phase >= 2) {
					rightPowerBar.drawHorizontal(g);
				}
			}
			
			if (innings.playerRole == 0) {
				if (innings.phase >= 3) {
					leftPowerBar.drawVertical(g);
				}
			}
		}
		
		if ((innings.phase >= 12 || innings.phase <= 8) && GameState.variant != 2) {
			int y = GameBase.screenHeight - 4 - ssBar.frameHeight(0);
			int barY = y + 13;
			if (innings.phase == 12) {
				drawPointer(g, 4 + (ssBar.frameWidth(0) >> 1), y + (ssBar.frameHeight(0) >> 1));
			}
			ssBar.drawFrame(g, 0, 4, y);
			
			if (innings.shotMeter == 10 && blinkOn) {
				ssBar.drawFrame(g, 2, 27, barY);
			} else {
				// A meter at 4 shows 40% of the fill frame; at 10 the full frame blinks instead.
				ssBar.drawFrameClipped(g, 1, 27, barY,
						new int[] { 27, barY, ssBar.frameWidth(1) * innings.shotMeter / 10, ssBar.frameHeight(1) });
			}
		}
		
		if ((innings.phase >= 13 || innings.phase <= 8) && GameState.variant != 2) {
			if (innings.phase == 13) {
				drawPointer(g, 4 + (sbBar.frameWidth(0) >> 1), 4 + (sbBar.frameHeight(0) >> 1));
			}
			sbBar.drawFrame(g, 0, 4, 4);
			
			if (innings.bowlMeter == 10 && blinkOn) {
				sbBar.drawFrame(g, 2, 30, 9);
			} else {
				sbBar.drawFrameClipped(g, 1, 30, 9,
						new int[] { 30, 9, sbBar.frameWidth(1) * innings.bowlMeter / 10, sbBar.frameHeight(1) });
			}
		}
		
	}
	
	/**
	 * Variant 2 with two wickets has its own two-line ending. Otherwise the win text shows when
	 * not forfeited and totals[0] >= totals[1], the same rule as onMatchOver.
	 */
	private final void drawResultText(Graphics g) {
		if (GameState.variant == 2 && innings.wickets == 2) {
			drawCentered(g, gameFont,
					"" + Localizer.getString(236) + "", GameBase.screenHeight >> 1);
			drawCentered(g, gameFont,
					"" + Localizer.getString(237) + "", gameFont.getHeight() + (GameBase.screenHeight >> 1));
		} else if (GameState.variant != 2 && !SkiJump.forfeited && innings.totals[0] >= innings.totals[1]) {
			drawCentered(g, gameFont,
					"" + Localizer.getString(238) + "", GameBase.screenHeight >> 1);
		} else {
			drawCentered(g, gameFont,
					"" + Localizer.getString(239) + "", GameBase.screenHeight >> 1);
		}
	}
	
	/**
	 * Fills messageBox with the result line, then a target bonus line and a hoop line. When runs
	 * are 0 the result line is cleared, so the bonus line stands alone without a leading newline.
	 * Result type 4 uses the header font.
	 */
	public static final void showMessage(String text) {
		Font font = gameFont;
		if (innings.resultType == 4) {
			font = GameScreen.headerFont;
		}
		
		messageBox.alignFlags = 3;
		messageBox.fixedRowHeight = gameFont.getHeight() * 5 / 4;
		messageBox.clearItems();
		messageBox.addText(font, text);
		
		text = "\n";
		// text carries "\n" between lines, so each later line starts on a new row and an empty
		// prefix marks a line that replaced the cleared ones.
		if (innings.targetPoints > 0) {
			if (innings.runs == 0) {
				messageBox.clearItems();
				text = "";
			}
			messageBox.addText(font, text + (innings.allTargetsHit ?
					"" + Localizer.getString(193) + " " : "") + "" +
					Localizer.getString(194) + " " + 
					"+" + innings.targetPoints);
			text = "\n";
		}
		if (innings.passedHoop) {
			if (innings.runs == 0 && innings.targetPoints == 0) {
				messageBox.clearItems();
				text = "";
			}
			messageBox.addText(font, text + "" + Localizer.getString(195) + "");
		}
		
		messageBox.layoutItems();
	}
	
	/**
	 * Sets the box's y to y minus half the screen height, then paints it.
	 */
	private void drawMessageAt(Graphics g, int y) {
		messageBox.bounds.y = (short)(y - (GameBase.screenHeight >> 1));
		messageBox.paint(g);
	}
	
	/**
	 * Result type 1 has its own centred line; otherwise the header font shows a dropped or
	 * not-dropped line.
	 */
	private final void drawStatusText(Graphics g) {
		if (innings.resultType == 1) {
			drawCentered(g, gameFont,
					"" + Localizer.getString(188) + "", GameBase.screenHeight - gameFont.getHeight() >> 1);
			return;
		}
		
		drawCentered(g, GameScreen.headerFont,
				(innings.dropped ?
				"" + Localizer.getString(217) + "" :
						"" + Localizer.getString(218) + ""),
						GameBase.screenHeight - GameScreen.headerFont.getHeight() >> 1);
	}
	
	/**
	 * Example: a player total of 175 gives index 2, the third label. Indexes outside the table
	 * draw nothing.
	 */
	private void drawScoreLabel(Graphics g) {
		int idx;
		if ((idx = innings.totals[innings.playerRole] / 50 - 1) >= scoreLabels.length) {
			return;
		} else if (idx < 0) {
			return;
		}
		
		drawCentered(g, gameFont, scoreLabels[idx], (GameBase.screenHeight * 3 >> 2) - (gameFont.getHeight() >> 1));
	}
	
	/**
	 * Records where the ball is now and starts the hit animation, which advances one frame every
	 * 128 ms.
	 */
	public final void recordBallPos() {
		savedBallPos[0] = innings.position[0];
		savedBallPos[1] = innings.position[1];
		savedBallPos[2] = innings.position[2];
		hitTimer = 0;
	}
	
	/**
	 * The marker stays at the recorded world point, reprojected each frame, so it follows camera
	 * changes.
	 */
	private void drawHitMarker(Graphics g) {
		if (hitTimer <= -1) {
			return;
		}
		
		hitTimer += Application.frameMillis;
		int frame = hitTimer >> 7;
		if (frame >= hitObject.frameCount) {
			hitTimer = -1;
			return;
		}
		
		FixedMath.project(tmpVec, savedBallPos);
		hitObject.drawFrame(g, frame, fixToInt(tmpVec[0]) - (hitObject.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (hitObject.frameHeight(0) >> 1));
	}
	
	/**
	 * The dust sits on the ground (z 0) under the ball and advances one frame every 256 ms.
	 */
	public final void recordBouncePos() {
		bouncePos[0] = innings.position[0];
		bouncePos[1] = innings.position[1];
		bouncePos[2] = 0;
		bounceTimer = 0;
	}
	
	private void drawBounceDust(Graphics g) {
		if (bounceTimer <= -1) {
			return;
		}
		
		bounceTimer += Application.frameMillis;
		int frame = bounceTimer >> 8;

		if (frame >= dust.frameCount) {
			bounceTimer = -1;
			return;
		}
		
		FixedMath.project(tmpVec, bouncePos);
		dust.drawFrame(g, frame, fixToInt(tmpVec[0]) - (dust.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (dust.frameHeight(0) >> 1));
	}
	
	/**
	 * The splash sits on the ground under the ball and advances one frame every 128 ms.
	 */
	public final void recordSplashPos() {
		splashPos[0] = innings.position[0];
		splashPos[1] = innings.position[1];
		splashPos[2] = 0;
		splashTimer = 0;
	}
	
	private void drawSplash(Graphics g) {
		if (splashTimer <= -1) {
			return;
		}
		
		splashTimer += Application.frameMillis;
		int frame = splashTimer >> 7;
		if (frame >= splash.frameCount) {
			splashTimer = -1;
			return;
		}
		
		FixedMath.project(tmpVec, splashPos);
		splash.drawFrame(g, frame, fixToInt(tmpVec[0]) - (splash.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (splash.frameHeight(0) >> 1));
	}

	private static final String getResultLabel(int type) {
		switch (type) {
		case 0: return "" + Localizer.getString(226) + "";
		case 1: return "" + Localizer.getString(227) + "";
		}
		return "";
	}
	
	/**
	 * Shows the batter a timing label while the ball comes in. Label 0 shows until the ball's
	 * progress reaches 1.0 and label 1 from then on. Label 1 is also kept for the first 0.5 of
	 * phase 4.
	 */
	private void drawRunInfo(Graphics g) {
		int counter = 0, y = (GameBase.screenHeight >> 1) - (gameFont.getHeight() << 1);
		if (innings.phase == 3) {
			// progress × 2, truncated, minus one when positive, clamped to 0..1: 0.3 gives 0, 0.6
			// gives 1 then 0, 1.0 gives 2 then 1.
			int e = innings.getProgress() * 2;
			if ((e = fixToInt(e)) > 0) {
				--e;
			}
			counter = e < 0 ? 0 : e > 1 ? 1 : e;
			if (lastCounter != counter) {
				scoreBox.clearItems();
				scoreBox.bounds.x = (short)(0 + (GameBase.screenWidth >> 4));
				scoreBox.bounds.y = (short)y;
				scoreBox.addText(gameFont, getResultLabel(counter));
				scoreBox.layoutItems();
				lastCounter = counter;
			}
			scoreBox.paint(g);
		} else if (innings.phase == 4 && innings.phaseTime < 32768) {
			if (lastCounter != 1) {
				scoreBox.clearItems();
				scoreBox.bounds.x = (short)(GameBase.screenWidth >> 4);
				scoreBox.bounds.y = (short)y;
				scoreBox.addText(gameFont, getResultLabel(1));
				scoreBox.layoutItems();
				lastCounter = 1;
			}
			scoreBox.paint(g);
		}
	}
	
	/**
	 * Paints titleBox under the same tests that let showFaultMessage fill it, so a text from an
	 * earlier ball is not shown when the current one has no fault.
	 */
	private final void drawFaultText(Graphics g) {
		if (innings.playerRole == 0) {
			if ((innings.cpuBatting || innings.phase < 3 || innings.resultType == 4) ||
					!(innings.missedBall || innings.swungLate || innings.swungEarly || innings.mistimedSwing)) {
			} else {
				titleBox.paint(g);
			}
		} else {
			if ((innings.cpuBowling || innings.phase < 3)) {
			} else if (innings.dropped) {
				titleBox.paint(g);
			}
		}
	}
	
	/**
	 * Fills titleBox with the human player's fault: a swing fault for the batter, or a release
	 * fault after a drop for the bowler. Nothing changes for computer players, before phase 3, or
	 * for a batter's result type 4.
	 */
	public static final void showFaultMessage() {
		int y = (GameBase.screenHeight * 3 >> 2) - 12;
		if (innings.playerRole == 0) {
			if ((innings.cpuBatting || innings.phase < 3 || innings.resultType == 4) ||
					!(innings.missedBall || innings.swungLate || innings.swungEarly || innings.mistimedSwing)) {
			} else {
				String l1 = "", l2 = "";
				// Only the first set flag is reported, in the order missed, late, early, mistimed.
				if (innings.missedBall) {
					l1 = "" + Localizer.getString(228) + "";
					l2 = "" + Localizer.getString(229) + "";
				} else if (innings.swungLate) {
					l1 = "" + Localizer.getString(230) + "";
					l2 = "" + Localizer.getString(231) + "";
				} else if (innings.swungEarly) {
					l1 = "" + Localizer.getString(232) + "";
					l2 = "" + Localizer.getString(233) + "";
				} else if (innings.mistimedSwing) {
					l1 = "" + Localizer.getString(234) + "";
					l2 = "" + Localizer.getString(235) + "";
				}
				titleBox.clearItems();
				titleBox.bounds.y = (short)y;
				titleBox.addText(GameScreen.headerFont, l1 + " " + l2);
				titleBox.layoutItems();
				return;
			}
		} else {
			if ((innings.cpuBowling || innings.phase < 3)) {
			} else if (innings.dropped) {
				String l1, l2;
				if (innings.earlyRelease) {
					l1 = "" + Localizer.getString(219) + "";
					l2 = "" + Localizer.getString(220) + "";
				} else if (innings.wideRelease) {
					l1 = "" + Localizer.getString(221) + "";
					l2 = "" + Localizer.getString(222) + "";
				} else {
					l1 = "" + Localizer.getString(223) + "";
					l2 = "" + Localizer.getString(224) + "";	
				}
				titleBox.clearItems();
				titleBox.bounds.y = (short)y;
				titleBox.addText(GameScreen.headerFont, l1 + " " + l2);
				titleBox.layoutItems();
				return;
			}
		}
	}
	
	private static final String getRunLabel(int type) {
		switch (type) {
		case 0: return "" + Localizer.getString(225) + "";
		case 1: return "" + Localizer.getString(214) + "";
		}
		return "";
	}
	
	/**
	 * Shows the role text and, after 1.5 of phaseTime in a match, either the info box (ready) or
	 * two waiting lines.
	 */
	private final void drawBatterInfo(Graphics g) {
		int y = GameBase.screenHeight - gameFont.getHeight() >> 1;
		drawCentered(g, gameFont, getRunLabel(innings.playerRole), y);
		if (innings.isReady()) {
			if (innings.phaseTime > 98304 && !practice && !paused && !levelStart) {
				infoBox.paint(g);
			}
		} else {
			if (innings.phaseTime > 98304 && !practice && !paused && !levelStart) {
				drawCentered(g, GameScreen.bodyFont,
						"" + Localizer.getString(210) + "", GameBase.screenHeight - (GameScreen.bodyFont.getHeight() * 7 >> 1));
				drawCentered(g, GameScreen.bodyFont,
						"" + Localizer.getString(211) + "", GameBase.screenHeight - (GameScreen.bodyFont.getHeight() * 5 >> 1));
			}
		}
	}

	/**
	 * Draws the score, the bat panel, the power-up notices, the wicket icons, the meters and the
	 * centre texts. Tutorial phases 10 to 14 draw pointers at the element each one explains.
	 */
	public final void paintHud(Graphics g) {
		int x = 0, y = 0;
		
		if (innings.phase >= 9 || innings.phase <= 8) {
			// The player's score comes first: totals {30, 12} with role 1 shows "12-30".
			if (innings.totals[0] + innings.totals[1] != lastScoreSum || innings.playerRole != lastScoreIndex) {
				scoreText = ("" + innings.totals[innings.playerRole] + "-" + innings.totals[1 - innings.playerRole]);
				scoreRect.width = GameScreen.headerFont.stringWidth(scoreText);
				scoreRect.height = GameScreen.headerFont.getHeight();
				lastScoreSum = innings.totals[0] + innings.totals[1];
				lastScoreIndex = innings.playerRole;
			}
			x = GameBase.screenWidth - scoreRect.width - 4;
			y = 0;
			if (innings.phase == 10) {
				drawPointer(g, x + (scoreRect.width >> 1), y + (scoreRect.height >> 1));
			}
			GameScreen.headerFont.drawString(g, scoreText, x, y, GameBase.clipRegion);
		}
		
		// The bat panel shows during phases 4 to 7 on the pitch view, and in phase 14.
		if (innings.phase < 4 || innings.phase > 7 || cutsceneCamera) {
			if (innings.phase != 14) {
			} else {
				drawPanel(g);
			}
		} else {
			drawPanel(g);
		}
		
		// The bowler and batter power-up notices share one spot and alternate with blinkOn.
		if (innings.playerRole == 0 && innings.phase == 3 && fixToInt(innings.getProgress() * 2) > 0) {
			resultBox.paint(g);
			if (innings.bowlerPowered && blinkOn) {
				drawCentered(g, GameScreen.headerFont, "" + Localizer.getString(208) + "", GameBase.screenHeight * 2 / 3);
			}
			
			if (innings.batterPowered && !blinkOn) {
				drawCentered(g, GameScreen.headerFont, "" + Localizer.getString(209) + "", GameBase.screenHeight * 2 / 3);
			}
		} else if (innings.playerRole == 1 && innings.phase == 2) {
			if (!practice) {
				resultBox.paint(g);
			}
			if (innings.bowlerPowered && blinkOn) {
				drawCentered(g, GameScreen.headerFont, "" + Localizer.getString(208) + "", GameBase.screenHeight * 2 / 3);
			}
			
			if (innings.batterPowered && !blinkOn) {
				drawCentered(g, GameScreen.headerFont, "" + Localizer.getString(209) + "", GameBase.screenHeight * 2 / 3);
			}
		}
		
		if (innings.phase >= 11 || innings.phase <= 8) {
			if (innings.phase == 11) {
				x = GameBase.screenWidth - (bailIcon.frameWidth(0) << 1);
				y = GameScreen.headerFont.getHeight() + (bailIcon.frameHeight(0) >> 1);
				drawPointer(g, x, y);
			}
			
			if (!gameOver) {
				x = bailIcon.frameWidth(0) / 3;
				y = GameScreen.headerFont.getHeight();
				// One icon per wicket left; at 2 or more wickets down they blink.
				if (innings.wickets < 2 || blinkOn) {
					for (int i = 0; i < 3 - innings.wickets; ++i) {
						bailIcon.drawFrame(g, 0, GameBase.screenWidth - (((i + 1) * x) << 2) + x, y);
					}
				}
			}
		}
		
		if (!cutsceneCamera) {
			drawMeters(g);
		}
		
		// Once the match is over and the transition has ended, only the result text shows.
		if (gameOver && !transition.active) {
			if (!practice) {
				drawResultText(g);
			}
		} else {
			if (innings.phase >= 7) {
				drawMessageAt(g, GameBase.screenHeight >> 1);
			}
			else if ((innings.playerRole == 1 && (innings.catchable && innings.velocity[2] <= 0))
					|| innings.dropped || innings.resultType == 1) {
				drawStatusText(g);
			}
			
			drawFaultText(g);
			
			if (innings.phase == 0) {
				drawBatterInfo(g);
			}
			
			if (scoreMilestone && blinkOn) {
				drawScoreLabel(g);
			}
		}
		
	}
	
	/**
	 * Copies the position, so the caller may reuse its array.
	 */
	public final void addScoreEffect(int[] pos, String text) {
		ScoreEffect s = new ScoreEffect();
		s.pos = new int[] { pos[0], pos[1], pos[2] };
		s.text = text;
		effects.addElement(s);
	}
	
	public final void paintScoreEffects(Graphics g) {
		// After a removal the index steps back, so the element that moved into this slot is not
		// skipped.
		for (int i = 0; i < effects.size(); ++i) {
			ScoreEffect s;
			if (!(s = (ScoreEffect) effects.elementAt(i)).draw(g)) {
				effects.removeElementAt(i);
				--i;
			}
		}
	}
	
	/**
	 * batDirection -1, 0 or 1 selects frames 1 to 3 and -999 selects frame 0. The tutorial phase
	 * 14 shows a random frame and a pointer.
	 */
	public final void drawPanel(Graphics g) {
		int frame = (innings.batDirection == -999) ? 0 : innings.batDirection + 2;
		if (innings.phase == 14) {
			frame = innings.random(batAim.frameCount);
		}
		batAim.drawFrame(g, frame, GameBase.screenWidth - batAim.frameWidth(0) >> 1, GameBase.screenHeight - batAim.frameHeight(0));
		if (innings.phase == 14) {
			drawPointer(g, GameBase.screenWidth >> 1, GameBase.screenHeight - batAim.frameHeight(0));
		}
	}
	
	/**
	 * Draws the impact effect at innings.impactPos while the ball is hit, then the batter with
	 * their sparks and, when batting in practice phase 3, the key hints.
	 */
	public final void drawBatter(Graphics g) {
		if (impactFrame != -1) {
			if (!innings.ballHit || impact == null) {
			} else {
				impact.drawFrame(g, impactFrame, innings.impactPos[0] - (impact.frameWidth(0) >> 1),
						innings.impactPos[1] - (impact.frameHeight(0) >> 2));
			}
		}
		if (currentBatter != null) {
			int x = fixToInt(cameraPos[0]);
			int y = fixToInt(cameraPos[1]);
			// The feet sit at the projected point, shifted left by an eighth of the frame width.
			short height = currentBatter.frameHeight(batterFrame);
			int offset = currentBatter.frameWidth(batterFrame) >> 3;
			currentBatter.drawFrame(g, batterFrame, x - offset, y - height);
			if (innings.batterPowered) {
				drawSparks(g);
			}
			if (practice && innings.playerRole == 0 && innings.phase == 3) {
				GameState.leftKeyHint.drawFrame(g, blinkOn ? 1 : 0, x - GameBase.toScreenX(24), y - (height >> 1));
				GameState.rightKeyHint.drawFrame(g, blinkOn ? 1 : 0, x + GameBase.toScreenX(40), y - (height >> 1));
			}
		}
	}
	
	/**
	 * Screen bounding box of the four stump corners. computeStumps sets it, and it bounds the
	 * target cursor and the red marker.
	 */
	private static int minX, maxX, minY, maxY;
	/**
	 * Corners of the hitbox rectangle at the landing line in x and z, all at the landing line's y,
	 * in order (-x,-z), (+x,-z), (+x,+z), (-x,+z).
	 */
	public static final int[][] stumpCorners = new int[][] {
		{ SkiJump.landingLine[0] - (SkiJump.hitboxSize[0] >> 1),
			SkiJump.landingLine[1], SkiJump.landingLine[2] - (SkiJump.hitboxSize[2] >> 1) },
		{ SkiJump.landingLine[0] + (SkiJump.hitboxSize[0] >> 1),
				SkiJump.landingLine[1], SkiJump.landingLine[2] - (SkiJump.hitboxSize[2] >> 1) },
		{ SkiJump.landingLine[0] + (SkiJump.hitboxSize[0] >> 1),
				SkiJump.landingLine[1], SkiJump.landingLine[2] + (SkiJump.hitboxSize[2] >> 1) },
		{ SkiJump.landingLine[0] - (SkiJump.hitboxSize[0] >> 1),
				SkiJump.landingLine[1], SkiJump.landingLine[2] + (SkiJump.hitboxSize[2] >> 1) }
	};
	private static int[][] stumpScreen = new int[4][2];
	/**
	 * Per-corner tick directions, matching the corner order, so each corner gets an L bracket that
	 * points outward.
	 */
	public static final int[] stumpDx = new int[] { -5, 5, 5, -5 };
	public static final int[] stumpDy = new int[] { -5, -5, 5, 5 };
	
	/**
	 * Projects the stump corners once per level, caching their pixels and bounding box; it uses
	 * pathPos[0] as scratch and needs the pitch camera loaded.
	 */
	public final void computeStumps() {
		minX = GameBase.screenWidth; maxX = 0;
		minY = GameBase.screenHeight; maxY = 0;
		for (int i = 0; i < 4; ++i) {
			FixedMath.project(pathPos[0], stumpCorners[i]);
			int x = stumpScreen[i][0] = fixToInt(pathPos[0][0]);
			int y = stumpScreen[i][1] = fixToInt(pathPos[0][1]);
			if (x < minX) {
				minX = x;
			}
			if (x > maxX) {
				maxX = x;
			}
			if (y < minY) {
				minY = y;
			}
			if (y > maxY) {
				maxY = y;
			}
		}
	}
	
	/**
	 * Draws white 2-pixel brackets at the cached corners, then for result type 5 a red crosshair
	 * clamped to the box, or for type 4 a small blue cross.
	 */
	public final void drawStumps(Graphics g) {
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		g.setColor(16777215);
		for (int i = 0; i < 4; ++i) {
			int x = stumpScreen[i][0];
			int y = stumpScreen[i][1];
			if (stumpDx[i] > 0) {
				g.fillRect(x, y, stumpDx[i], 2);
			} else {
				g.fillRect(x + stumpDx[i], y, -stumpDx[i], 2);
			}
			if (stumpDy[i] > 0) {
				g.fillRect(x, y, 2, stumpDy[i]);
			} else {
				g.fillRect(x, y + stumpDy[i], 2, -stumpDy[i]);
			}
		}
		
		// Type 5's crosshair is clamped into the stump box, so a far miss still draws on its edge.
		if (innings.resultType == 5 || innings.resultType == 4) {
			int x = innings.markerPos[0], y = innings.markerPos[1];
			if (innings.resultType == 5) {
				g.setColor(16711680);
				if (x < minX) x = minX; else if (x > maxX) x = maxX;
				if (y < minY) y = minY; else if (y > maxY) y = maxY;
				g.drawLine(x, minY, x, maxY);
				g.drawLine(minX, y, maxX, y);
			} else {
				g.setColor(255);
				g.fillRect(x - 3, y, 8, 2);
				g.fillRect(x, y - 3, 2, 8);
			}
		}
	}
	
	/**
	 * Fixed pools of spark (batter) and dust (bowler) particles, animated in place with no
	 * allocation.
	 */
	private static final int sparkCount = 15, dustCount = 7;
	private static int[] sparkTime = new int[sparkCount],
		dustTime = new int[dustCount];
	private static int[][] sparkPos = new int[sparkCount][2], sparkVel = new int[sparkCount][2];
	private static int[][] dustPos = new int[dustCount][2], dustVel = new int[dustCount][2];
	
	private static final int PATH_LEN = 2;
	private static int[][] pathPos = new int[PATH_LEN][4];
	private static int[] pathLen = new int[PATH_LEN];
	
	/**
	 * Respawns a spark within a third of the batter frame's width either side of the batter's
	 * feet, rising at a random speed with a random start time of ±0.5 so sparks stay out of step.
	 */
	private static void resetSpark(int id) {
		int xrange = currentBatter.frameWidth(batterFrame) / 3,
				mul = intToFix(xrange);
		sparkPos[id][0] = cameraPos[0] + SkiJump.randRange(-mul, mul);
		sparkPos[id][1] = cameraPos[1];
		sparkVel[id][0] = 0;
		// Upward speeds between 32.0 and 64.0 per unit of frameDelta.
		sparkVel[id][1] = SkiJump.randRange(-131072 << 4, -131072 << 5);
		sparkTime[id] = SkiJump.randRange(-32768, 32768);
	}

	private static void resetSparks() {
		if (currentBatter != null) {
			for (int i = 0; i < sparkCount; ++i) {
				resetSpark(i);
			}
		}
	}
	
	/**
	 * Each spark's frame is its time × 3. Negative times show frame 0, and a spark past the last
	 * sparkle frame respawns.
	 */
	private void drawSparks(Graphics g) {
		for (int i = 0; i < sparkCount; ++i) {
			sparkPos[i][0] += fixMul(sparkVel[i][0], Application.frameDelta);
			sparkPos[i][1] += fixMul(sparkVel[i][1], Application.frameDelta);
			sparkTime[i] += Application.frameDelta;
			int t = fixToInt(sparkTime[i] * 3);
			if (t >= sparkle.frameCount) {
				resetSpark(i);
			} else {
				sparkle.drawFrame(g, t > 0 ? t : 0, fixToInt(sparkPos[i][0]), fixToInt(sparkPos[i][1]));
			}
		}
	}
	
	public final void drawBowler(Graphics g) {
		if (currentBowler != null) {
			int x = currentBowler.frameWidth(bowlerFrame) >> 1, y = currentBowler.frameHeight(bowlerFrame);
			currentBowler.drawFrame(g, bowlerFrame, screenPos[0] - x, screenPos[1] - y);
			if (innings.bowlerPowered) {
				drawDusts(g);
			}
		}
	}

	/**
	 * Same as resetSpark around the bowler's pixel position, with slower speeds between 16.0 and
	 * 32.0 per unit.
	 */
	private static void resetDust(int id) {
		int xrange = currentBowler.frameWidth(bowlerFrame) / 3,
				mul = intToFix(xrange);
		dustPos[id][0] = screenPos[0] + SkiJump.randRange(-mul, mul);
		dustPos[id][1] = screenPos[1];
		dustVel[id][0] = 0;
		dustVel[id][1] = SkiJump.randRange(-131072 << 3, -131072 << 4);
		dustTime[id] = SkiJump.randRange(-32768, 32768);
	}

	private static void resetDusts() {
		if (currentBowler != null) {
			for (int i = 0; i < dustCount; ++i) {
				resetDust(i);
			}
		}
	}
	
	private void drawDusts(Graphics g) {
		for (int i = 0; i < dustCount; ++i) {
			dustPos[i][0] += fixMul(dustVel[i][0], Application.frameDelta);
			dustPos[i][1] += fixMul(dustVel[i][1], Application.frameDelta);
			dustTime[i] += Application.frameDelta;
			int t = fixToInt(dustTime[i] * 3);
			if (t >= sparkle.frameCount) {
				resetDust(i);
			} else {
				sparkle.drawFrame(g, t > 0 ? t : 0, fixToInt(dustPos[i][0]), fixToInt(dustPos[i][1]));
			}
		}
	}
	
	private static int LINE_YELLOW = 0xffff00;
	private static int LINE_RED = 0xff0000;
	
	/**
	 * Draws the ball's trail up to lastSlot as 2-pixel-wide segments, coloured from yellow toward
	 * green by height, then a last segment to the ball. The two pathPos slots alternate as current
	 * and previous point.
	 */
	public final void drawPath(Graphics g) {
		int i = 0;
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		
		for (int j = 0; j <= lastSlot; ++j) {
			FixedMath.project(pathPos[i], innings.trail[j]);
			pathLen[i] = FixedMath.camera.depthOf(innings.trail[j]);
			// A segment is drawn only when both of its ends lie beyond the near plane, so points
			// behind the camera never project into stray lines.
			if (j > 1 && pathLen[i] > FixedMath.nearPlane
					&& pathLen[1 - i] > FixedMath.nearPlane) {
				// Height z / 6.0 clamped to 0..1 picks the colour: z 3.0 gives the halfway blend.
				int bz = (int)(((long)innings.trail[j][2] << 16) / 393216L), mul = (bz < 0 ? 0 : bz > 65536 ? 65536 : bz);
				g.setColor(ColorUtil.lerpColor(mul, LINE_YELLOW, 65280));
				g.drawLine(fixToInt(pathPos[i][0]), fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]), fixToInt(pathPos[1 - i][1]));
				g.drawLine(fixToInt(pathPos[i][0]) + 1, fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]) + 1, fixToInt(pathPos[1 - i][1]));
			}
			pathPos[1 - i][0] = pathPos[i][0];
			pathPos[1 - i][1] = pathPos[i][1];
			pathLen[1 - i] = pathLen[i];
			i = 1 - i;
		}
		
		// The last segment keeps the colour of the last trail segment drawn.
		FixedMath.project(pathPos[i], innings.position);
		pathLen[i] = FixedMath.camera.depthOf(innings.position);
		if (pathLen[i] > FixedMath.nearPlane && pathLen[1 - i] > FixedMath.nearPlane) {
			g.drawLine(fixToInt(pathPos[i][0]), fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]), fixToInt(pathPos[1 - i][1]));
			g.drawLine(fixToInt(pathPos[i][0]) + 1, fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]) + 1, fixToInt(pathPos[1 - i][1]));
		}
	}
	
	private static int[] shadowPos = new int[3];
	private static int[] hitPos = new int[3], tmpLen = new int[3];
	
	/**
	 * Draws the ground shadow, an optional power trail, and the ball. None show for result type 1
	 * or, on the pitch view, while the ball is not below the camera's y.
	 */
	public final void drawShadow(Graphics g) {
		if (innings.resultType == 1) return;
		if (innings.position[1] < ballStartPos[1] || cutsceneCamera) {
			shadowPos[0] = innings.position[0];
			shadowPos[1] = innings.position[1];
			int frame;
			FixedMath.project(tmpVec, shadowPos);
			int bx = fixToInt(tmpVec[0]);
			int by = fixToInt(tmpVec[1]);
			// The shadow frame comes from projected depth × frame count, clamped, and reversed by
			// count-1-bz.
			int bz = fixToInt(tmpVec[2] * shadow.frameCount);
			if (bz < 0) bz = 0; else if (bz > shadow.frameCount - 1) bz = shadow.frameCount - 1;
			frame = ball.frameCount - 1 - bz;
			
			shadow.drawFrame(g, frame, bx - (shadow.frameWidth(frame) >> 1), by - (shadow.frameHeight(frame) >> 1));
			// The trail shows while the powered side owns the ball: the bowler's power before the
			// hit, the batter's after it.
			if ((innings.bowlerPowered && !innings.ballHit) || (innings.batterPowered && innings.ballHit)) {
				drawTrail(g);
			}
			FixedMath.project(tmpVec, innings.position);
			bx = fixToInt(tmpVec[0]);
			by = fixToInt(tmpVec[1]);
			bz = fixToInt(tmpVec[2] * ball.frameCount);
			if (bz < 0) bz = 0; else if (bz > ball.frameCount - 1) bz = ball.frameCount - 1;
			frame = ball.frameCount - 1 - bz;
			ball.drawFrame(g, frame, bx - (ball.frameWidth(frame) >> 1), by - (ball.frameHeight(frame) >> 1));
		}
	}
	
	/**
	 * Puts three trail points behind the ball, 0.5 apart against its direction of travel. On the
	 * pitch view they cycle flame frames at 8 per unit of phaseTime; in the cutscene view they are
	 * small squares fading yellow to red.
	 */
	public final void drawTrail(Graphics g) {
		int scan = fixToInt(innings.phaseTime * 8), frame;
		hitPos[0] = innings.position[0];
		hitPos[1] = innings.position[1];
		hitPos[2] = innings.position[2];
		Vector3.normalize(tmpLen, innings.velocity);
		for (int i = 0; i < 3; ++i) {
			hitPos[0] += fixMul(tmpLen[0], -32768);
			hitPos[1] += fixMul(tmpLen[1], -32768);
			hitPos[2] += fixMul(tmpLen[2], -32768);
			if (FixedMath.project(tmpVec, hitPos)) {
				int bx = fixToInt(tmpVec[0]);
				int by = fixToInt(tmpVec[1]);
				frame = scan + i & 7;
				if (cutsceneCamera) {
					g.setColor(ColorUtil.lerpColor(intToFix(i) / 3, LINE_YELLOW, LINE_RED));
					g.fillRect(bx - 1, by - 1, 2, 2);
				} else {
					flame.drawFrame(g, frame, bx - (flame.frameWidth(frame) >> 1), by - (flame.frameHeight(frame) >> 1));
				}
			}
		}
	}
	
	private static int targetX = 0, targetY = 0;
	
	/**
	 * Draws a marker under or beside the target cursor. Near the centre it is a downward arrow;
	 * otherwise a sideways arrow whose length follows the spin and whose colour follows the power.
	 * vertical picks filled shapes over outlines.
	 */
	private static void drawTarget(Graphics g, boolean vertical) {
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		int x = targetX;
		int y = targetY;
		if (innings.nearCenter) {
			g.setColor(vertical ? 16776960 : 16760576);
			int halfWidth = GameBase.toScreenX(3);
			int length = GameBase.toScreenY(12);
			int top = y + cursor.frameHeight(0) / 3;
			if (vertical) {
				g.fillTriangle(x - halfWidth, top, x + halfWidth, top, x, top + length);
			} else {
				g.drawLine(x - halfWidth, top, x, top + length);
				g.drawLine(x + halfWidth, top, x, top + length);
				g.drawLine(x - halfWidth - 1, top, x - 1, top + length);
				g.drawLine(x + halfWidth + 1, top, x + 1, top + length);
			}
			return;
		}
		// Spin 0.5 gives no offset; spin 0.25 gives -(-0.25) × 48 scaled pixels, an arrow 12
		// pixels to the right.
		int spin = -(innings.spin - 32768);
		int offset;
		if (innings.bowlPower > 32768) {
			g.setColor(vertical ? 65280 : 57088);
			offset = spin * GameBase.toScreenX(48);
		} else {
			g.setColor(vertical ? 255 : 191);
			offset = spin * GameBase.toScreenX(48);
		}
		offset = fixToInt(offset);
		int gs = GameBase.toScreenY(3);
		int top = y - gs;
		int bottom = y + gs;
		int tip = (bottom - top) * 2 / 3 + top;
		int rx;
		if (offset < 0) {
			rx = x - cursor.frameWidth(0) / 3;
		} else {
			rx = x + cursor.frameWidth(0) / 3;
		}
		if (vertical) {
			g.fillTriangle(rx, top, rx, bottom, rx + offset, tip);
			return;
		}
		g.drawLine(rx, top, rx + offset, tip);
		g.drawLine(rx, bottom, rx + offset, tip);
		g.drawLine(rx, top + 1, rx + offset, tip);
		g.drawLine(rx, bottom - 1, rx + offset, tip);
	}
	
	/**
	 * Shown only in phases 1 to 6. In practice phase 3 a popup for the bowler also points at the
	 * cursor.
	 */
	public final void drawAim(Graphics g) {
		if (innings.phase < 1 || innings.phase >= 7) {
			return;
		}
		
		if (showingPopup && innings.playerRole == 1 && innings.phase == 3) {
			drawPointer(g, targetX, targetY);
		}
		
		drawTarget(g, true);
		cursor.drawFrame(g, 0, targetX - (cursor.frameWidth(0) >> 1), targetY - (cursor.frameHeight(0) >> 1));
	}
	
	/**
	 * Puts the level's walkers back at their start and the crowd objects at their start values,
	 * but only when that level's sprites are loaded; walkTime is reset either way.
	 */
	public final void refreshCrowd() {
		try {
			if (level == -1 || level != loadedLevel || !hasCrowd) {
			} else {
				if (walkerNames[level] != null && walkerPos != null) {
					for (int i = 0; i < walkerPos.length; ++i) {
						walkerPos[i][0] = intToFix(walkerX[level][i]);
						walkerPos[i][1] = intToFix(walkerY[level][i]);
					}
				}
				if (crowdNames[level] != null && crowdState != null) {
					for (int i = 0; i < crowdState.length; ++i) {
						crowdState[i][0] = crowdSpeedX[level];
						crowdState[i][1] = crowdSpeedY[level];
						crowdState[i][2] = 0;
						// On level 0 the second crowd object starts at z 6.0, above the first.
						if (level == 0 && i == 1) {
							crowdState[i][2] = 393216;
						}
					}
				}
			}
			walkTime = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int walkTime = 0;
	
	/**
	 * Per-level side sprite names; only level 0 has any, and the other rows are null so loaders
	 * skip them.
	 */
	public static final String[][] sideSpriteNames = {
		{ "leftlamp", "rightlamp", "roadblock" },
		null, null, null
	};
	
	/**
	 * Ball y thresholds for the side sprites: drawCrowd draws the ball before the first sprite
	 * whose threshold the ball has reached, so later sprites cover it.
	 */
	public static final int[][] sideLimits = {
		{ FixedMath.fp("-2"), FixedMath.fp("-2"), FixedMath.fp("-4") },
		null, null, null
	};
	
	public static final int[][][] sideOffsets = {
		{ { 46, 95 }, { 118, 94 }, { 67, 130 } },
		null, null, null
	};
	
	/**
	 * Walkers per level with start pixel x and y and signed speed in pixels per unit of
	 * frameDelta; only level 0 has names.
	 */
	public static final String[][] walkerNames = {
		{ "walkerright", "walkerleft" },
		null, null, null
	};
	
	public static final int[][] walkerX = {
		{ 0, 200 }, { 0 }, { 0 }, { 0 }
	};
	
	public static final int[][] walkerY = {
		{ 123, 123 }, { 0 }, { 0 }, { 0 }
	};
	
	public static final int[][] walkerSpeed = {
		{ 6, -6 }, { 0 }, { 0 }, { 0 }
	};
	
	/**
	 * Looks up the level's side, walker and crowd sheets in the atlas and sizes their state
	 * arrays; hasCrowd is set only when the first crowd sheet exists.
	 */
	public final void loadLevelSprites(ImageAtlas resource, int level) {
		hasCrowd = false;
		if (sideSpriteNames[level] != null) {
			sideSprites = new AtlasSheet[sideSpriteNames[level].length];
			for (int i = 0; i < sideSpriteNames[level].length; ++i) {
				sideSprites[i] = resource.getSheet(sideSpriteNames[level][i]);
			}
		}
		if (walkerNames[level] != null) {
			walkerSprites = new AtlasSheet[walkerNames[level].length];
			for (int i = 0; i < walkerNames[level].length; ++i) {
				walkerSprites[i] = resource.getSheet(walkerNames[level][i]);
			}
			walkerPos = new int[walkerNames[level].length][2];
		}
		if (crowdNames[level] != null) {
			crowdSprites = new AtlasSheet[crowdNames[level].length];
			for (int i = 0; i < crowdNames[level].length; ++i) {
				crowdSprites[i] = resource.getSheet(crowdNames[level][i]);
			}
			crowdState = new int[crowdNames[level].length][3];
			hasCrowd = (crowdSprites[0] != null);
		}
		refreshCrowd();
	}
	
	public static boolean crowdHit = false, hasCrowd = false;
	
	private int[][] walkerPos;
	
	public static final String[][] crowdNames = {
		{ "coach", "train" },
		{ "jogger" },
		{ "dog" },
		{ "bike" }
	};
	
	public static final int[][] crowdAccel = {
		{ -262144, 327680 },
		{ -196608 },
		{ 196608 },
		{ -131072 }
	};
	
	public static final int[][][] crowdPaths = {
		{ { FixedMath.fp("8.0"), 256 << 10 }, { FixedMath.fp("10.0"), 192 << 10 } },
		{ { 96 << 10, 160 << 10 } },
		{ { 128 << 10, 96 << 10 } },
		{ { 128 << 10, 128 << 10 } }
	};
	
	public static final int[] crowdSpeedY = {
		-6 << 16, 6 << 16, 8 << 16, 9 << 16
	};
	
	public static final int[] crowdSpeedX = {
		16 << 16, 12 << 16, 12 << 16, 8 << 16
	};
	
	/**
	 * World position (x, y, z) of each crowd object, projected by drawCrowd. updateCrowd moves x
	 * by crowdAccel per unit of frameDelta, 1.5 times as fast after crowdHit.
	 */
	public static int[][] crowdState;
	
	/**
	 * Drops every level sprite reference and the level atlas. The state arrays go with them, so
	 * later update and draw calls find null and skip the crowd.
	 */
	public final void unloadSprites() {
		if (sideSprites != null) {
			for (int i = 0; i < sideSprites.length; ++i) {
				sideSprites[i] = null;
			}
			sideSprites = null;
		}
		if (walkerSprites != null) {
			for (int i = 0; i < walkerSprites.length; ++i) {
				walkerSprites[i] = null;
			}
			walkerSprites = null;
		}
		if (crowdSprites != null) {
			for (int i = 0; i < crowdSprites.length; ++i) {
				crowdSprites[i] = null;
			}
			crowdSprites = null;
		}
		if (levelAnim != null) {
			levelAnim.unloadAll();
			levelAnim.unregister();
			levelAnim = null;
		}
		crowdState = null;
		walkerPos = null;
		hasCrowd = false;
	}
	
	private static AtlasSheet[] sideSprites, walkerSprites, crowdSprites;
	
	/**
	 * Moves the walkers every frame, and the crowd objects while their run is active. The run ends
	 * when every object is 18.0 or more from x 0.
	 */
	public final void updateCrowd() {
		try {
			if (level == -1 || !hasCrowd) {
			} else {
				walkTime += Application.frameDelta;
				if (walkerPos != null) {
					for (int i = 0; i < walkerPos.length; ++i) {
						if (walkerSprites[i] == null) {
						} else {
							int[] pos = walkerPos[i];
							int y = walkerY[level][i],
								speed = walkerSpeed[level][i];
							
							// pos is in 16.16 pixels, so speed 6 moves 6 pixels per unit of
							// frameDelta.
							pos[0] += speed * Application.frameDelta;
							if (level == 4 && i == 0 && pos[0] > 0) {
								pos[1] += fixMul(49152, Application.frameDelta);
							}
							
							// A walker heading right wraps from past 176 pixels (11534336) to just
							// off the left edge. A walker heading left wraps from beyond its width
							// plus 352 pixels to 176 again.
							if (speed > 0 && pos[0] > 11534336) {
								pos[0] = intToFix(-walkerSprites[i].frameWidth(0));
								pos[1] = intToFix(y);
							}
							if (speed < 0 && pos[0] < intToFix(-walkerSprites[i].frameWidth(0) - 352)) {
								pos[0] = 11534336;
								pos[1] = intToFix(y);
							}
						}
					}
				}
				// crowdActive is cleared first and set again by any object still inside 18.0, so
				// the run ends on the frame the last one leaves.
				if (!crowdActive || crowdState == null) {
				} else {
					crowdActive = false;
					for (int i = 0; i < crowdState.length; ++i) {
						int mul = fixMul(crowdAccel[level][i], Application.frameDelta);
						crowdState[i][0] += crowdHit ? mul * 3 >> 1 : mul;
						if (abs(crowdState[i][0]) < 18 << 16) {
							crowdActive = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the crowd run: each object starts near ±crowdSpeedX (±2.0 random) on the side
	 * opposite its motion. Level 1's jogger starts near +12.0, moves at -3.0 per unit and ends at
	 * -18.0 about 10 units later.
	 */
	public static final void triggerCrowd() {
		if (crowdState == null) {
			return;
		}
		
		for (int i = 0; i < crowdState.length; ++i) {
			crowdState[i][0] = -crowdSpeedX[level] + SkiJump.randRange(-2 << 16, 2 << 16);
			if (crowdAccel[level][i] < 0) {
				crowdState[i][0] = -crowdState[i][0];
			}
			crowdState[i][1] = crowdSpeedY[level];
			crowdState[i][2] = (level == 0 && i == 1) ? 393216 : 0;
		}
		
		crowdHit = false;
		crowdActive = true;
		ballsUntilCrowd = 4;
	}
	
	/**
	 * Draws walkers at scaled screen positions, then active crowd objects projected from the world
	 * with their feet on the point, then side sprites. The ball shadow may go in among the side
	 * sprites.
	 */
	public final void drawCrowd(Graphics g) {
		if (level == -1) {
			return;
		}
		
		// All animated level sprites step 4 frames per unit of walkTime and share the same phase.
		int time = walkTime << 2;
		
		if (walkerPos == null || walkerSprites == null) {
		} else {
			for (int i = 0; i < walkerPos.length; ++i) {
				if (walkerSprites[i] == null) {
				} else {
					int x = fixMul(walkerPos[i][0], GameBase.scaleX),
							y = fixMul(walkerPos[i][1], GameBase.scaleY);
					int idx;
					// The loops wrap the frame into 0..frameCount-1 both ways, so a negative time
					// cannot index outside the sheet.
					for (idx = fixToInt(time); idx < 0; idx += walkerSprites[i].frameCount) {}
					for (; idx > walkerSprites[i].frameCount - 1; idx -= walkerSprites[i].frameCount) {}
					walkerSprites[i].drawFrame(g, idx, fixToInt(x), fixToInt(y));
				}
			}
		}
		if (crowdActive && crowdState != null && crowdSprites != null) {
			for (int i = 0; i < crowdState.length; ++i) {
				if (crowdSprites[i] == null) {
				} else {
					FixedMath.project(tmpVec, crowdState[i]);
					int idx;
					for (idx = fixToInt(time); idx < 0; idx += crowdSprites[i].frameCount) {}
					for (; idx > crowdSprites[i].frameCount - 1; idx -= crowdSprites[i].frameCount) {}
					crowdSprites[i].drawFrame(g, idx,
							fixToInt(tmpVec[0]) - (crowdSprites[i].frameWidth(idx) >> 1), fixToInt(tmpVec[1]) - crowdSprites[i].frameHeight(idx));
				}
			}
		}
		if (sideSprites == null) {
		} else {
			for (int i = 0; i < sideSprites.length; ++i) {
				if (sideSprites[i] == null) {
				} else {
					int idx;
					for (idx = fixToInt(time); idx < 0; idx += sideSprites[i].frameCount) {}
					for (; idx > sideSprites[i].frameCount - 1; idx -= sideSprites[i].frameCount) {}
					// sideDrawn makes this happen at most once per frame and stops paintPitch from
					// drawing the shadow a second time.
					if (sideLimits[level] != null && !sideDrawn && innings.position[1] <= sideLimits[level][i]) {
						sideDrawn = true;
						drawShadow(g);
					}
					sideSprites[i].drawFrame(g, idx, GameBase.toScreenX(sideOffsets[level][i][0]), GameBase.toScreenY(sideOffsets[level][i][1]));
				}
			}
		}
	}
	
	private void drawCenteredText(Graphics g, String text, int x, int y) {
		short w = GameScreen.bodyFont.stringWidth(text),
				h = GameScreen.bodyFont.getHeight();
		GameScreen.bodyFont.drawString(g, text, x - (w >> 1), y - (h >> 1), GameBase.clipRegion);
	}
	
	/**
	 * Fills the practice popup for a phase and sets showingPopup, which holds update (before phase
	 * 9) until a key clears it. inField means the player is bowling. Phases with nothing to show
	 * for the role leave showingPopup unchanged.
	 */
	private static void setMessage(int type) {
		popupBox.clearItems();
		boolean inField = (innings.playerRole == 1);
		switch (type) {
		case 0:
			if (inField) {
				switch (innings.ballCount) {
				case 1: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(265) + "");
				break;
				case 2: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(266) + "");
				break;
				case 3: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(267) + "");
				break;
				}
			} else {
				switch (innings.ballCount) {
				case 1: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(268) + "");
				break;
				case 2: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(269) + "");
				break;
				case 3: popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(270) + "");
				break;
				}
			}
			showingPopup = true;
			break;
		case 2:
			if (inField) {
				popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(271) + "");
				showingPopup = true;
			}
			break;
		case 3:
			popupBox.addText(GameScreen.bodyFont, inField ?
					"" + Localizer.getString(272) + "" :
						"" + Localizer.getString(273) + "");
			showingPopup = true;
			break;
		case 4:
			if (!inField) {
				popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(274) + "");
				showingPopup = true;
			}
			break;
		case 9:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(258) + "" +
					"" + Localizer.getString(259) + "");
			showingPopup = true;
			break;
		case 10:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(260) + "");
			showingPopup = true;
			break;
		case 11:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(261) + "");
			showingPopup = true;
			break;
		case 12:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(262) + "");
			showingPopup = true;
			break;
		case 13:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(263) + "");
			showingPopup = true;
			break;
		case 14:
			popupBox.addText(GameScreen.bodyFont, "" + Localizer.getString(264) + "");
			showingPopup = true;
			break;
		}
		popupBox.bounds.x = 0;
		popupBox.bounds.y = (short)(GameBase.screenHeight / 8);
		popupBox.bounds.width = (short)GameBase.screenWidth;
		popupBox.bounds.height = (short)(GameBase.screenHeight * 6 / 8);
		// While bowling in phase 3 the popup moves to the top so the target stays visible.
		if (inField && innings.phase == 3) {
			popupBox.bounds.y = 0;
		}
		popupBox.layoutItems();
	}
	
	/**
	 * Draws the popup on a strip copied from the app's backdrop image, or filled with its colour,
	 * with a header sprite above it. The header title depends on the phase.
	 */
	private void drawBottomBar(Graphics g) {
		if (!showingPopup && innings.phase < 9) {
			return;
		}
		try {
			if (GameState.app.background != null) {
				g.drawRegion(GameState.app.background, 0, popupBox.bounds.y + popupBox.contentBounds.y - 4,
						GameState.app.background.getWidth() < GameBase.screenWidth ? GameState.app.background.getWidth() : GameBase.screenWidth,
						popupBox.contentBounds.height + 16,
						0, 0, popupBox.bounds.y + popupBox.contentBounds.y - 8, 20);
			} else {
				if (AtlasSheet.clipDirty) {
					g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
					AtlasSheet.clipDirty = false;
				}
				g.setColor(GameState.app.backgroundColor);
				g.fillRect(0, popupBox.bounds.y + popupBox.contentBounds.y - 4,
						GameBase.screenWidth, popupBox.contentBounds.height + 16);
			}
		} catch (Exception e) {
		}
		
		popupBox.paint(g);
		
		int y = popupBox.bounds.y + popupBox.contentBounds.y - GameState.headerSprite.frameHeight(0) - 2;
		GameState.headerSprite.drawFrame(g, 0, 0, y);
		
		y += (GameState.headerSprite.frameHeight(0) - GameScreen.bodyFont.getHeight()) >> 1;
		
		// Phases up to 7, phase 9 and phases after 9 each get their own header title; phase 8 gets
		// none.
		if (innings.phase <= 7) {
			drawCentered(g, GameScreen.bodyFont, "" + Localizer.getString(275) + "", y);
		}
		if (innings.phase == 9) {
			drawCentered(g, GameScreen.bodyFont, "" + Localizer.getString(276) + "", y);
		}
		if (innings.phase > 9) {
			drawCentered(g, GameScreen.bodyFont, "" + Localizer.getString(277) + "", y);
		}
	}

	/**
	 * Fills a yellow triangle from the middle of the popup, 16 pixels wide at its base, to the
	 * point shown.
	 */
	private void drawPointer(Graphics g, int x, int y) {
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			AtlasSheet.clipDirty = false;
		}
		int py = popupBox.bounds.y + popupBox.contentBounds.y + (popupBox.contentBounds.height / 2);
		g.setColor(16776960);
		g.fillTriangle((GameBase.screenWidth >> 1) - 8, py, (GameBase.screenWidth >> 1) + 8, py, x, y);
	}
	
	/**
	 * Practice-only hints for the phase. The bowler's phase 2 shows three coloured zones under the
	 * power bar; the batter's phase 3 shows a wedge beside the left bar. The popup strip is drawn
	 * on top when one is up.
	 */
	private void drawOverlay(Graphics g) {
		switch (innings.phase) {
		case 0:
			drawBottomBar(g);
			return;
		case 2: {
			if (innings.playerRole == 1) {
				if (!showingPopup) {
					int ty = rightPowerBar.bounds.y + rightPowerBar.bounds.height + GameBase.toScreenX(2),
							by = ty + GameBase.toScreenX(16);
					short lx = rightPowerBar.bounds.x;
					int rx = rightPowerBar.bounds.x + rightPowerBar.bounds.width,
							cx = lx + (rightPowerBar.bounds.width >> 1),
							dx = cx - GameBase.toScreenY(4), ex = cx + GameBase.toScreenY(4);
					
					if (AtlasSheet.clipDirty) {
						g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
						AtlasSheet.clipDirty = false;
					}
					
					g.setColor(65280);
					g.fillTriangle(lx, by, lx, ty, dx, ty);
					drawCenteredText(g, "" + Localizer.getString(278) + "", lx, by);
					g.setColor(16776960);
					g.fillTriangle(cx, by, dx, ty, ex, ty);
					drawCenteredText(g, "" + Localizer.getString(279) + "", cx, by + GameBase.toScreenX(16));
					g.setColor(255);
					g.fillTriangle(ex, ty, rx, ty, rx, by);
					drawCenteredText(g, "" + Localizer.getString(280) + "", rx, by);
				}
				drawBottomBar(g);
				return;
			}
			break;
		}
		case 3:
			if (innings.playerRole != 1 && !showingPopup) {
				int s = (leftPowerBar.bounds.x + leftPowerBar.bounds.width) + 2;
				int e = s + GameBase.toScreenX(16);
				short y = leftPowerBar.bounds.y;
				int h = leftPowerBar.bounds.y + leftPowerBar.bounds.height;
				if (AtlasSheet.clipDirty) {
					g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
					AtlasSheet.clipDirty = false;
				}
				g.setColor(16383);
				g.fillTriangle(s, y, e, y, s, h);
				GameScreen.bodyFont.drawString(g, "" + Localizer.getString(281) + "", s, y - (GameScreen.bodyFont.getHeight() >> 1) + leftPowerBar.bounds.height * 2 / 3,
						GameBase.clipRegion);
			}
			drawBottomBar(g);
			return;
		case 4:
			if (innings.playerRole == 1) {
				return;
			}
			drawBottomBar(g);
			return;
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			drawBottomBar(g);
			break;
		}
	}
	
	/**
	 * Switches to the cutscene camera before any projection, then draws the backdrop image,
	 * splash, ball, the landing path for big hits, target markers, effects and HUD in
	 * back-to-front order.
	 */
	public final void paintCutscene(Graphics g) {
		if (!cutsceneCamera) {
			useCutsceneCamera();
		}
		if (cutscene != null) {
			if (AtlasSheet.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
				AtlasSheet.clipDirty = false;
			}
			g.drawImage(cutscene, 0, 0, 20);
		}
		
		drawSplash(g);
		drawShadow(g);
		
		if (innings.phase == 7 && (innings.runs > 4 || innings.trickHits > 0)) {
			setLandingAt(innings.getProgress());
			drawPath(g);
		}
		
		if (innings.targetPoints > 0) {
			drawFieldMarkers(g);
		}
		
		paintScoreEffects(g);
		
		paintHud(g);
		
		drawBounceDust(g);
		
		drawHitMarker(g);
	}
	
	private static int rainCount = 50;
	public int[] rainDrops;
	
	/**
	 * Scatters the drops over the screen. The type picks one of three speed layers: below 3 is
	 * slowest and falls to 3/4 of the height; 4 to 6 is middle and falls to 7/8; 3 and 7 up are
	 * fastest and fall to near the bottom.
	 */
	public final void initRain() {
		// five ints per drop: x, y, dx, dy, type
		rainDrops = new int[rainCount * 5];
		for (int i = 0; i < rainCount; ++i) {
			rainDrops[i * 5 + 0] = SkiJump.randRange(0, GameBase.screenWidth);
			rainDrops[i * 5 + 1] = SkiJump.randRange(0, GameBase.screenHeight);
			rainDrops[i * 5 + 4] = SkiJump.randRange(1, 10);
			if (rainDrops[i * 5 + 4] < 3) {
				rainDrops[i * 5 + 2] = -(GameBase.screenHeight / 44);
				rainDrops[i * 5 + 3] = (GameBase.screenHeight / 42);
			}
			else if (rainDrops[i * 5 + 4] > 3 && rainDrops[i * 5 + 4] < 7) {
				rainDrops[i * 5 + 2] = -(GameBase.screenHeight / 46);
				rainDrops[i * 5 + 3] = (GameBase.screenHeight / 42) + 2;
			}
			else
			{
				rainDrops[i * 5 + 2] = -(GameBase.screenHeight / 48);
				rainDrops[i * 5 + 3] = (GameBase.screenHeight / 42) + 4;
			}
		}
	}
	
	/**
	 * Moves every drop and draws it as a streak. A drop past its layer's floor draws a small
	 * splash when draw is set and respawns anywhere; with draw false the splashes are skipped and
	 * every streak is drawn at the end of the loop.
	 */
	public final void updateRain(Graphics g, boolean draw) {
		if (AtlasSheet.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
			AtlasSheet.clipDirty = false;
		}
		
		int fhy = (GameBase.screenHeight * 3 / 4);
		int mhy = (GameBase.screenHeight * 7 / 8) - 8;
		int lhy = GameBase.screenHeight - 8;
		for (int i = 0; i < rainCount; ++i) {
			// Drops move a fixed amount per call, not per unit of frameDelta, so rain speed
			// follows the frame rate.
			rainDrops[i * 5 + 0] += rainDrops[i * 5 + 2];
			rainDrops[i * 5 + 1] += rainDrops[i * 5 + 3];
			if (rainDrops[i * 5 + 4] < 3 && rainDrops[i * 5 + 1] > fhy) {
				if (draw) {
					g.setColor(4031726);
					g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 3, 3);
				}
				rainDrops[i * 5 + 1] = SkiJump.randRange(0, GameBase.screenHeight);
				rainDrops[i * 5 + 0] = SkiJump.randRange(0, GameBase.screenWidth);
			}
			int color;
			if (rainDrops[i * 5 + 4] > 3 && rainDrops[i * 5 + 4] < 7) {
				color = 6657225;
				if (rainDrops[i * 5 + 1] > mhy) {
					if (draw) {
						g.setColor(4418715);
						g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 2, 2);
					}
					rainDrops[i * 5 + 1] = SkiJump.randRange(0, GameBase.screenHeight);
					rainDrops[i * 5 + 0] = SkiJump.randRange(0, GameBase.screenWidth);
				}
			} else {
				color = 18843;
				if (rainDrops[i * 5 + 1] > lhy) {
					if (draw) {
						g.setColor(83054);
						g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 1, 1);
					}
					rainDrops[i * 5 + 1] = SkiJump.randRange(0, GameBase.screenHeight);
					rainDrops[i * 5 + 0] = SkiJump.randRange(0, GameBase.screenWidth);
				}
			}
			// The streak runs from the new position back one step.
			g.setColor(color);
			g.drawLine(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1],
					rainDrops[i * 5 + 0] - rainDrops[i * 5 + 2], rainDrops[i * 5 + 1] - rainDrops[i * 5 + 3]);
		}
	}
	
	public boolean sideDrawn;
	
	/**
	 * Draws the pitch view back to front. The ball's shadow goes in before the bowler, batter,
	 * stumps or last, according to the ball's y against theirs, so nearer figures cover it. The
	 * HUD, effects and practice overlay follow.
	 */
	public final void paintPitch(Graphics g) {
		sideDrawn = false;
		
		// Restores the pitch camera if a cutscene frame loaded the other one.
		if (cutsceneCamera) {
			resetCameraMatrices();
		}
		
		if (background != null) {
			if (AtlasSheet.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				AtlasSheet.clipDirty = false;
			}
			g.drawImage(background, 0, 0, 20);
			if (level == 3) {
				updateRain(g, true);
			}
			if (transition.active) {
				transition.draw(g);
				return;
			}
		} else {
			if (AtlasSheet.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				AtlasSheet.clipDirty = false;
			}
			g.setColor(3162270);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		}
		if (innings.phase > 8) {
		} else {
			drawCrowd(g);
			
			if (innings.phase < 4) {
				drawFieldMarkers(g);
			}
			
			// Exactly one of these y ranges holds for any ball position, and sideDrawn skips them
			// all once drawCrowd has drawn the shadow.
			if (!sideDrawn && innings.phase >= 4 && innings.position[1] < innings.bowlerPos[1]) {
				drawShadow(g);
			}
			
			drawBowler(g);
			
			drawSplash(g);
			
			if (!sideDrawn && innings.phase >= 4 && innings.position[1] > innings.bowlerPos[1] && innings.position[1] < innings.batterPos[1]) {
				drawShadow(g);
			}
			
			drawBatter(g);
			
			if (!sideDrawn && innings.phase >= 4 && innings.position[1] > innings.batterPos[1] && innings.position[1] < SkiJump.landingLine[1]) {
				drawShadow(g);
			}
			
			drawStumps(g);
			
			drawAim(g);
			
			if (!sideDrawn && innings.phase >= 4 && innings.position[1] > SkiJump.landingLine[1]) {
				drawShadow(g);
			}
			
			paintScoreEffects(g);
			
			if (innings.playerRole == 0 && innings.phase >= 3 && innings.phase <= 4) {
				drawRunInfo(g);
			}
		}
		paintHud(g);
		
		drawBounceDust(g);
		
		drawHitMarker(g);
		
		if (practice) {
			drawOverlay(g);
		}
	}
	
	/**
	 * Subtraction binds before >>, so x is (screenWidth - width) / 2.
	 */
	public static final void drawCentered(Graphics g, Font font, String text, int y) {
		short width = font.stringWidth(text);
		font.drawString(g, text, GameBase.screenWidth - width >> 1, y, GameBase.clipRegion);
	}
	
	/**
	 * y is an offset from the bottom edge: 0 sits the text on it and positive values push it below
	 * the screen.
	 */
	public static final void drawRightAligned(Graphics g, Font font, String text, int y) {
		short width = font.stringWidth(text);
		short height = font.getHeight();
		font.drawString(g, text, (short)(GameBase.screenWidth - width),
				(short)(GameBase.screenHeight - height + y),
				GameBase.clipRegion);
	}
	
	/**
	 * Draws the level intro on the cutscene image: a heading and the target markers with their
	 * points, revealed over time.
	 */
	public final void paintIntro(Graphics g) {
		if (!cutsceneCamera) {
			useCutsceneCamera();
		}
		if (cutscene != null) {
			if (AtlasSheet.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				AtlasSheet.clipDirty = false;
			}
			g.drawImage(cutscene, 0, 0, 20);
		}
		if (transition.active) {
			transition.draw(g);
			return;
		}
		
		drawCentered(g, GameScreen.headerFont,
				"" + Localizer.getString(207) + "", GameScreen.headerFont.getHeight() >> 1);
		
		drawScorePopups(g, true);
	}
	
	private int bobPhase;
	/**
	 * Time left, in frameDelta units, for the corner hint: it shows until the last 1.0, then
	 * slides down one body-font line and is gone.
	 */
	public static int introX = 327680;
	public static int kickPower = 1;
	/**
	 * Last soft-key code (-6 or -7) pressed, reset to -99999 by any other key.
	 */
	public static int lastKey = -99999;
	
	/**
	 * Reveals the level's scoring targets one by one as frameTimer grows, bobbing the last hit
	 * one. Once all have shown, plus one more step, the info box blinks.
	 */
	public final void drawScorePopups(Graphics g, boolean text) {
		try {
			int vis = 0, drawn = 0;
			
			// Two targets per unit of frameTimer: at 1.5, three markers may show.
			int remaining = fixToInt(frameTimer * 2);
			
			bobPhase += fixMul(Application.frameDelta, 8388608);
			
			while (bobPhase < 0) bobPhase += 16777217;
			while (bobPhase > 16777216) bobPhase -= 16777217;
			
			for (int i = 0; i < innings.colliders.size(); ++i) {
				if (vis >= remaining) {
					return;
				}
				if (SkiJump.trickPoints[level][i] > 0) {
					drawScorePopup(g, i, text);
					++vis;
					++drawn;
				}
			}
			
			// drawn counts shown targets, so the info box appears one step after the last.
			if (remaining > drawn + 1) {
				if (blinkOn) {
					infoBox.paint(g);
				}
			}
		} catch (Exception e) {
		}
	}
	
	private static int[] tmpVec3 = new int[3];
	
	/**
	 * Draws the marker for one target: frame 0 for scored targets, bobbing when it is the last
	 * hit, frame 1 otherwise. With text, its points show below it, clamped to the screen width.
	 */
	public final void drawScorePopup(Graphics g, int index, boolean text) {
		if (index < 0 || index >= innings.colliders.size())
			return;
		int y = fixToInt((FixedMath.sin(bobPhase) + 65536) * GameBase.toScreenY(4));
		
		if (SkiJump.trickPoints[level][index] > 0) {
			innings.getTargetCenter(tmpVec3, index);
			// The target centre's z is doubled before projection, so the marker floats above the
			// target.
			tmpVec3[2] = tmpVec3[2] << 1;
			FixedMath.project(pathPos[0], tmpVec3);
			int x = fixToInt(pathPos[0][0]), ry = fixToInt(pathPos[0][1]),
				dx = arrow.frameWidth(0) >> 1, dy = arrow.frameHeight(0) >> 1;
			if ((innings.scoredMask & (1 << index)) != 0) {
				arrow.drawFrame(g, 0, x - dx, ry - dy - (innings.hitIndex == index ? y : 0));
			} else {
				arrow.drawFrame(g, 1, x - dx, ry - dy);
			}
			if (text) {
				String s = "+" + SkiJump.trickPoints[level][index];
				short mw = GameScreen.headerFont.stringWidth(s), mh = GameScreen.headerFont.getHeight();
				x = (x - (mw >> 1) < 0) ? 0 : (x - (mw >> 1) > GameBase.screenWidth - mw) ? GameBase.screenWidth - mw : x - (mw >> 1);
				ry = ry + dy + (mh >> 1);
				GameScreen.headerFont.drawString(g, s, x, ry, GameBase.clipRegion);
			}
		}
	}
	
	/**
	 * Same markers as drawScorePopup without text. It also advances bobPhase, so calling both in
	 * one frame doubles the bob speed.
	 */
	public final void drawFieldMarkers(Graphics g) {
		if (level == -1)
			return;
		
		int y, x, rx;
		
		// The bob height runs 0 to 8 scaled pixels as (sin + 1) × 4.
		bobPhase += fixMul(Application.frameDelta, 8388608);
		while (bobPhase < 0) bobPhase += 16777217;
		while (bobPhase > 16777216) bobPhase -= 16777217;
		
		y = fixToInt((FixedMath.sin(bobPhase) + 65536) * GameBase.toScreenY(4));
		
		for (int i = 0; i < innings.colliders.size(); ++i) {
			if (SkiJump.trickPoints[level][i] > 0) {
				innings.getTargetCenter(tmpVec3, i);
				tmpVec3[2] = tmpVec3[2] << 1;
				FixedMath.project(pathPos[0], tmpVec3);
				x = fixToInt(pathPos[0][0]) - (arrow.frameWidth(0) >> 1);
				rx = fixToInt(pathPos[0][1]) - (arrow.frameHeight(0) >> 1);
				if ((innings.scoredMask & (1 << i)) != 0) {
					arrow.drawFrame(g, 0, x, rx - (innings.hitIndex == i ? y : 0));
				} else {
					arrow.drawFrame(g, 1, x, rx);
				}
			}
		}
	}
	
	/**
	 * Picks the frame's view. The intro shows while levelStart is set. The cutscene shows outside
	 * practice for a big or off-field hit with the bowler still, no fault or crowd hit and no
	 * celebration, and also after the match or during a transition. Otherwise the pitch shows.
	 * Pause and intro overlays go on top.
	 */
	public final void render(Graphics g) {
		// The ball is on the field while its y is at least fieldEnd's y and its x is within ±6.0.
		boolean offField = !(innings.position[1] >= SkiJump.fieldEnd[1] && innings.position[0] >= -393216 && innings.position[0] <= 393216);
		boolean bigShot = !(innings.runs <= 4 && (innings.targetPoints <= 0 || innings.phase != 7));
		boolean bowlerStill = innings.bowlerVelocity[0] == 0 && innings.bowlerVelocity[1] == 0;
		boolean noFault = innings.resultType != 1 && (!innings.dropped || innings.allTargetsHit);
		boolean celebrating = innings.phase == 7 && innings.phaseTime > innings.phaseDuration && batterIndex == 1;
		if (levelStart) {
			loadBackgrounds(1);
			paintIntro(g);
		} else if ((innings.phase >= 4 && (bigShot || offField) && bowlerStill && noFault && !crowdHit && !celebrating
				|| gameOver || transition.active) && !practice) {
			loadBackgrounds(1);
			paintCutscene(g);
			if (level == 3) {
				updateRain(g, false);
			}
		} else {
			loadBackgrounds(0);
			paintPitch(g);
		}
		if (transition.active) {
			transition.draw(g);
			return;
		}
		short lineHeight = GameScreen.bodyFont.getHeight();
		// After the result phase's time is up in a match, the info box prompts for the next ball.
		if (innings.phase == 7 && innings.phaseTime > innings.phaseDuration && !practice && !paused && !levelStart && !gameOver) {
			infoBox.paint(g);
		}
		// The quit prompt replaces the menu; the menu is updated and painted on the app backdrop.
		if (paused) {
			if (showQuitPrompt) {
				drawCentered(g, GameScreen.bodyFont, "" + Localizer.getString(205) + "",
						GameBase.screenHeight - lineHeight >> 1);
				drawCentered(g, GameScreen.bodyFont, "" + Localizer.getString(206) + "",
						GameBase.screenHeight + lineHeight >> 1);
				return;
			}
			stage.update();
			GameState.app.drawBackdrop(g, stage);
			stage.paint(g);
			return;
		}
		// The hint stays still while introX is above 1.0, then slides down by (1.0 - introX) ×
		// line height, so at 0.5 it is half a line lower.
		if (!levelStart && introX > 0) {
			introX -= Application.frameDelta;
			introX = introX > 0 ? introX : 0;
			int offset = 0;
			if (introX < 65536) {
				offset = fixToInt((65536 - introX) * GameScreen.bodyFont.getHeight());
			}
			drawRightAligned(g, GameScreen.bodyFont, "" + Localizer.getString(203) + "", offset);
		}
	}
	
	/**
	 * Handles a key down in a fixed order: the intro, transition, pause and popup each consume the
	 * key before play sees it. Batting uses Canvas.KEY_NUM5 (53) or FIRE to swing and 4, 6 and 2
	 * to aim. Bowling uses 5 or FIRE for the second bar and bit 4 to catch.
	 */
	public final void onKeyPressed(int key) {
		try {
			int virtualKey;
			if (Application.suspended) {
				return;
			}
			if (key != -6 && key != -7) {
				lastKey = -99999;
			} else {
				lastKey = key;
			}
			// After the match ends, keys are ignored while innings.timeLeft is not negative and no
			// transition runs.
			if (gameOver && innings.timeLeft >= 0 && !transition.active) {
				return;
			}
			virtualKey = -9999;
			try { virtualKey = GameBase.gameActionOf(key); } catch (Exception e) {}
			// Any key closes the intro and does nothing else.
			if (levelStart && !paused && !transition.active) {
				levelStart = false;
				return;
			}
			
			super.onKeyPressed(key);
			
			if (transition.active) {
				transition.handleKeys(GameBase.keyState, -1);
				return;
			}
			
			// Keys -7 and -11 open the pause menu, or from the quit prompt open it with the prompt
			// set to come back.
			if ((key == -7 || key == -11) && (!paused || showQuitPrompt) && !transition.active) {
				paused = true;
				pendingPause = showQuitPrompt;
				showQuitPrompt = false;
				
				if (GameState.multiplayer != 0) {
					GameState.sendEvent(18, 1);
					KeyState.flush();
				}
				playMusic();
				return;
			} else if (paused && !showQuitPrompt) {
				stage.handleKey(GameBase.keyState, -1);
				return;
			}
			
			// A key that closes a tutorial popup is used up.
			if (showingPopup && !paused) {
				showingPopup = false;
				return;
			}
			
			if (innings.playerRole == 0 && !innings.cpuBatting) {
				// A swing is mistimed if the bar has already started or, in phase 3, before 2.25
				// of phaseTime; otherwise it starts the bar at the ball's distance and sets the
				// first swing frame.
				if (innings.phase >= 3 && innings.phase < 5
						&& (key == 53 || virtualKey == Canvas.FIRE)) {
					if (leftPowerBar.state != 0 || (innings.phase == 3
							&& innings.phaseTime <= 147456)) {
						innings.mistimedSwing = true;
						showFaultMessage();
					} else {
						leftPowerBar.begin(innings.position[1] - SkiJump.restPosition[1]);
						
						batterFrame = kickPower;
						innings.batPower = 16384;
						innings.mistimedSwing = false;
					}
				}
				// Aim can change during the swing until the ball is hit; the last key pressed
				// wins.
				if (leftPowerBar.state > 0 && !innings.ballHit) {
					if (key == 52 || virtualKey == Canvas.LEFT) {
						innings.batDirection = -1;
					}
					if (key == 54 || virtualKey == Canvas.RIGHT) {
						innings.batDirection = 1;
					}
					if (key == 50 || virtualKey == Canvas.UP) {
						innings.batDirection = 0;
					}
				}
			} else if (innings.playerRole == 1 && !innings.cpuBowling) {
				// The second press fixes the right bar at the phase time it came.
				if (innings.phase == 3
						&& (key == 53 || virtualKey == Canvas.FIRE)) {
					rightPowerBar.begin(innings.phaseTime);
				}
				// Bit 4 makes the catch attempt while the ball is catchable.
				if (innings.catchable && (GameBase.keyState & (1 << 4)) != 0) {
					innings.attemptCatch();
				}
				// Pressing after a drop, before the result phase, records it as an early release
				// and shows that fault.
				if (innings.dropped && (GameBase.keyState & (1 << 4)) != 0
						&& innings.phase < 7) {
					innings.earlyRelease = true;
					showFaultMessage();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releasing 5 or FIRE while batting ends the bar at the ball's current distance, if it is
	 * running, and passes the bar's power to innings.
	 */
	public final void onKeyReleased(int key) {
		try {
			int virtualKey;
			super.onKeyReleased(key);
			virtualKey = -9999;
			try { virtualKey = GameBase.gameActionOf(key); } catch (Exception e) {}
			if (innings.playerRole == 0 && !innings.cpuBatting && innings.phase >= 3
					&& innings.phase < 5
					&& (key == 53 || virtualKey == Canvas.FIRE)) {
				if (leftPowerBar.state == 1) {
					leftPowerBar.end(innings.position[1] - SkiJump.restPosition[1]);
				}
				
				// Power is read even when the bar was not running, so a release without a swing
				// still sets batPower.
				innings.batPower = leftPowerBar.getPower();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a flag, then the match fields. The flag is false for practice, for finished matches
	 * outside a tournament, and for multiplayer. load must read these in exactly this order.
	 */
	public final void save(DataOutputStream os) {
		try {
			if (!isPlayable() || GameState.multiplayer != 0) {
				os.writeBoolean(false);
				return;
			} else {
				os.writeBoolean(true);
			}
			os.writeInt(innings.shotMeter);
			os.writeInt(innings.bowlMeter);
			os.writeInt(innings.totals[0]);
			os.writeInt(innings.totals[1]);
			os.writeInt(innings.wickets);
			os.writeInt(innings.ballCount);
			os.writeInt(innings.round);
			os.writeInt(innings.playerRole);
			os.writeInt(innings.scoredMask);
			os.writeInt(innings.hitIndex);
			os.writeInt(innings.trickHits);
			os.writeInt(level);
			os.writeInt(Config.playerCharacter);
			os.writeInt(VersusScreen.selected);
			os.writeInt(WorldMapScreen.selectedIndex);
			os.writeInt(GameState.tournamentRound);
			os.writeInt(GameState.variant);
			for (int j = 0; j < 2; ++j) {
				os.writeInt(ScoreScreen.runTotals[j]);
				os.writeInt(ScoreScreen.wicketTotals[j]);
				os.writeInt(ScoreScreen.twoCounts[j]);
				os.writeInt(ScoreScreen.fourCounts[j]);
				os.writeInt(ScoreScreen.catchCounts[j]);
				os.writeInt(ScoreScreen.wideCounts[j]);
				os.writeInt(ScoreScreen.trickCounts[j]);
				os.writeInt(ScoreScreen.ballCounts[j]);
			}
			os.writeBoolean(GameState.inTournament);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a match written by save. setLevel(0) resets everything first, and the stored fields
	 * then overwrite it, including level. Sprites are rebuilt from the saved characters, and
	 * setState(0) restarts the saved ball.
	 */
	public final void load(DataInputStream is) throws IOException {
		try {
			if (is.readBoolean()) {
				setLevel(0);
				innings.shotMeter = is.readInt();
				innings.bowlMeter = is.readInt();
				innings.totals[0] = is.readInt();
				innings.totals[1] = is.readInt();
				innings.wickets = is.readInt();
				innings.ballCount = is.readInt() - 1; // setState(0) below starts the saved ball again, counting it
				innings.round = is.readInt();
				innings.playerRole = is.readInt();
				innings.scoredMask = is.readInt();
				innings.hitIndex = is.readInt();
				innings.trickHits = is.readInt();
				level = is.readInt();
				Config.playerCharacter = is.readInt();
				VersusScreen.selected = is.readInt();
				WorldMapScreen.selectedIndex = is.readInt();
				GameState.tournamentRound = is.readInt();
				GameState.variant = is.readInt();
				
				// The opponent's skill weights and portrait character come from the saved
				// selection, so these need VersusScreen.selected read first.
				SkiJump.skillWeights = VersusScreen.opponentSkills[VersusScreen.selected];
				loadSprites(Config.playerCharacter,
						VersusScreen.portraitIndices[VersusScreen.selected]);
				
				innings.setState(0);
				
				for (int j = 0; j < 2; ++j) {
					ScoreScreen.runTotals[j] = is.readInt();
					ScoreScreen.wicketTotals[j] = is.readInt();
					ScoreScreen.twoCounts[j] = is.readInt();
					ScoreScreen.fourCounts[j] = is.readInt();
					ScoreScreen.catchCounts[j] = is.readInt();
					ScoreScreen.wideCounts[j] = is.readInt();
					ScoreScreen.trickCounts[j] = is.readInt();
					ScoreScreen.ballCounts[j] = is.readInt();
				}
				GameState.inTournament = is.readBoolean();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared projection scratch. ScoreEffect.draw and the drawing methods overwrite it, so a value
	 * is good only until the next projection.
	 */
	public static final int[] getTmpVec() {
		return tmpVec;
	}
	
	public static final AtlasSheet getPowerupIcon() {
		return powerupIcon;
	}
	
}
