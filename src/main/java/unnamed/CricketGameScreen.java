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

public final class CricketGameScreen extends GameBase implements Listener {
	
	public static boolean batterOut = false;
	public static Sprite currentBowler;
	public static Sprite currentBatter;
	
	public static Image background;
	private static Image cutscene;
	private static Sprite[][] batterAnims;
	private static Sprite[][] bowlerAnims;
	private static Sprite cursor, ball, shadow, impact, dust, splash, hitObject, powerupIcon, flame, sparkle, bailIcon, batAim, arrow;
	
	private static boolean longSwing = false;
	
	public static Sprite ssBar;
	public static Sprite sbBar;
	public static Sprite barArrows;
	
	public static TextFont gameFont;
	
	public static TextBox titleBox;
	public static TextBox scoreBox;
	public static TextBox resultBox;
	public static TextBox infoBox;
	public static PowerBar leftPowerBar;
	public static PowerBar rightPowerBar;
	public static TextBox popupBox;
	public static Stage stage = new Stage();
	
	public static Button resumeBtn = new Button(false);
	public static Button restartBtn = new Button(true);
	public static Button quitBtn = new Button(true);
	public static Button replayBtn = new Button(true);
	public static Button nextBtn = new Button(true);
	public static Button exitBtn = new Button(true);
	
	public static boolean paused = false;
	public static boolean showQuitPrompt = false;
	public static boolean pendingPause = false;
	public static final int ONE = FixedParser.parse("1.0");
	
	public static Innings innings = null;
	private int maxPower = 98304;
	private int swing = 0;
	private static int spinX = 0, spinY = 0;
	
	private int blinkTimer = 0, blinkPeriod = 500;
	private boolean blinkOn = false;
	
	private Rect scoreRect = new Rect(0, 0, 0, 0);
	
	public static int level = -1;
	public static boolean waiting = true, practice = false, levelStart = false, showingPopup = false;
	private static int frameTimer = 0;
	
	public static int bowlerFrame = 0, bowlerIndex = 0, batterFrame = 0, batterIndex = 0;
	private static int impactFrame = -1;
	public static boolean ballFlying = false;
	private static int batTimer = 0;
	public static boolean spinActive = false;
	public static int spinFrames = 0;
	public static final int[] ballStartPos = new int[3];
	
	private static boolean bgReload = false;
	private static int[] tmpVec = new int[4], cameraPos = new int[4], screenPos = new int[4];
	private static String[] sideNames = {"", ""};
	
	public static AnimResource gameAnim, textAnim, ballAnim, levelAnim, animSets[] = new AnimResource[4];
	public static BallSet transition;
	
	public int loadedLevel = -1;
	private boolean flashPending = false;
	
	private static int[][] matrix = new int[4][4], tmpMatrix = new int[4][4];
	private static final int ANGLE_SCALE = FixedParser.parse("0.75");
	private int lastSlot;
	
	private static TextBox messageBox = new TextBox();
	
	private static final String[] scoreLabels = { "50", "100", "150", "200", "250", "300", "350" };
	
	private static int[] cameraTarget = new int[3];
	private static int[] lastCamera = new int[3];
	private static int[] savedBallPos = new int[3];
	private int spinTimer = -1;
	private int flashTimer = -1;
	
	private int hitTimer = -1;
	
	private static String runText;
	
	private static final class ScoreEffect {
		
		public int[] pos;
		public String text;
		
		public int age = 0;
		private int blinkCount = 0;
		
		public final boolean draw(Graphics g) {
			pos[2] += fixMul(Application.frameDelta, 196608);
			FixedMath.project(getTmpVec(), pos);
			int x = fixToInt(getTmpVec()[0]);
			int y = fixToInt(getTmpVec()[1]);
			boolean hidden = false;
			if (age >= 0x38000 && ((++blinkCount) & 4) > 0) {
				hidden = true;
			}
			if (!hidden) {
				if (text == null) {
					getPowerupIcon().draw(g, 0,
							x - (getPowerupIcon().frameWidth(0) >> 1), y - (getPowerupIcon().frameHeight(0) >> 1));
				} else {
					short tw = Fonts.titleFont.stringWidth(text);
					short th = Fonts.titleFont.height();
					if (x - (tw >> 1) < 0) x = 0; else if (x - (tw >> 1) > GameBase.screenWidth - tw) x = GameBase.screenWidth - tw; else x -= tw >> 1;
					if (y - (th >> 1) < -th) y = -th; else if (y - (th >> 1) > GameBase.screenHeight - th) y = GameBase.screenHeight - th; else y -= th >> 1;
					Fonts.titleFont.drawString(g, text, x, y, GameBase.textAnchor);
				}
			}
			age += Application.frameDelta;
			if (age >= 0x40000) {
				return false;
			}
			return true;
		}
		
	}
	
	private static int lastCounter = -1;
	private int lastScoreSum = -1;
	private String scoreText;
	private static Vector effects = new Vector();
	
	// 16.16 fixed-point multiply
	private static int fixMul(int a, int b) {
		return ((a ^ b) & 0x8000000) != 0 ? -(int) ((long) -a * b >> 16) : (int) ((long) a * b >> 16);
	}
	
	private static int fixToInt(int v) {
		return v < 0 ? -(-v >> 16) : v >> 16;
	}
	
	private static int intToFix(int v) {
		return v < 0 ? -(-v << 16) : v << 16;
	}
	
	private static final int abs(int val) {
		return val < 0 ? -val : val;
	}
	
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
		
		batterAnims = new Sprite[2][3];
		bowlerAnims = new Sprite[2][7];
		
		for (int i = 0; i < 2; ++i) {
			if (animSets[i] != null) {
				animSets[i].releaseImages();
				animSets[i].dispose();
				animSets[i] = null;
			}
			animSets[i] = new AnimResource("/batter_" + ((i == 0) ? p1 : p2) + ".is.anim", false, false, false);
			batterAnims[i][0] = animSets[i].getSprite(sideNames[i] + "batting-swing");
			batterAnims[i][1] = animSets[i].getSprite(sideNames[i] + "batting-celebrate");
			batterAnims[i][2] = animSets[i].getSprite(sideNames[i] + "batting-ouch");
		}
		
		for (int i = 0; i < 2; ++i) {
			for (int j = 0; j < 3; ++j) {
				if (batterAnims[i][j] == null) {
					batterAnims[i][j] = batterAnims[1 - i][j];
				}
			}
		}
		
		for (int i = 0; i < 2; ++i) {
			if (animSets[i + 2] != null) {
				animSets[i + 2].releaseImages();
				animSets[i + 2].dispose();
				animSets[i + 2] = null;
			}
			animSets[i + 2] = new AnimResource("/bowler_" + ((i == 0) ? p1 : p2) + ".is.anim", false, false, false);
			bowlerAnims[i][0] = animSets[i + 2].getSprite(sideNames[i] + "bowler-run");
			bowlerAnims[i][1] = animSets[i + 2].getSprite(sideNames[i] + "bowler-stand");
			bowlerAnims[i][2] = animSets[i + 2].getSprite(sideNames[i] + "bowler-run-left");
			bowlerAnims[i][3] = animSets[i + 2].getSprite(sideNames[i] + "bowler-run-right");
			bowlerAnims[i][4] = animSets[i + 2].getSprite(sideNames[i] + "bowler-catch");
			bowlerAnims[i][5] = animSets[i + 2].getSprite(sideNames[i] + "bowler-drop");
			bowlerAnims[i][6] = animSets[i + 2].getSprite(sideNames[i] + "bowler-celebrate");
		}
		longSwing = batterAnims[0][0].frameCount == 3;
	}
	
	public CricketGameScreen() {
		super(false);
		Innings.randRange(30, 60);
		sideDrawn = false;
		bgPhase = 0;
		
		innings = new Innings();
		
		transition = new BallSet();
		transition.init();
		
		gameAnim = new AnimResource("/game.is.anim", false, false, false);
		cursor = gameAnim.getSprite("cursor");
		bailIcon = gameAnim.getSprite("bail-icon");
		ssBar = gameAnim.getSprite("ss-bar");
		sbBar = gameAnim.getSprite("sb-bar");
		impact = gameAnim.getSprite("impact");
		batAim = gameAnim.getSprite("bataim");
		arrow = gameAnim.getSprite("arrow");
		dust = gameAnim.getSprite("dust");
		splash = gameAnim.getSprite("splash");
		hitObject = gameAnim.getSprite("hit-object");
		powerupIcon = gameAnim.getSprite("sb-powerup");
		flame = gameAnim.getSprite("flame");
		sparkle = gameAnim.getSprite("sparkle");
		gameAnim.getSprite("replay");
		barArrows = gameAnim.getSprite("bar-arrows");
	
		textAnim = new AnimResource("/gametext.is.anim", false, true, true);
		if (textAnim.getSprite("gametext") != null) {
			gameFont = new TextFont(textAnim, "gametext");
			gameFont.letterSpacing = -3;
			gameFont.spaceWidth = 8;
		} else {
			gameFont = Fonts.titleFont;
		}
		
		ballAnim = new AnimResource("/balls.is.anim", false, false, false);
		ball = ballAnim.getSprite("ball");
		shadow = ballAnim.getSprite("shadow");
		
		int count = FixedMath.loadCameras("/cameras.bin", 0);
		int heightMul = FixedParser.parse("1.28");
		for (int i = 0; i < count; ++i) {
			FixedMath.cameraFov[i] = ((FixedMath.cameraFov[i] ^ heightMul) & 0x8000000) != 0 ?
					-(int)(((long)-FixedMath.cameraFov[i] * heightMul) >> 16) :
					(int)(((long)FixedMath.cameraFov[i] * heightMul) >> 16);
		}
		
		resetCameraMatrices();
		
		innings.init();
		
		titleBox = new TextBox();
		titleBox.align = 1;
		titleBox.lineHeight = Fonts.titleFont.height() - 1;
		((Widget) titleBox).bounds.x = 0;
		((Widget) titleBox).bounds.width = (short)GameBase.screenWidth;
		
		scoreBox = new TextBox();
		scoreBox.align = 1;
		scoreBox.lineHeight = gameFont.height();
		((Widget) scoreBox).bounds.width = (short)(GameBase.screenWidth * 7 / 8);
		((Widget) scoreBox).bounds.height = (short)(GameBase.screenHeight / 2);
		
		resultBox = new TextBox();
		resultBox.align = 1;
		resultBox.lineHeight = Fonts.bodyFont.height() - 1;
		((Widget) resultBox).bounds.x = (short)(GameBase.screenWidth / 8);
		((Widget) resultBox).bounds.width = (short)(GameBase.screenWidth * 3 / 4);
		((Widget) resultBox).bounds.height = (short)(GameBase.screenHeight / 2);
	
		infoBox = new TextBox();
		infoBox.align = 1;
		infoBox.lineHeight = Fonts.bodyFont.height() - 1;
		((Widget) infoBox).bounds.x = (short)(GameBase.screenWidth / 16);
		((Widget) infoBox).bounds.width = (short)(GameBase.screenWidth * 7 / 8);
		
		popupBox = new TextBox();
		popupBox.align = 3;
		popupBox.lineHeight = Fonts.bodyFont.height() - 1;
		
		leftPowerBar = new PowerBar();
		leftPowerBar.setup(4, GameBase.screenHeight / 4, barArrows.frameWidth(0) - 6, GameBase.screenHeight / 2, 24, false);
		leftPowerBar.scale = Innings.pitchLength / 2;
		leftPowerBar.reset();
		rightPowerBar = new PowerBar();
		rightPowerBar.setup(GameBase.screenWidth / 4, GameBase.screenHeight / 6, GameBase.screenWidth / 2, barArrows.frameHeight(2) - 6, 19, true);
		rightPowerBar.scale = 65536;
		rightPowerBar.reset();
		
		((Widget) stage).bounds.width = (short)GameBase.screenWidth;
		((Widget) stage).bounds.x = 0;
		((Widget) stage).bounds.height = (short)(6 * GameState.headerSprite.frameHeight(0));
		((Widget) stage).bounds.y = (short)((GameBase.screenHeight - ((Widget) stage).bounds.height) / 2);
		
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
		
		((Actor) stage).listener = this;
		stage.relayout();
		
		super.ready = true;
	}
	
	public final void initButtons() {
		resumeBtn.label = new Label(Fonts.titleFont, "" + Strings.get(196) + "");
		restartBtn.label = new Label(Fonts.bodyFont, "" + Strings.get(197) + "");
		nextBtn.label = new Label(Fonts.bodyFont, "" + Strings.get(199) + "");
		exitBtn.label = new Label(Fonts.bodyFont, "" + Strings.get(200) + "");
		quitBtn.label = new Label(Fonts.bodyFont, "" + Strings.get(201) + "");
		replayBtn.label = new Label(Fonts.bodyFont, "" + Strings.get(202) + "");
		
		resumeBtn.label.pack();
		restartBtn.label.pack();
		nextBtn.label.pack();
		exitBtn.label.pack();
		quitBtn.label.pack();
		replayBtn.label.pack();
		stage.refreshLabels();
		
		infoBox.clear();
		infoBox.addText(Fonts.bodyFont, "" + Strings.get(204) + "");
		((Widget) infoBox).bounds.height = infoBox.textBounds.height;
		((Widget) infoBox).bounds.y = (short)(GameBase.screenHeight - ((Widget) infoBox).bounds.height);
		infoBox.layout();
		
		introX = 327680;
	}
	
	public final void onEnter(Actor actor) {
	}
	
	public final void onButton(Actor actor, Button button) {
		if (button == restartBtn) {
			paused = false;
		}
		
		if (button == exitBtn) {
			GameApp.showMenu();
		}
		
		if (button == nextBtn) {
			GameApp.showMenu();
			Fonts.nextAction = 1;
			GameState.app.switchTo(GameState.menuScreen, GameState.menuTransition);
		}
		
		if (button == replayBtn) {
			levelStart = true;
			frameTimer = 0;
			paused = false;
			stage.focusIndex = 1;
		}
		
		if (button == quitBtn) {
			innings.forfeit();
		}
		
		if (!paused && GameState.multiplayer != 0) {
			GameState.sendEvent(18, 0);
			KeyState.flush();
		}
		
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
	
	public static final void updateSideAnims() {
		if (innings.playerRole == 0) {
			animSets[1].releaseImages();
			animSets[2].releaseImages();
			animSets[0].loadImages();
			animSets[3].loadImages();
		} else {
			animSets[0].releaseImages();
			animSets[3].releaseImages();
			animSets[1].loadImages();
			animSets[2].loadImages();
		}
	}
	
	public final void onResume() {
		VersusScreen.previewAnim.releaseImages();
		try {
			loadLevel();
			gameAnim.loadImages();
			ballAnim.loadImages();
			updateSideAnims();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void onPause() {
		try {
			unloadLevel();
			gameAnim.releaseImages();
			ballAnim.releaseImages();
			for (int i = 0; i < 4; ++i) {
				animSets[i].releaseImages();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void loadLevel() {
		try {
			initRain();
			
			if (practice) {
				unloadSprites();
				background = AnimResource.loadImage("/bg_0.png");
				cutscene = null;
				quitBtn.visible = false;
				replayBtn.visible = true;
				nextBtn.visible = true;
				exitBtn.visible = true;
				
				((Widget) stage).bounds.height = (short)(4 * GameState.headerSprite.frameHeight(0));
				((Widget) stage).bounds.y = (short)((GameBase.screenHeight - ((Widget) stage).bounds.height) / 2);
				stage.relayout();
			} else if (loadedLevel != level) {
				unloadSprites();
				loadedLevel = level;
				loadBackgrounds(2);
				quitBtn.visible = true;
				replayBtn.visible = false;
				nextBtn.visible = false;
				exitBtn.visible = false;
				
				((Widget) stage).bounds.height = (short)(6 * GameState.headerSprite.frameHeight(0));
				((Widget) stage).bounds.y = (short)((GameBase.screenHeight - ((Widget) stage).bounds.height) / 2);
				stage.relayout();
				
				levelAnim = new AnimResource("/level" + level + ".is.anim", false, true, false);
				loadLevelSprites(levelAnim, level);
				innings.onLevelLoaded();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void loadBackgrounds(int type) {
		if (type == 2) {
			Application.freeMemory();
			background = null;
			cutscene = null;
			background = AnimResource.loadImage("/bg_" + level + ".png");
			cutscene = AnimResource.loadImage("/cutscene_" + level + ".png");
		}
	}
	
	public final void unloadLevel() {
		loadedLevel = -1;
		unloadSprites();
		background = null;
		cutscene = null;
		Application.collectGarbage();
	}
	
	public final void setLevel(int level) {
		CricketGameScreen.level = level;
		practice = (level == -1);
		waiting = false;
		ballFlying = false;
		levelStart = !practice;
		frameTimer = 0;
		paused = false;
		showQuitPrompt = false;
		pendingPause = false;
		
		if (practice) {
			GameState.gameMode = 0;
		}
		
		showingPopup = false;
		resetCameraMatrices();
		innings.reset();
		bowlerFrame = 0;
		batterFrame = 0;
		crowdSlow = false;
		spinFrames = 4;
		spinActive = false;
		
		effects.removeAllElements();
		
		refreshCrowd();
		computeStumps();
		
		if (practice || GameState.gameMode == 2 || GameState.multiplayer != 0) {
			flashPending = false;
		} else {
			flashPending = true;
		}
		
		Application.collectGarbage();
	}
	
	public final void playMusic() {
		if (GameState.multiplayer == 0 && !paused) {
			if (level != -1) {
				SoundManager.stop(0);
				SoundManager.play(0, 5 + level, true, 0);
			}
		} else {
			SoundManager.stop(0);
		}
	}
	
	public static final boolean isPlayable() {
		if (practice || (waiting || level == -1) && !GameState.inTournament) {
			return false;
		}
		return true;
	}
	
	public static final void onBallFinished() {
		waiting = true;
		
		boolean won = (innings.scores[0] >= innings.scores[1]);
		
		if (!practice && GameState.gameMode != 2 && GameState.multiplayer == 0) {
			transition.start(won ? 1 : 2);
		}
	}
	
	public static final void onAction(int action) {
		GameBase.keyState &= ~(1 << 4);
		switch (action) {
		case 0:
			bowlerFrame = 0;
			batterFrame = 0;
			ballFlying = false;
			crowdSlow = false;
			setBatter(0, 0);
			setBowler(1, 0);
			leftPowerBar.reset();
			rightPowerBar.reset();
			resetCameraMatrices();
			FixedMath.project(cameraPos, innings.batterPos);
			FixedMath.project(screenPos, innings.bowlerPos);
			screenPos[0] = fixToInt(screenPos[0]);
			screenPos[1] = fixToInt(screenPos[1]);
			updateCameraTarget();
			
			if (practice) {
				if (innings.ballCount == 3) {
					runText = "" + Strings.get(215) + "";
				} else {
					runText = "" + (3 - innings.ballCount + 1) + " " + Strings.get(216) + "";
				}
			} else {
				if (Innings.ballsPerMode[GameState.gameMode] == innings.ballCount) {
					runText = "" + Strings.get(215) + "";
				} else {
					runText = "" + (Innings.ballsPerMode[GameState.gameMode] - innings.ballCount + 1) + " " + Strings.get(216) + "";
				}
			}
			resultBox.clear();
			if (innings.playerRole == 0) {
				((Widget) resultBox).bounds.y = (short)(GameBase.screenHeight / 6 - (Fonts.bodyFont.height() >> 1));
			} else {
				((Widget) resultBox).bounds.y = (short)((GameBase.screenHeight >> 2) - (Fonts.bodyFont.height() >> 1));
			}
			resultBox.addText(Fonts.bodyFont, runText);
			resultBox.layout();
			
			if (innings.batterPowered) {
				resetSparks();
			}
			if (innings.bowlerPowered) {
				resetDusts();
			}
			
			SoundManager.stop(1);
			break;
		case 3:
			if (hasCrowd && spinFrames-- <= 0 && GameState.multiplayer == 0) {
				triggerCrowd();
			}
			spinX = 0;
			spinY = 0;
			bowlerFrame = 0;
			batterFrame = 0;
			batTimer = 0;
			setBowler(0, 0);
			break;
		case 4:
			batTimer = 0;
			break;
		case 7:
			if ((innings.runs > 4 || innings.bonus > 5 || innings.bigHit) && batterAnims[innings.batterSide][1] != null) {
				if (innings.cpuBatting) {
					setBatter(1, 0);
				} else {
					setBatter(1, (innings.runs + innings.bonus) > 8 ? 1 : 0);
				}
			}
			break;
		}
		if (practice) {
			CricketGameScreen.setMessage(action);
		}
	}
	
	public final void update() {
		blinkTimer += Application.frameMillis;
		if (blinkTimer > blinkPeriod) {
			blinkOn = !blinkOn;
			blinkTimer -= blinkPeriod;
		}
		
		if (practice && innings.state == 4) {
			Application.frameDelta >>= 1;
		}
		
		if (transition.active) {
			return;
		} else if ((showingPopup && innings.state < 9) || levelStart || paused) {
			frameTimer += Application.frameDelta;
			return;
		} else if (flashPending) {
			transition.start(0);
			flashPending = false;
		}
		
		int delta = Application.frameDelta;
		
		updateCrowd();
		
		if (innings.state >= 2 && innings.state < 5) {
			
			int moveX = (int)(delta * 65536L >> 16);
			int moveY = (int)(delta * 65536L >> 16);
			
			if (innings.cpuBatting) {
				int skill = intToFix(Innings.skillWeights[7]) / 100;
				skill = (int)((long)skill * skill >> 16);
				int stepX = fixMul(fixMul(moveX, skill), ONE);
				int stepY = fixMul(moveY, skill);
				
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
			
			innings.aimX = innings.aimX < 0 ? 0 : innings.aimX > 65536 ? 65536 : innings.aimX;
			innings.aimY = innings.aimY < 0 ? 0 : innings.aimY > 65536 ? 65536 : innings.aimY;

			int batX = Innings.startPosition[0] + fixMul(0x8000 - innings.aimX, Innings.unitScale);
			int batY = Innings.startPosition[1] + fixMul(innings.aimY - 0x8000, Innings.threeQuarterPi);
			
			if (innings.batterPos[0] != batX ||
					innings.batterPos[1] != batY) {
				innings.batterPos[0] = batX;
				innings.batterPos[1] = batY;
				FixedMath.project(cameraPos, innings.batterPos);
			}
			
			leftPowerBar.marker = innings.ballPos[1] - Innings.restPosition[1];
		}
		
		switch (innings.state) {
		case 0:
			if ((GameBase.keyState & (1 << 4)) != 0 && innings.stateTime > 65536 && innings.canStart()) {
				innings.setState(2);
			}
			break;
			
		case 2:
			if (innings.playerRole == 1) {
				swing -= delta;
				
				innings.bowlPower += fixMul(maxPower, delta);
				if (innings.bowlPower > 65536) {
					maxPower = -abs(maxPower);
					innings.bowlPower = 65536;
				}
				if (innings.bowlPower < 0) {
					maxPower = abs(maxPower);
					innings.bowlPower = 0;
				}
				rightPowerBar.begin(0);
				rightPowerBar.end(innings.bowlPower);
				
				if ((GameBase.keyState & (1 << 4)) != 0 && !innings.cpuBowling) {
					innings.setState(3);
					if (GameState.multiplayer != 0) {
						GameState.sendEvent(6, innings.bowlPower);
					}
				}
			}
			break;
		case 3:
			if (bowlerIndex == 0 && currentBowler != null) {
				bowlerFrame = innings.random(currentBowler.frameCount << 2);
				bowlerFrame -= (currentBowler.frameCount * 3);
				if (bowlerFrame < 0) bowlerFrame = 0; else if (bowlerFrame > currentBowler.frameCount - 1) bowlerFrame = currentBowler.frameCount - 1;
			} else {
				bowlerFrame = 0;
			}
			
			if (innings.playerRole == 1 && innings.random(4) < 3) {
				int accel = (int)(262144L * delta >> 16);
				int drag = (int)(131072L * delta >> 16);
				if (abs(spinX) < drag) {
					spinX = 0;
				} else {
					spinX -= (spinX > 0 ? 1 : spinX < 0 ? -1 : 0) * drag;
				}
				if (abs(spinY) < drag) {
					spinY = 0;
				} else {
					spinY -= (spinY > 0 ? 1 : spinY < 0 ? -1 : 0) * drag;
				}
				
				if ((GameBase.keyState & (1 << 1)) != 0) {
					spinX += accel;
				}
				if ((GameBase.keyState & (1 << 2)) != 0) {
					spinX -= accel;
				}
				if ((GameBase.keyState & (1 << 0)) != 0) {
					spinY += accel;
				}
				if ((GameBase.keyState & (1 << 3)) != 0) {
					spinY -= accel;
				}

				int aimX = innings.bowlAimX + fixMul(spinX, delta);
				innings.bowlAimX = aimX < 0 ? 0 : aimX > 65536 ? 65536 : aimX;
				int aimY = innings.bowlAimY + fixMul(spinY, delta);
				innings.bowlAimY = aimY < 0 ? 0 : aimY > 65536 ? 65536 : aimY;

				if (GameState.multiplayer != 0 && (GameBase.keyState & 15) != 0) {
					GameState.sendEvent(4, innings.bowlAimX);
					GameState.sendEvent(5, innings.bowlAimY);
				}
			}
			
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
			if ((batterFrame > 0 || innings.cpuBatting || (GameState.multiplayer != 0 && innings.playerRole == 1))
					&& innings.stateTime >= innings.hitTime - 8192) {
				batTimer += Application.frameDelta;
				if (currentBatter != null) {
					batterFrame = batTimer * 4;
					batterFrame = fixMul(batterFrame, intToFix(currentBatter.frameCount));
					batterFrame = fixToInt(batterFrame);
					if (batterFrame < 1) batterFrame = 1; else if (batterFrame > currentBatter.frameCount - 1) batterFrame = currentBatter.frameCount - 1;
				}
			}
			if (practice) {
				if (leftPowerBar.state == 0) {
					leftPowerBar.begin(327680);
				}
				if (innings.ballPos[1] - Innings.restPosition[1] > 327680) {
					leftPowerBar.marker = innings.ballPos[1] - Innings.restPosition[1];
				}
			}
			break;
		case 5:
		case 6:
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
			if (impact != null) {
				impactFrame = innings.stateTime * 15;
				impactFrame = fixToInt(impactFrame);
				if (impactFrame < 0) impactFrame = 0; else if (impactFrame > impact.frameCount) impactFrame = impact.frameCount;
				if (impactFrame == impact.frameCount) {
					impactFrame = -1;
				}
			}
			if (currentBowler != null && (bowlerIndex == 2 || bowlerIndex == 3)) {
				if (longSwing) {
					bowlerFrame = innings.stateTime * 8;
				} else {
					bowlerFrame = innings.stateTime * 16;
				}
				bowlerFrame = fixToInt(bowlerFrame);
				bowlerFrame &= currentBowler.frameCount - 1;
			}
			break;
			
		case 7:
			if ((GameBase.keyState & (1 << 4)) != 0 && !waiting) {
				innings.setState(0);
			}
			break;
			
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			if (!showingPopup) {
				innings.setState(innings.state + 1);
			}
			break;
		case 14:
			if (!showingPopup) {
				innings.setState(0);
			}
			break;
		}
		
		innings.update();
		
		if (GameState.multiplayer != 0) {
			KeyState.flush();
		}
	}
	
	public static final void resetCameraMatrices() {
		bgReload = false;
		int near = FixedParser.parse("3");
		int far = FixedParser.parse("50");
		int i = 0;
		FixedMath.lookAt(matrix, FixedMath.cameraSetups[i][3], FixedMath.cameraSetups[i][0], FixedMath.cameraSetups[i][1], FixedMath.cameraSetups[i][2]);
		FixedMath.perspective(tmpMatrix, near, far, FixedMath.cameraFov[i], ANGLE_SCALE);
		FixedMath.combine(matrix, tmpMatrix, FixedMath.cameraSetups[i][3]);
		ballStartPos[0] = FixedMath.cameraSetups[i][3][0];
		ballStartPos[1] = FixedMath.cameraSetups[i][3][1];
		ballStartPos[2] = FixedMath.cameraSetups[i][3][2];
	}
	
	public final void prepareBackground() {
		bgReload = true;
		int near = 196608, far = FixedParser.parse("50.0");
		int i = level + 1;
		FixedMath.lookAt(matrix, FixedMath.cameraSetups[i][3], FixedMath.cameraSetups[i][0], FixedMath.cameraSetups[i][1], FixedMath.cameraSetups[i][2]);
		FixedMath.perspective(tmpMatrix, near, far, FixedMath.cameraFov[i], ANGLE_SCALE);
		FixedMath.combine(matrix, tmpMatrix, FixedMath.cameraSetups[i][3]);
		ballStartPos[0] = FixedMath.cameraSetups[i][3][0];
		ballStartPos[1] = FixedMath.cameraSetups[i][3][1];
		ballStartPos[2] = FixedMath.cameraSetups[i][3][2];
	}
	
	public final void setLandingAt(int z) {
		int pos = fixMul(z, intToFix(innings.pathPointCount - 1));
		int maxPos = intToFix(innings.pathPointCount - 2);
		pos = pos < 0 ? 0 : pos > maxPos ? maxPos : pos;
		int fraction = pos < 0 ? -pos & 65535 : pos & 65535;
		int fx = fixToInt(pos);
		lastSlot = fx;
		innings.ballPos[0] = innings.pathPoints[fx][0] + fixMul(innings.pathPoints[fx + 1][0] - innings.pathPoints[fx][0], fraction);
		innings.ballPos[1] = innings.pathPoints[fx][1] + fixMul(innings.pathPoints[fx + 1][1] - innings.pathPoints[fx][1], fraction);
		innings.ballPos[2] = innings.pathPoints[fx][2] + fixMul(innings.pathPoints[fx + 1][2] - innings.pathPoints[fx][2], fraction);
	}
	
	public static final void updateCameraTarget() {
		innings.bowlTarget[0] = fixMul(innings.bowlAimX - 0x8000, Innings.angleLimit);
		innings.bowlTarget[1] = Innings.landingLine[1] + 65536;
		innings.bowlTarget[2] = Innings.landingLine[2];
		targetX = ((65536 - innings.bowlAimX) * (maxX - minX));
		targetX = minX + fixToInt(targetX);
		targetY = ((65536 - innings.bowlAimY) * (maxY - minY));
		targetY = minY + fixToInt(targetY);
	}
	
	public static final void drawLeftBound(Graphics g, Rect r) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
		}
		ColorUtil.setColor(g, 0);
		g.fillRect(r.x - 3, r.y, 3, r.height);
		g.fillRect(r.x + r.width, r.y, 3, r.height);
		ColorUtil.setColor(g, 8618883);
		g.drawLine(r.x - 2, r.y, r.x - 2, r.y + r.height);
		g.drawLine(r.x + r.width + 1, r.y, r.x + r.width + 1, r.y + r.height);
		barArrows.draw(g, 0, r.x - 3, r.y - barArrows.frameHeight(0));
		barArrows.draw(g, 1, r.x - 3, r.y + r.height);
	}
	
	public static final void drawRightBound(Graphics g, Rect r) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
		}
		ColorUtil.setColor(g, 0);
		g.fillRect(r.x, r.y - 3, r.width, 3);
		g.fillRect(r.x, r.y + r.height, r.width, 3);
		ColorUtil.setColor(g, 8618883);
		g.drawLine(r.x, r.y - 2, r.x + r.width, r.y - 2);
		g.drawLine(r.x, r.y + r.height + 1, r.x + r.width, r.y + r.height + 1);
		barArrows.draw(g, 2, r.x - barArrows.frameWidth(2), r.y - 3);
		barArrows.draw(g, 3, r.x + r.width, r.y - 3);
	}
	
	private final void drawTrackIcons(Graphics g) {
		if (innings.state <= 7 && !waiting) {
			
			if (innings.playerRole == 1) {
				if (innings.state >= 2) {
					rightPowerBar.drawHorizontal(g);
				}
			}
			
			if (innings.playerRole == 0) {
				if (innings.state >= 3) {
					leftPowerBar.drawVertical(g);
				}
			}
		}
		
		if ((innings.state >= 12 || innings.state <= 8) && GameState.gameMode != 2) {
			int y = GameBase.screenHeight - 4 - ssBar.frameHeight(0);
			int barY = y + 13;
			if (innings.state == 12) {
				drawPointer(g, 4 + (ssBar.frameWidth(0) >> 1), y + (ssBar.frameHeight(0) >> 1));
			}
			ssBar.draw(g, 0, 4, y);
			
			if (innings.shotMeter == 10 && blinkOn) {
				ssBar.draw(g, 2, 27, barY);
			} else {
				ssBar.draw(g, 1, 27, barY,
						new int[] { 27, barY, ssBar.frameWidth(1) * innings.shotMeter / 10, ssBar.frameHeight(1) });
			}
		}
		
		if ((innings.state >= 13 || innings.state <= 8) && GameState.gameMode != 2) {
			if (innings.state == 13) {
				drawPointer(g, 4 + (sbBar.frameWidth(0) >> 1), 4 + (sbBar.frameHeight(0) >> 1));
			}
			sbBar.draw(g, 0, 4, 4);
			
			if (innings.bowlMeter == 10 && blinkOn) {
				sbBar.draw(g, 2, 30, 9);
			} else {
				sbBar.draw(g, 1, 30, 9,
						new int[] { 30, 9, sbBar.frameWidth(1) * innings.bowlMeter / 10, sbBar.frameHeight(1) });
			}
		}
		
	}
	
	private final void drawResultText(Graphics g) {
		if (GameState.gameMode == 2 && innings.wickets == 2) {
			drawCentered(g, gameFont,
					"" + Strings.get(236) + "", GameBase.screenHeight >> 1);
			drawCentered(g, gameFont,
					"" + Strings.get(237) + "", gameFont.height() + (GameBase.screenHeight >> 1));
		} else if (GameState.gameMode != 2 && innings.scores[0] >= innings.scores[1]) {
			drawCentered(g, gameFont,
					"" + Strings.get(238) + "", GameBase.screenHeight >> 1);
		} else {
			drawCentered(g, gameFont,
					"" + Strings.get(239) + "", GameBase.screenHeight >> 1);
		}
	}
	
	public static final void showMessage(String text) {
		TextFont font = gameFont;
		if (innings.resultType == 4) {
			font = Fonts.titleFont;
		}
		
		messageBox.align = 3;
		messageBox.lineHeight = gameFont.height() * 5 / 4;
		messageBox.clear();
		messageBox.addText(font, text);
		
		text = "\n";
		if (innings.bonus > 0) {
			if (innings.runs == 0) {
				messageBox.clear();
				text = "";
			}
			messageBox.addText(font, text + (innings.bonusDoubled ?
					"" + Strings.get(193) + " " : "") + "" +
					Strings.get(194) + " " + 
					"+" + innings.bonus);
			text = "\n";
		}
		if (innings.bigHit) {
			if (innings.runs == 0 && innings.bonus == 0) {
				messageBox.clear();
				text = "";
			}
			messageBox.addText(font, text + "" + Strings.get(195) + "");
		}
		
		messageBox.layout();
	}
	
	private void drawMessageAt(Graphics g, int y) {
		((Widget) messageBox).bounds.y = (short)(y - (GameBase.screenHeight >> 1));
		messageBox.draw(g);
	}
	
	private final void drawStatusText(Graphics g) {
		if (innings.resultType == 1) {
			drawCentered(g, gameFont,
					"" + Strings.get(188) + "", GameBase.screenHeight - gameFont.height() >> 1);
			return;
		}
		
		drawCentered(g, Fonts.titleFont,
				(innings.foul ?
				"" + Strings.get(217) + "" :
						"" + Strings.get(218) + ""),
						GameBase.screenHeight - Fonts.titleFont.height() >> 1);
	}
	
	private void drawScoreLabel(Graphics g) {
		int idx;
		if ((idx = innings.scores[innings.playerRole] / 50 - 1) >= scoreLabels.length) {
			return;
		} else if (idx < 0) {
			return;
		}
		
		drawCentered(g, gameFont, scoreLabels[idx], (GameBase.screenHeight * 3 >> 2) - (gameFont.height() >> 1));
	}
	
	public final void recordBallPos() {
		savedBallPos[0] = innings.ballPos[0];
		savedBallPos[1] = innings.ballPos[1];
		savedBallPos[2] = innings.ballPos[2];
		hitTimer = 0;
	}
	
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
		hitObject.draw(g, frame, fixToInt(tmpVec[0]) - (hitObject.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (hitObject.frameHeight(0) >> 1));
	}
	
	public final void recordLastPos() {
		cameraTarget[0] = innings.ballPos[0];
		cameraTarget[1] = innings.ballPos[1];
		cameraTarget[2] = 0;
		spinTimer = 0;
	}
	
	private void drawSpinEffect(Graphics g) {
		if (spinTimer <= -1) {
			return;
		}
		
		spinTimer += Application.frameMillis;
		int frame = spinTimer >> 8;

		if (frame >= dust.frameCount) {
			spinTimer = -1;
			return;
		}
		
		FixedMath.project(tmpVec, cameraTarget);
		dust.draw(g, frame, fixToInt(tmpVec[0]) - (dust.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (dust.frameHeight(0) >> 1));
	}
	
	public final void recordDustPos() {
		lastCamera[0] = innings.ballPos[0];
		lastCamera[1] = innings.ballPos[1];
		lastCamera[2] = 0;
		flashTimer = 0;
	}
	
	private void drawDust(Graphics g) {
		if (flashTimer <= -1) {
			return;
		}
		
		flashTimer += Application.frameMillis;
		int frame = flashTimer >> 7;
		if (frame >= splash.frameCount) {
			flashTimer = -1;
			return;
		}
		
		FixedMath.project(tmpVec, lastCamera);
		splash.draw(g, frame, fixToInt(tmpVec[0]) - (splash.frameWidth(0) >> 1),
				fixToInt(tmpVec[1]) - (splash.frameHeight(0) >> 1));
	}

	private static final String getResultLabel(int type) {
		switch (type) {
		case 0: return "" + Strings.get(226) + "";
		case 1: return "" + Strings.get(227) + "";
		}
		return "";
	}
	
	private void drawRunInfo(Graphics g) {
		int counter = 0, y = (GameBase.screenHeight >> 1) - (gameFont.height() << 1);
		if (innings.state == 3) {
			int e = innings.getProgress() * 2;
			if ((e = fixToInt(e)) > 0) {
				--e;
			}
			counter = e < 0 ? 0 : e > 1 ? 1 : e;
			if (lastCounter != counter) {
				scoreBox.clear();
				((Widget) scoreBox).bounds.x = (short)(0 + (GameBase.screenWidth >> 4));
				((Widget) scoreBox).bounds.y = (short)y;
				scoreBox.addText(gameFont, getResultLabel(counter));
				scoreBox.layout();
				lastCounter = counter;
			}
			scoreBox.draw(g);
		} else if (innings.state == 4 && innings.stateTime < 32768) {
			if (lastCounter != 1) {
				scoreBox.clear();
				((Widget) scoreBox).bounds.x = (short)(GameBase.screenWidth >> 4);
				((Widget) scoreBox).bounds.y = (short)y;
				scoreBox.addText(gameFont, getResultLabel(1));
				scoreBox.layout();
				lastCounter = 1;
			}
			scoreBox.draw(g);
		}
	}
	
	private final void drawFaultText(Graphics g) {
		if (innings.playerRole == 0) {
			if ((innings.cpuBatting || innings.state < 3 || innings.resultType == 4) ||
					!(innings.missedBall || innings.swungLate || innings.swungEarly || innings.mistimedSwing)) {
			} else {
				titleBox.draw(g);
			}
		} else {
			if ((innings.cpuBowling || innings.state < 3)) {
			} else if (innings.foul) {
				titleBox.draw(g);
			}
		}
	}
	
	public static final void showFaultMessage() {
		int y = (GameBase.screenHeight * 3 >> 2) - 12;
		if (innings.playerRole == 0) {
			if ((innings.cpuBatting || innings.state < 3 || innings.resultType == 4) ||
					!(innings.missedBall || innings.swungLate || innings.swungEarly || innings.mistimedSwing)) {
			} else {
				String l1 = "", l2 = "";
				if (innings.missedBall) {
					l1 = "" + Strings.get(228) + "";
					l2 = "" + Strings.get(229) + "";
				} else if (innings.swungLate) {
					l1 = "" + Strings.get(230) + "";
					l2 = "" + Strings.get(231) + "";
				} else if (innings.swungEarly) {
					l1 = "" + Strings.get(232) + "";
					l2 = "" + Strings.get(233) + "";
				} else if (innings.mistimedSwing) {
					l1 = "" + Strings.get(234) + "";
					l2 = "" + Strings.get(235) + "";
				}
				titleBox.clear();
				((Widget) titleBox).bounds.y = (short)y;
				titleBox.addText(Fonts.titleFont, l1 + " " + l2);
				titleBox.layout();
				return;
			}
		} else {
			if ((innings.cpuBowling || innings.state < 3)) {
			} else if (innings.foul) {
				String l1, l2;
				if (innings.earlyRelease) {
					l1 = "" + Strings.get(219) + "";
					l2 = "" + Strings.get(220) + "";
				} else if (innings.wideRelease) {
					l1 = "" + Strings.get(221) + "";
					l2 = "" + Strings.get(222) + "";
				} else {
					l1 = "" + Strings.get(223) + "";
					l2 = "" + Strings.get(224) + "";	
				}
				titleBox.clear();
				((Widget) titleBox).bounds.y = (short)y;
				titleBox.addText(Fonts.titleFont, l1 + " " + l2);
				titleBox.layout();
				return;
			}
		}
	}
	
	private static final String getRunLabel(int type) {
		switch (type) {
		case 0: return "" + Strings.get(225) + "";
		case 1: return "" + Strings.get(214) + "";
		}
		return "";
	}
	
	private final void drawBatterInfo(Graphics g) {
		int y = GameBase.screenHeight - gameFont.height() >> 1;
		drawCentered(g, gameFont, getRunLabel(innings.playerRole), y);
		if (innings.canStart()) {
			if (innings.stateTime > 98304 && !practice && !paused && !levelStart) {
				infoBox.draw(g);
			}
		} else {
			if (innings.stateTime > 98304 && !practice && !paused && !levelStart) {
				drawCentered(g, Fonts.bodyFont,
						"" + Strings.get(210) + "", GameBase.screenHeight - (Fonts.bodyFont.height() * 7 >> 1));
				drawCentered(g, Fonts.bodyFont,
						"" + Strings.get(211) + "", GameBase.screenHeight - (Fonts.bodyFont.height() * 5 >> 1));
			}
		}
	}

	public final void paintHud(Graphics g) {
		int x = 0, y = 0;
		
		if (innings.state >= 9 || innings.state <= 8) {
			if (innings.scores[0] + innings.scores[1] != lastScoreSum) {
				scoreText = ("" + innings.scores[innings.playerRole] + "-" + innings.scores[1 - innings.playerRole]);
				scoreRect.width = Fonts.titleFont.stringWidth(scoreText);
				scoreRect.height = Fonts.titleFont.height();
				lastScoreSum = innings.scores[0] + innings.scores[1];
			}
			x = GameBase.screenWidth - scoreRect.width - 4;
			y = 0;
			if (innings.state == 10) {
				drawPointer(g, x + (scoreRect.width >> 1), y + (scoreRect.height >> 1));
			}
			Fonts.titleFont.drawString(g, scoreText, x, y, GameBase.textAnchor);
		}
		
		if (innings.state < 4 || innings.state > 7 || bgReload) {
			if (innings.state != 14) {
			} else {
				drawPanel(g);
			}
		} else {
			drawPanel(g);
		}
		
		if (innings.playerRole == 0 && innings.state == 3 && fixToInt(innings.getProgress() * 2) > 0) {
			resultBox.draw(g);
			if (innings.bowlerPowered && blinkOn) {
				drawCentered(g, Fonts.titleFont, "" + Strings.get(208) + "", GameBase.screenHeight * 2 / 3);
			}
			
			if (innings.batterPowered && !blinkOn) {
				drawCentered(g, Fonts.titleFont, "" + Strings.get(209) + "", GameBase.screenHeight * 2 / 3);
			}
		} else if (innings.playerRole == 1 && innings.state == 2) {
			if (!practice) {
				resultBox.draw(g);
			}
			if (innings.bowlerPowered && blinkOn) {
				drawCentered(g, Fonts.titleFont, "" + Strings.get(208) + "", GameBase.screenHeight * 2 / 3);
			}
			
			if (innings.batterPowered && !blinkOn) {
				drawCentered(g, Fonts.titleFont, "" + Strings.get(209) + "", GameBase.screenHeight * 2 / 3);
			}
		}
		
		if (innings.state >= 11 || innings.state <= 8) {
			if (innings.state == 11) {
				x = GameBase.screenWidth - (bailIcon.frameWidth(0) << 1);
				y = Fonts.titleFont.height() + (bailIcon.frameHeight(0) >> 1);
				drawPointer(g, x, y);
			}
			
			if (!waiting) {
				x = bailIcon.frameWidth(0) / 3;
				y = Fonts.titleFont.height();
				if (innings.wickets < 2 || blinkOn) {
					for (int i = 0; i < 3 - innings.wickets; ++i) {
						bailIcon.draw(g, 0, GameBase.screenWidth - (((i + 1) * x) << 2) + x, y);
					}
				}
			}
		}
		
		if (!bgReload) {
			drawTrackIcons(g);
		}
		
		if (waiting && !transition.active) {
			if (!practice) {
				drawResultText(g);
			}
		} else {
			if (innings.state >= 7) {
				drawMessageAt(g, GameBase.screenHeight >> 1);
			}
			else if ((innings.playerRole == 1 && (innings.catchable && innings.ballVelocity[2] <= 0))
					|| innings.foul || innings.resultType == 1) {
				drawStatusText(g);
			}
			
			drawFaultText(g);
			
			if (innings.state == 0) {
				drawBatterInfo(g);
			}
			
			if (ballFlying && blinkOn) {
				drawScoreLabel(g);
			}
		}
		
	}
	
	public final void addScoreEffect(int[] pos, String text) {
		ScoreEffect s = new ScoreEffect();
		s.pos = new int[] { pos[0], pos[1], pos[2] };
		s.text = text;
		effects.addElement(s);
	}
	
	public final void paintScoreEffects(Graphics g) {
		for (int i = 0; i < effects.size(); ++i) {
			ScoreEffect s;
			if (!(s = (ScoreEffect) effects.elementAt(i)).draw(g)) {
				effects.removeElementAt(i);
				--i;
			}
		}
	}
	
	public final void drawPanel(Graphics g) {
		int frame = (innings.batDirection == -999) ? 0 : innings.batDirection + 2;
		if (innings.state == 14) {
			frame = innings.random(batAim.frameCount);
		}
		batAim.draw(g, frame, GameBase.screenWidth - batAim.frameWidth(0) >> 1, GameBase.screenHeight - batAim.frameHeight(0));
		if (innings.state == 14) {
			drawPointer(g, GameBase.screenWidth >> 1, GameBase.screenHeight - batAim.frameHeight(0));
		}
	}
	
	public final void drawBall(Graphics g) {
		if (impactFrame != -1) {
			if (!innings.ballHit || impact == null) {
			} else {
				impact.draw(g, impactFrame, innings.impactPos[0] - (impact.frameWidth(0) >> 1),
						innings.impactPos[1] - (impact.frameHeight(0) >> 2));
			}
		}
		if (currentBatter != null) {
			int x = fixToInt(cameraPos[0]);
			int y = fixToInt(cameraPos[1]);
			short height = currentBatter.frameHeight(batterFrame);
			int offset = currentBatter.frameWidth(batterFrame) >> 3;
			currentBatter.draw(g, batterFrame, x - offset, y - height);
			if (innings.batterPowered) {
				drawSparks(g);
			}
			if (practice && innings.playerRole == 0 && innings.state == 3) {
				GameState.leftKeyHint.draw(g, blinkOn ? 1 : 0, x - GameBase.scaleX(24), y - (height >> 1));
				GameState.rightKeyHint.draw(g, blinkOn ? 1 : 0, x + GameBase.scaleX(40), y - (height >> 1));
			}
		}
	}
	
	private static int minX, maxX, minY, maxY;
	public static final int[][] stumpCorners = new int[][] {
		{ Innings.landingLine[0] - (Innings.hitboxSize[0] >> 1),
			Innings.landingLine[1], Innings.landingLine[2] - (Innings.hitboxSize[2] >> 1) },
		{ Innings.landingLine[0] + (Innings.hitboxSize[0] >> 1),
				Innings.landingLine[1], Innings.landingLine[2] - (Innings.hitboxSize[2] >> 1) },
		{ Innings.landingLine[0] + (Innings.hitboxSize[0] >> 1),
				Innings.landingLine[1], Innings.landingLine[2] + (Innings.hitboxSize[2] >> 1) },
		{ Innings.landingLine[0] - (Innings.hitboxSize[0] >> 1),
				Innings.landingLine[1], Innings.landingLine[2] + (Innings.hitboxSize[2] >> 1) }
	};
	private static int[][] stumpScreen = new int[4][2];
	public static final int[] stumpDx = new int[] { -5, 5, 5, -5 };
	public static final int[] stumpDy = new int[] { -5, -5, 5, 5 };
	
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
	
	public final void drawStumps(Graphics g) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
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
	
	private static final int particleCount = 15, particleCount2 = 7;
	private static int[] sparkTime = new int[particleCount],
		dustTime = new int[particleCount2];
	private static int[][] sparkPos = new int[particleCount][2], sparkVel = new int[particleCount][2];
	private static int[][] dustPos = new int[particleCount2][2], dustVel = new int[particleCount2][2];
	
	private static final int PATH_LEN = 2;
	private static int[][] pathPos = new int[PATH_LEN][4];
	private static int[] pathLen = new int[PATH_LEN];
	
	private static void resetSpark(int id) {
		int xrange = currentBatter.frameWidth(batterFrame) / 3,
				mul = intToFix(xrange);
		sparkPos[id][0] = cameraPos[0] + Innings.randRange(-mul, mul);
		sparkPos[id][1] = cameraPos[1];
		sparkVel[id][0] = 0;
		sparkVel[id][1] = Innings.randRange(-131072 << 4, -131072 << 5);
		sparkTime[id] = Innings.randRange(-32768, 32768);
	}

	private static void resetSparks() {
		if (currentBatter != null) {
			for (int i = 0; i < particleCount; ++i) {
				resetSpark(i);
			}
		}
	}
	
	private void drawSparks(Graphics g) {
		for (int i = 0; i < particleCount; ++i) {
			sparkPos[i][0] += fixMul(sparkVel[i][0], Application.frameDelta);
			sparkPos[i][1] += fixMul(sparkVel[i][1], Application.frameDelta);
			sparkTime[i] += Application.frameDelta;
			int t = fixToInt(sparkTime[i] * 3);
			if (t >= sparkle.frameCount) {
				resetSpark(i);
			} else {
				sparkle.draw(g, t > 0 ? t : 0, fixToInt(sparkPos[i][0]), fixToInt(sparkPos[i][1]));
			}
		}
	}
	
	public final void drawBatter(Graphics g) {
		if (currentBowler != null) {
			int x = currentBowler.frameWidth(bowlerFrame) >> 1, y = currentBowler.frameHeight(bowlerFrame);
			currentBowler.draw(g, bowlerFrame, screenPos[0] - x, screenPos[1] - y);
			if (innings.bowlerPowered) {
				drawDusts(g);
			}
		}
	}

	private static void resetDust(int id) {
		int xrange = currentBowler.frameWidth(bowlerFrame) / 3,
				mul = intToFix(xrange);
		dustPos[id][0] = screenPos[0] + Innings.randRange(-mul, mul);
		dustPos[id][1] = screenPos[1];
		dustVel[id][0] = 0;
		dustVel[id][1] = Innings.randRange(-131072 << 3, -131072 << 4);
		dustTime[id] = Innings.randRange(-32768, 32768);
	}

	private static void resetDusts() {
		if (currentBowler != null) {
			for (int i = 0; i < particleCount2; ++i) {
				resetDust(i);
			}
		}
	}
	
	private void drawDusts(Graphics g) {
		for (int i = 0; i < particleCount2; ++i) {
			dustPos[i][0] += fixMul(dustVel[i][0], Application.frameDelta);
			dustPos[i][1] += fixMul(dustVel[i][1], Application.frameDelta);
			dustTime[i] += Application.frameDelta;
			int t = fixToInt(dustTime[i] * 3);
			if (t >= sparkle.frameCount) {
				resetDust(i);
			} else {
				sparkle.draw(g, t > 0 ? t : 0, fixToInt(dustPos[i][0]), fixToInt(dustPos[i][1]));
			}
		}
	}
	
	private static int LINE_YELLOW = 0xffff00;
	private static int LINE_RED = 0xff0000;
	
	public final void drawPath(Graphics g) {
		int i = 0;
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
		}
		
		for (int j = 0; j <= lastSlot; ++j) {
			FixedMath.project(pathPos[i], innings.pathPoints[j]);
			pathLen[i] = FixedMath.camera.depthOf(innings.pathPoints[j]);
			if (j > 1 && pathLen[i] > FixedMath.nearPlane
					&& pathLen[1 - i] > FixedMath.nearPlane) {
				int bz = (int)(((long)innings.pathPoints[j][2] << 16) / 393216L), mul = (bz < 0 ? 0 : bz > 65536 ? 65536 : bz);
				g.setColor(ColorUtil.blend(mul, LINE_YELLOW, 65280));
				g.drawLine(fixToInt(pathPos[i][0]), fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]), fixToInt(pathPos[1 - i][1]));
				g.drawLine(fixToInt(pathPos[i][0]) + 1, fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]) + 1, fixToInt(pathPos[1 - i][1]));
			}
			pathPos[1 - i][0] = pathPos[i][0];
			pathPos[1 - i][1] = pathPos[i][1];
			pathLen[1 - i] = pathLen[i];
			i = 1 - i;
		}
		
		FixedMath.project(pathPos[i], innings.ballPos);
		pathLen[i] = FixedMath.camera.depthOf(innings.ballPos);
		if (pathLen[i] > FixedMath.nearPlane && pathLen[1 - i] > FixedMath.nearPlane) {
			g.drawLine(fixToInt(pathPos[i][0]), fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]), fixToInt(pathPos[1 - i][1]));
			g.drawLine(fixToInt(pathPos[i][0]) + 1, fixToInt(pathPos[i][1]), fixToInt(pathPos[1 - i][0]) + 1, fixToInt(pathPos[1 - i][1]));
		}
	}
	
	private static int[] shadowPos = new int[3];
	private static int[] hitPos = new int[3], tmpLen = new int[3];
	
	public final void drawShadow(Graphics g) {
		if (innings.resultType == 1) return;
		if (innings.ballPos[1] < ballStartPos[1] || bgReload) {
			shadowPos[0] = innings.ballPos[0];
			shadowPos[1] = innings.ballPos[1];
			int frame;
			FixedMath.project(tmpVec, shadowPos);
			int bx = fixToInt(tmpVec[0]);
			int by = fixToInt(tmpVec[1]);
			int bz = fixToInt(tmpVec[2] * shadow.frameCount);
			if (bz < 0) bz = 0; else if (bz > shadow.frameCount - 1) bz = shadow.frameCount - 1;
			frame = ball.frameCount - 1 - bz;
			
			shadow.draw(g, frame, bx - (shadow.frameWidth(frame) >> 1), by - (shadow.frameHeight(frame) >> 1));
			if ((innings.bowlerPowered && !innings.ballHit) || (innings.batterPowered && innings.ballHit)) {
				drawTrail(g);
			}
			FixedMath.project(tmpVec, innings.ballPos);
			bx = fixToInt(tmpVec[0]);
			by = fixToInt(tmpVec[1]);
			bz = fixToInt(tmpVec[2] * ball.frameCount);
			if (bz < 0) bz = 0; else if (bz > ball.frameCount - 1) bz = ball.frameCount - 1;
			frame = ball.frameCount - 1 - bz;
			ball.draw(g, frame, bx - (ball.frameWidth(frame) >> 1), by - (ball.frameHeight(frame) >> 1));
		}
	}
	
	public final void drawTrail(Graphics g) {
		int scan = fixToInt(innings.stateTime * 8), frame;
		hitPos[0] = innings.ballPos[0];
		hitPos[1] = innings.ballPos[1];
		hitPos[2] = innings.ballPos[2];
		Vector3.normalize(tmpLen, innings.ballVelocity);
		for (int i = 0; i < 3; ++i) {
			hitPos[0] += fixMul(tmpLen[0], -32768);
			hitPos[1] += fixMul(tmpLen[1], -32768);
			hitPos[2] += fixMul(tmpLen[2], -32768);
			if (FixedMath.project(tmpVec, hitPos)) {
				int bx = fixToInt(tmpVec[0]);
				int by = fixToInt(tmpVec[1]);
				frame = scan + i & 7;
				if (bgReload) {
					g.setColor(ColorUtil.blend(intToFix(i) / 3, LINE_YELLOW, LINE_RED));
					g.fillRect(bx - 1, by - 1, 2, 2);
				} else {
					flame.draw(g, frame, bx - (flame.frameWidth(frame) >> 1), by - (flame.frameHeight(frame) >> 1));
				}
			}
		}
	}
	
	private static int targetX = 0, targetY = 0;
	
	private static void drawTarget(Graphics g, boolean vertical) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
		}
		int x = targetX;
		int y = targetY;
		if (innings.aimLocked) {
			g.setColor(vertical ? 16776960 : 16760576);
			int halfWidth = GameBase.scaleX(3);
			int length = GameBase.scaleY(12);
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
		int spin = -(innings.spin - 32768);
		int offset;
		if (innings.bowlPower > 32768) {
			g.setColor(vertical ? 65280 : 57088);
			offset = spin * GameBase.scaleX(48);
		} else {
			g.setColor(vertical ? 255 : 191);
			offset = spin * GameBase.scaleX(48);
		}
		offset = fixToInt(offset);
		int gs = GameBase.scaleY(3);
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
	
	public final void drawAim(Graphics g) {
		if (innings.state < 1 || innings.state >= 7) {
			return;
		}
		
		if (showingPopup && innings.playerRole == 1 && innings.state == 3) {
			drawPointer(g, targetX, targetY);
		}
		
		drawTarget(g, true);
		cursor.draw(g, 0, targetX - (cursor.frameWidth(0) >> 1), targetY - (cursor.frameHeight(0) >> 1));
	}
	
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
	
	public static final String[][] sideSpriteNames = {
		{ "leftlamp", "rightlamp", "roadblock" },
		null, null, null
	};
	
	public static final int[][] sideLimits = {
		{ FixedParser.parse("-2"), FixedParser.parse("-2"), FixedParser.parse("-4") },
		null, null, null
	};
	
	public static final int[][][] sideOffsets = {
		{ { 46, 95 }, { 118, 94 }, { 67, 130 } },
		null, null, null
	};
	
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
	
	public final void loadLevelSprites(AnimResource resource, int level) {
		hasCrowd = false;
		if (sideSpriteNames[level] != null) {
			sideSprites = new Sprite[sideSpriteNames[level].length];
			for (int i = 0; i < sideSpriteNames[level].length; ++i) {
				sideSprites[i] = resource.getSprite(sideSpriteNames[level][i]);
			}
		}
		if (walkerNames[level] != null) {
			walkerSprites = new Sprite[walkerNames[level].length];
			for (int i = 0; i < walkerNames[level].length; ++i) {
				walkerSprites[i] = resource.getSprite(walkerNames[level][i]);
			}
			walkerPos = new int[walkerNames[level].length][2];
		}
		if (crowdNames[level] != null) {
			crowdSprites = new Sprite[crowdNames[level].length];
			for (int i = 0; i < crowdNames[level].length; ++i) {
				crowdSprites[i] = resource.getSprite(crowdNames[level][i]);
			}
			crowdState = new int[crowdNames[level].length][3];
			hasCrowd = (crowdSprites[0] != null);
		}
		refreshCrowd();
	}
	
	public static boolean crowdSlow = false, hasCrowd = false;
	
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
		{ { FixedParser.parse("8.0"), 256 << 10 }, { FixedParser.parse("10.0"), 192 << 10 } },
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
	
	public static int[][] crowdState;
	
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
			levelAnim.releaseImages();
			levelAnim.dispose();
			levelAnim = null;
		}
		crowdState = null;
		walkerPos = null;
		hasCrowd = false;
	}
	
	private static Sprite[] sideSprites, walkerSprites, crowdSprites;
	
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
							
							pos[0] += speed * Application.frameDelta;
							if (level == 4 && i == 0 && pos[0] > 0) {
								pos[1] += fixMul(49152, Application.frameDelta);
							}
							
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
				if (!spinActive || crowdState == null) {
				} else {
					spinActive = false;
					for (int i = 0; i < crowdState.length; ++i) {
						int mul = fixMul(crowdAccel[level][i], Application.frameDelta);
						crowdState[i][0] += crowdSlow ? mul * 3 >> 1 : mul;
						if (abs(crowdState[i][0]) < 18 << 16) {
							spinActive = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final void triggerCrowd() {
		if (crowdState == null) {
			return;
		}
		
		for (int i = 0; i < crowdState.length; ++i) {
			crowdState[i][0] = -crowdSpeedX[level] + Innings.randRange(-2 << 16, 2 << 16);
			if (crowdAccel[level][i] < 0) {
				crowdState[i][0] = -crowdState[i][0];
			}
			crowdState[i][1] = crowdSpeedY[level];
			crowdState[i][2] = (level == 0 && i == 1) ? 393216 : 0;
		}
		
		crowdSlow = false;
		spinActive = true;
		spinFrames = 4;
	}
	
	public final void drawCrowd(Graphics g) {
		if (level == -1) {
			return;
		}
		
		int time = walkTime << 2;
		
		if (walkerPos == null || walkerSprites == null) {
		} else {
			for (int i = 0; i < walkerPos.length; ++i) {
				if (walkerSprites[i] == null) {
				} else {
					int x = fixMul(walkerPos[i][0], GameBase.scaleFactorX),
							y = fixMul(walkerPos[i][1], GameBase.scaleFactorY);
					int idx;
					for (idx = fixToInt(time); idx < 0; idx += walkerSprites[i].frameCount) {}
					for (; idx > walkerSprites[i].frameCount - 1; idx -= walkerSprites[i].frameCount) {}
					walkerSprites[i].draw(g, idx, fixToInt(x), fixToInt(y));
				}
			}
		}
		if (spinActive && crowdState != null && crowdSprites != null) {
			for (int i = 0; i < crowdState.length; ++i) {
				if (crowdSprites[i] == null) {
				} else {
					FixedMath.project(tmpVec, crowdState[i]);
					int idx;
					for (idx = fixToInt(time); idx < 0; idx += crowdSprites[i].frameCount) {}
					for (; idx > crowdSprites[i].frameCount - 1; idx -= crowdSprites[i].frameCount) {}
					crowdSprites[i].draw(g, idx,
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
					if (sideLimits[level] != null && !sideDrawn && innings.ballPos[1] <= sideLimits[level][i]) {
						sideDrawn = true;
						drawShadow(g);
					}
					sideSprites[i].draw(g, idx, GameBase.scaleX(sideOffsets[level][i][0]), GameBase.scaleY(sideOffsets[level][i][1]));
				}
			}
		}
	}
	
	private void drawCenteredText(Graphics g, String text, int x, int y) {
		short w = Fonts.bodyFont.stringWidth(text),
				h = Fonts.bodyFont.height();
		Fonts.bodyFont.drawString(g, text, x - (w >> 1), y - (h >> 1), GameBase.textAnchor);
	}
	
	private static void setMessage(int type) {
		popupBox.clear();
		boolean inField = (innings.playerRole == 1);
		switch (type) {
		case 0:
			if (inField) {
				switch (innings.ballCount) {
				case 1: popupBox.addText(Fonts.bodyFont, "" + Strings.get(265) + "");
				break;
				case 2: popupBox.addText(Fonts.bodyFont, "" + Strings.get(266) + "");
				break;
				case 3: popupBox.addText(Fonts.bodyFont, "" + Strings.get(267) + "");
				break;
				}
			} else {
				switch (innings.ballCount) {
				case 1: popupBox.addText(Fonts.bodyFont, "" + Strings.get(268) + "");
				break;
				case 2: popupBox.addText(Fonts.bodyFont, "" + Strings.get(269) + "");
				break;
				case 3: popupBox.addText(Fonts.bodyFont, "" + Strings.get(270) + "");
				break;
				}
			}
			showingPopup = true;
			break;
		case 2:
			if (inField) {
				popupBox.addText(Fonts.bodyFont, "" + Strings.get(271) + "");
				showingPopup = true;
			}
			break;
		case 3:
			popupBox.addText(Fonts.bodyFont, inField ?
					"" + Strings.get(272) + "" :
						"" + Strings.get(273) + "");
			showingPopup = true;
			break;
		case 4:
			if (!inField) {
				popupBox.addText(Fonts.bodyFont, "" + Strings.get(274) + "");
				showingPopup = true;
			}
			break;
		case 9:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(258) + "" +
					"" + Strings.get(259) + "");
			showingPopup = true;
			break;
		case 10:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(260) + "");
			showingPopup = true;
			break;
		case 11:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(261) + "");
			showingPopup = true;
			break;
		case 12:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(262) + "");
			showingPopup = true;
			break;
		case 13:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(263) + "");
			showingPopup = true;
			break;
		case 14:
			popupBox.addText(Fonts.bodyFont, "" + Strings.get(264) + "");
			showingPopup = true;
			break;
		}
		((Widget) popupBox).bounds.x = 0;
		((Widget) popupBox).bounds.y = (short)(GameBase.screenHeight / 8);
		((Widget) popupBox).bounds.width = (short)GameBase.screenWidth;
		((Widget) popupBox).bounds.height = (short)(GameBase.screenHeight * 6 / 8);
		if (inField && innings.state == 3) {
			((Widget) popupBox).bounds.y = 0;
		}
		popupBox.layout();
	}
	
	private void drawBottomBar(Graphics g) {
		if (!showingPopup && innings.state < 9) {
			return;
		}
		try {
			if (GameState.app.backdropImage != null) {
				g.drawRegion(GameState.app.backdropImage, 0, ((Widget) popupBox).bounds.y + popupBox.textBounds.y - 4,
						GameState.app.backdropImage.getWidth() < GameBase.screenWidth ? GameState.app.backdropImage.getWidth() : GameBase.screenWidth,
						popupBox.textBounds.height + 16,
						0, 0, ((Widget) popupBox).bounds.y + popupBox.textBounds.y - 8, 20);
			} else {
				if (Sprite.clipDirty) {
					g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
					Sprite.clipDirty = false;
				}
				g.setColor(GameState.app.backdropColor);
				g.fillRect(0, ((Widget) popupBox).bounds.y + popupBox.textBounds.y - 4,
						GameBase.screenWidth, popupBox.textBounds.height + 16);
			}
		} catch (Exception e) {
		}
		
		popupBox.draw(g);
		
		int y = ((Widget) popupBox).bounds.y + popupBox.textBounds.y - GameState.headerSprite.frameHeight(0) - 2;
		GameState.headerSprite.draw(g, 0, 0, y);
		
		y += (GameState.headerSprite.frameHeight(0) - Fonts.bodyFont.height()) >> 1;
		
		if (innings.state <= 7) {
			drawCentered(g, Fonts.bodyFont, "" + Strings.get(275) + "", y);
		}
		if (innings.state == 9) {
			drawCentered(g, Fonts.bodyFont, "" + Strings.get(276) + "", y);
		}
		if (innings.state > 9) {
			drawCentered(g, Fonts.bodyFont, "" + Strings.get(277) + "", y);
		}
	}

	private void drawPointer(Graphics g, int x, int y) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
			Sprite.clipDirty = false;
		}
		int py = ((Widget) popupBox).bounds.y + popupBox.textBounds.y + (popupBox.textBounds.height / 2);
		g.setColor(16776960);
		g.fillTriangle((GameBase.screenWidth >> 1) - 8, py, (GameBase.screenWidth >> 1) + 8, py, x, y);
	}
	
	private void drawOverlay(Graphics g) {
		switch (innings.state) {
		case 0:
			drawBottomBar(g);
			return;
		case 2: {
			if (innings.playerRole == 1) {
				if (!showingPopup) {
					int ty = rightPowerBar.bounds.y + rightPowerBar.bounds.height + GameBase.scaleX(2),
							by = ty + GameBase.scaleX(16);
					short lx = rightPowerBar.bounds.x;
					int rx = rightPowerBar.bounds.x + rightPowerBar.bounds.width,
							cx = lx + (rightPowerBar.bounds.width >> 1),
							dx = cx - GameBase.scaleY(4), ex = cx + GameBase.scaleY(4);
					
					if (Sprite.clipDirty) {
						g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
						Sprite.clipDirty = false;
					}
					
					g.setColor(65280);
					g.fillTriangle(lx, by, lx, ty, dx, ty);
					drawCenteredText(g, "" + Strings.get(278) + "", lx, by);
					g.setColor(16776960);
					g.fillTriangle(cx, by, dx, ty, ex, ty);
					drawCenteredText(g, "" + Strings.get(279) + "", cx, by + GameBase.scaleX(16));
					g.setColor(255);
					g.fillTriangle(ex, ty, rx, ty, rx, by);
					drawCenteredText(g, "" + Strings.get(280) + "", rx, by);
				}
				drawBottomBar(g);
				return;
			}
			break;
		}
		case 3:
			if (innings.playerRole != 1 && !showingPopup) {
				int s = (leftPowerBar.bounds.x + leftPowerBar.bounds.width) + 2;
				int e = s + GameBase.scaleX(16);
				short y = leftPowerBar.bounds.y;
				int h = leftPowerBar.bounds.y + leftPowerBar.bounds.height;
				if (Sprite.clipDirty) {
					g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
					Sprite.clipDirty = false;
				}
				g.setColor(16383);
				g.fillTriangle(s, y, e, y, s, h);
				Fonts.bodyFont.drawString(g, "" + Strings.get(281) + "", s, y - (Fonts.bodyFont.height() >> 1) + leftPowerBar.bounds.height * 2 / 3,
						GameBase.textAnchor);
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
	
	public final void paintPlay(Graphics g) {
		if (!bgReload) {
			prepareBackground();
		}
		if (cutscene != null) {
			if (Sprite.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1);
				Sprite.clipDirty = false;
			}
			g.drawImage(cutscene, 0, 0, 20);
		}
		
		drawDust(g);
		drawShadow(g);
		
		if (innings.state == 7 && (innings.runs > 4 || innings.trickHits > 0)) {
			setLandingAt(innings.getProgress());
			drawPath(g);
		}
		
		if (innings.bonus > 0) {
			drawFieldMarkers(g);
		}
		
		paintScoreEffects(g);
		
		paintHud(g);
		
		drawSpinEffect(g);
		
		drawHitMarker(g);
	}
	
	private static int rainCount = 50;
	public int[] rainDrops;
	
	public final void initRain() {
		// five ints per drop: x, y, dx, dy, type
		rainDrops = new int[rainCount * 5];
		for (int i = 0; i < rainCount; ++i) {
			rainDrops[i * 5 + 0] = Innings.randRange(0, GameBase.screenWidth);
			rainDrops[i * 5 + 1] = Innings.randRange(0, GameBase.screenHeight);
			rainDrops[i * 5 + 4] = Innings.randRange(1, 10);
			if (rainDrops[i * 5 + 4] < 3) {
				rainDrops[i * 5 + 2] = -(GameBase.screenHeight / 44);
				rainDrops[i * 5 + 3] = (GameBase.screenHeight / 42);
			}
			if (rainDrops[i * 5 + 4] > 3 && rainDrops[i * 5 + 4] < 7) {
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
	
	public final void updateRain(Graphics g, boolean draw) {
		if (Sprite.clipDirty) {
			g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
			Sprite.clipDirty = false;
		}
		
		int fhy = (GameBase.screenHeight * 3 / 4);
		int mhy = (GameBase.screenHeight * 7 / 8) - 8;
		int lhy = GameBase.screenHeight - 8;
		for (int i = 0; i < rainCount; ++i) {
			rainDrops[i * 5 + 0] += rainDrops[i * 5 + 2];
			rainDrops[i * 5 + 1] += rainDrops[i * 5 + 3];
			if (rainDrops[i * 5 + 4] < 3 && rainDrops[i * 5 + 1] > fhy) {
				if (draw) {
					g.setColor(4031726);
					g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 3, 3);
				}
				rainDrops[i * 5 + 1] = Innings.randRange(0, GameBase.screenHeight);
				rainDrops[i * 5 + 0] = Innings.randRange(0, GameBase.screenWidth);
			}
			int color;
			if (rainDrops[i * 5 + 4] > 3 && rainDrops[i * 5 + 4] < 7) {
				color = 6657225;
				if (rainDrops[i * 5 + 1] > mhy) {
					if (draw) {
						g.setColor(4418715);
						g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 2, 2);
					}
					rainDrops[i * 5 + 1] = Innings.randRange(0, GameBase.screenHeight);
					rainDrops[i * 5 + 0] = Innings.randRange(0, GameBase.screenWidth);
				}
			} else {
				color = 18843;
				if (rainDrops[i * 5 + 1] > lhy) {
					if (draw) {
						g.setColor(83054);
						g.fillRect(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1], 1, 1);
					}
					rainDrops[i * 5 + 1] = Innings.randRange(0, GameBase.screenHeight);
					rainDrops[i * 5 + 0] = Innings.randRange(0, GameBase.screenWidth);
				}
			}
			g.setColor(color);
			g.drawLine(rainDrops[i * 5 + 0], rainDrops[i * 5 + 1],
					rainDrops[i * 5 + 0] - rainDrops[i * 5 + 2], rainDrops[i * 5 + 1] - rainDrops[i * 5 + 3]);
		}
	}
	
	public boolean sideDrawn;
	
	public final void paintMenu(Graphics g) {
		sideDrawn = false;
		
		if (bgReload) {
			resetCameraMatrices();
		}
		
		if (background != null) {
			if (Sprite.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				Sprite.clipDirty = false;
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
			if (Sprite.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				Sprite.clipDirty = false;
			}
			g.setColor(3162270);
			g.fillRect(0, 0, GameBase.screenWidth, GameBase.screenHeight);
		}
		if (innings.state > 8) {
		} else {
			drawCrowd(g);
			
			if (innings.state < 4) {
				drawFieldMarkers(g);
			}
			
			if (!sideDrawn && innings.state >= 4 && innings.ballPos[1] < innings.bowlerPos[1]) {
				drawShadow(g);
			}
			
			drawBatter(g);
			
			drawDust(g);
			
			if (!sideDrawn && innings.state >= 4 && innings.ballPos[1] > innings.bowlerPos[1] && innings.ballPos[1] < innings.batterPos[1]) {
				drawShadow(g);
			}
			
			drawBall(g);
			
			if (!sideDrawn && innings.state >= 4 && innings.ballPos[1] > innings.batterPos[1] && innings.ballPos[1] < Innings.landingLine[1]) {
				drawShadow(g);
			}
			
			drawStumps(g);
			
			drawAim(g);
			
			if (!sideDrawn && innings.state >= 4 && innings.ballPos[1] > Innings.landingLine[1]) {
				drawShadow(g);
			}
			
			paintScoreEffects(g);
			
			if (innings.playerRole == 0 && innings.state >= 3 && innings.state <= 4) {
				drawRunInfo(g);
			}
		}
		paintHud(g);
		
		drawSpinEffect(g);
		
		drawHitMarker(g);
		
		if (practice) {
			drawOverlay(g);
		}
	}
	
	public static final void drawCentered(Graphics g, TextFont font, String text, int y) {
		short width = font.stringWidth(text);
		font.drawString(g, text, GameBase.screenWidth - width >> 1, y, GameBase.textAnchor);
	}
	
	public static final void drawRightAligned(Graphics g, TextFont font, String text, int y) {
		short width = font.stringWidth(text);
		short height = font.height();
		font.drawString(g, text, (short)(GameBase.screenWidth - width),
				(short)(GameBase.screenHeight - height + y),
				GameBase.textAnchor);
	}
	
	public final void paintIntro(Graphics g) {
		if (!bgReload) {
			prepareBackground();
		}
		if (cutscene != null) {
			if (Sprite.clipDirty) {
				g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
				Sprite.clipDirty = false;
			}
			g.drawImage(cutscene, 0, 0, 20);
		}
		if (transition.active) {
			transition.draw(g);
			return;
		}
		
		drawCentered(g, Fonts.titleFont,
				"" + Strings.get(207) + "", Fonts.titleFont.height() >> 1);
		
		drawScorePopups(g, true);
	}
	
	private int bgPhase;
	public static int introX = 327680;
	public static int kickPower = 1;
	public static int lastKey = -99999;
	
	public final void drawScorePopups(Graphics g, boolean text) {
		try {
			int vis = 0, drawn = 0;
			
			int remaining = fixToInt(frameTimer * 2);
			
			bgPhase += fixMul(Application.frameDelta, 8388608);
			
			while (bgPhase < 0) bgPhase += 16777217;
			while (bgPhase > 16777216) bgPhase -= 16777217;
			
			for (int i = 0; i < innings.trickTargets.size(); ++i) {
				if (vis >= remaining) {
					return;
				}
				if (Innings.trickPoints[level][i] > 0) {
					drawScorePopup(g, i, text);
					++vis;
					++drawn;
				}
			}
			
			if (remaining > drawn + 1) {
				if (blinkOn) {
					infoBox.draw(g);
				}
			}
		} catch (Exception e) {
		}
	}
	
	private static int[] tmpVec3 = new int[3];
	
	public final void drawScorePopup(Graphics g, int index, boolean text) {
		if (index < 0 || index >= innings.trickTargets.size())
			return;
		int y = fixToInt((FixedParser.sin(bgPhase) + 65536) * GameBase.scaleY(4));
		
		if (Innings.trickPoints[level][index] > 0) {
			innings.getTrickPosition(tmpVec3, index);
			tmpVec3[2] = tmpVec3[2] << 1;
			FixedMath.project(pathPos[0], tmpVec3);
			int x = fixToInt(pathPos[0][0]), ry = fixToInt(pathPos[0][1]),
				dx = arrow.frameWidth(0) >> 1, dy = arrow.frameHeight(0) >> 1;
			if ((innings.trickMask & (1 << index)) != 0) {
				arrow.draw(g, 0, x - dx, ry - dy - (innings.activeTrick == index ? y : 0));
			} else {
				arrow.draw(g, 1, x - dx, ry - dy);
			}
			if (text) {
				String s = "+" + Innings.trickPoints[level][index];
				short mw = Fonts.titleFont.stringWidth(s), mh = Fonts.titleFont.height();
				x = (x - (mw >> 1) < 0) ? 0 : (x - (mw >> 1) > GameBase.screenWidth - mw) ? GameBase.screenWidth - mw : x - (mw >> 1);
				ry = ry + dy + (mh >> 1);
				Fonts.titleFont.drawString(g, s, x, ry, GameBase.textAnchor);
			}
		}
	}
	
	public final void drawFieldMarkers(Graphics g) {
		if (level == -1)
			return;
		
		int y, x, rx;
		
		bgPhase += fixMul(Application.frameDelta, 8388608);
		while (bgPhase < 0) bgPhase += 16777217;
		while (bgPhase > 16777216) bgPhase -= 16777217;
		
		y = fixToInt((FixedParser.sin(bgPhase) + 65536) * GameBase.scaleY(4));
		
		for (int i = 0; i < innings.trickTargets.size(); ++i) {
			if (Innings.trickPoints[level][i] > 0) {
				innings.getTrickPosition(tmpVec3, i);
				tmpVec3[2] = tmpVec3[2] << 1;
				FixedMath.project(pathPos[0], tmpVec3);
				x = fixToInt(pathPos[0][0]) - (arrow.frameWidth(0) >> 1);
				rx = fixToInt(pathPos[0][1]) - (arrow.frameHeight(0) >> 1);
				if ((innings.trickMask & (1 << i)) != 0) {
					arrow.draw(g, 0, x, rx - (innings.activeTrick == i ? y : 0));
				} else {
					arrow.draw(g, 1, x, rx);
				}
			}
		}
	}
	
	public final void render(Graphics g) {
		boolean offField = !(innings.ballPos[1] >= Innings.fieldEnd[1] && innings.ballPos[0] >= -393216 && innings.ballPos[0] <= 393216);
		boolean bigShot = !(innings.runs <= 4 && (innings.bonus <= 0 || innings.state != 7));
		boolean bowlerStill = innings.bowlerVelocity[0] == 0 && innings.bowlerVelocity[1] == 0;
		boolean noFault = innings.resultType != 1 && (!innings.foul || innings.bonusDoubled);
		boolean celebrating = innings.state == 7 && innings.stateTime > innings.hitTime && batterIndex == 1;
		if (levelStart) {
			loadBackgrounds(1);
			paintIntro(g);
		} else if ((innings.state >= 4 && (bigShot || offField) && bowlerStill && noFault && !crowdSlow && !celebrating
				|| waiting || transition.active) && !practice) {
			loadBackgrounds(1);
			paintPlay(g);
			if (level == 3) {
				updateRain(g, false);
			}
		} else {
			loadBackgrounds(0);
			paintMenu(g);
		}
		if (transition.active) {
			transition.draw(g);
			return;
		}
		short lineHeight = Fonts.bodyFont.height();
		if (innings.state == 7 && innings.stateTime > innings.hitTime && !practice && !paused && !levelStart && !waiting) {
			infoBox.draw(g);
		}
		if (paused) {
			if (showQuitPrompt) {
				drawCentered(g, Fonts.bodyFont, "" + Strings.get(205) + "",
						GameBase.screenHeight - lineHeight >> 1);
				drawCentered(g, Fonts.bodyFont, "" + Strings.get(206) + "",
						GameBase.screenHeight + lineHeight >> 1);
				return;
			}
			stage.update();
			GameState.app.drawBackdrop(g, stage);
			stage.draw(g);
			return;
		}
		if (!levelStart && introX > 0) {
			introX -= Application.frameDelta;
			introX = introX > 0 ? introX : 0;
			int offset = 0;
			if (introX < 65536) {
				offset = fixToInt((65536 - introX) * Fonts.bodyFont.height());
			}
			drawRightAligned(g, Fonts.bodyFont, "" + Strings.get(203) + "", offset);
		}
	}
	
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
			if (waiting && innings.resultDelay >= 0 && !transition.active) {
				return;
			}
			virtualKey = -9999;
			try { virtualKey = GameBase.gameActionOf(key); } catch (Exception e) {}
			if (levelStart && !paused && !transition.active) {
				levelStart = false;
				return;
			}
			
			super.onKeyPressed(key);
			
			if (transition.active) {
				transition.handleKeys(GameBase.keyState, -1);
				return;
			}
			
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
				stage.handleKeys(GameBase.keyState, -1);
				return;
			}
			
			if (showingPopup && !paused) {
				showingPopup = false;
				return;
			}
			
			if (innings.playerRole == 0 && !innings.cpuBatting) {
				if (innings.state >= 3 && innings.state < 5
						&& (key == 53 || virtualKey == Canvas.FIRE)) {
					if (leftPowerBar.state != 0 || (innings.state == 3
							&& innings.stateTime <= 147456)) {
						innings.mistimedSwing = true;
						showFaultMessage();
					} else {
						leftPowerBar.begin(innings.ballPos[1] - Innings.restPosition[1]);
						
						batterFrame = kickPower;
						innings.batPower = 16384;
						innings.mistimedSwing = false;
					}
				}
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
				if (innings.state == 3
						&& (key == 53 || virtualKey == Canvas.FIRE)) {
					rightPowerBar.begin(innings.stateTime);
				}
				if (innings.catchable && (GameBase.keyState & (1 << 4)) != 0) {
					innings.attemptCatch();
				}
				if (innings.foul && (GameBase.keyState & (1 << 4)) != 0
						&& innings.state < 7) {
					innings.earlyRelease = true;
					showFaultMessage();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void onKeyReleased(int key) {
		try {
			int virtualKey;
			super.onKeyReleased(key);
			virtualKey = -9999;
			try { virtualKey = GameBase.gameActionOf(key); } catch (Exception e) {}
			if (innings.playerRole == 0 && !innings.cpuBatting && innings.state >= 3
					&& innings.state < 5
					&& (key == 53 || virtualKey == Canvas.FIRE)) {
				if (leftPowerBar.state == 1) {
					leftPowerBar.end(innings.ballPos[1] - Innings.restPosition[1]);
				}
				
				innings.batPower = leftPowerBar.getPower();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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
			os.writeInt(innings.scores[0]);
			os.writeInt(innings.scores[1]);
			os.writeInt(innings.wickets);
			os.writeInt(innings.ballCount);
			os.writeInt(innings.round);
			os.writeInt(innings.playerRole);
			os.writeInt(innings.trickMask);
			os.writeInt(innings.activeTrick);
			os.writeInt(innings.trickHits);
			os.writeInt(level);
			os.writeInt(Config.playerCharacter);
			os.writeInt(VersusScreen.selectedOpponent);
			os.writeInt(WorldMapScreen.selectedVenue);
			os.writeInt(GameState.tournamentRound);
			os.writeInt(GameState.gameMode);
			for (int j = 0; j < 2; ++j) {
				os.writeInt(ScoreScreen.runTotals[j]);
				os.writeInt(ScoreScreen.wicketTotals[j]);
				os.writeInt(ScoreScreen.fourCounts[j]);
				os.writeInt(ScoreScreen.sixCounts[j]);
				os.writeInt(ScoreScreen.catchCounts[j]);
				os.writeInt(ScoreScreen.bonusTotals[j]);
				os.writeInt(ScoreScreen.trickCounts[j]);
				os.writeInt(ScoreScreen.ballCounts[j]);
			}
			os.writeBoolean(GameState.inTournament);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void load(DataInputStream is) throws IOException {
		try {
			boolean hasGame;
			if (hasGame = is.readBoolean()) {
				setLevel(0);
				innings.shotMeter = is.readInt();
				innings.bowlMeter = is.readInt();
				innings.scores[0] = is.readInt();
				innings.scores[1] = is.readInt();
				innings.wickets = is.readInt();
				innings.ballCount = is.readInt();
				innings.round = is.readInt();
				innings.playerRole = is.readInt();
				innings.trickMask = is.readInt();
				innings.activeTrick = is.readInt();
				innings.trickHits = is.readInt();
				level = is.readInt();
				Config.playerCharacter = is.readInt();
				VersusScreen.selectedOpponent = is.readInt();
				WorldMapScreen.selectedVenue = is.readInt();
				GameState.tournamentRound = is.readInt();
				GameState.gameMode = is.readInt();
				
				Innings.skillWeights = VersusScreen.opponentSkills[VersusScreen.selectedOpponent];
				loadSprites(Config.playerCharacter,
						VersusScreen.opponentCharacters[VersusScreen.selectedOpponent]);
				
				innings.setState(0);
				
				for (int j = 0; j < 2; ++j) {
					ScoreScreen.runTotals[j] = is.readInt();
					ScoreScreen.wicketTotals[j] = is.readInt();
					ScoreScreen.fourCounts[j] = is.readInt();
					ScoreScreen.sixCounts[j] = is.readInt();
					ScoreScreen.catchCounts[j] = is.readInt();
					ScoreScreen.bonusTotals[j] = is.readInt();
					ScoreScreen.trickCounts[j] = is.readInt();
					ScoreScreen.ballCounts[j] = is.readInt();
				}
				GameState.inTournament = is.readBoolean();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static final int[] getTmpVec() {
		return tmpVec;
	}
	
	public static final Sprite getPowerupIcon() {
		return powerupIcon;
	}
	
}
