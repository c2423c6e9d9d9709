/*
 * Drives a venue-selection map: selectedIndex picks a column that getVenue turns into a venue
 * through slotOrder, and updateLabels refreshes the venue name and description panel and restarts
 * the shared animTime timer. Each paint draws the bars, the laid-out children, a blinking marker
 * and a crosshair easing toward the venue's scaled map position. Once completed is set and the
 * overlay transition has ended, paint also switches or pops the screen. handleKey moves and
 * confirms the selection only outside mode 1 and phase 2. Images load in updateElements, which
 * also enables painting, and are released in onExit.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class WorldMapScreen extends LayoutContainer
{
	public Label titleLabel;
	public Label hintLabel;
	public Label levelLabel;
	public View infoPanel;
	/**
	 * Static so the anonymous info panel can place and paint it; that panel's layout and paint set
	 * its position.
	 */
	public static LayoutBox infoText;
	
	public Sprite mapSprite;
	public Sprite[] barSprites = new Sprite[3];
	
	public static AtlasSheet iconsAnim, locationAnim, previewAnim, lockedAnim, mapAnim;
	public static ImageAtlas worldMapAnimSet, arenaAnimSet;
	
	/**
	 * Column within the current route, wrapped into 0..3 by updateLabels and reset to 0 by
	 * updateElements when out of range; being static, it keeps its value across instances and is
	 * read by the static venue helpers.
	 */
	public static int selectedIndex = 0;
	public boolean exiting = false;
	public boolean showingResult = false;
	public boolean tournamentOver = false;
	
	// Lookup tables
	public static final int[][] slotOrder = { {0,1,2,3}, {3,0,2,1}, {0,1,3,2} };
	
	/**
	 * Indexed by venue, not column: each marker's top-left in a 240 by 100 reference space, which
	 * fixedMulX and fixedMulY scale to the map frame's pixels.
	 */
	public static final int[][] markerOffsets = {
		{60, 40}, {40, 24},
		{69, 3}, {99, 3}
	};
	
	/**
	 * These start as the reference map size; the constructor replaces each with the map frame size
	 * divided by it as a 16.16 factor, e.g. a 480-pixel-wide frame gives 131072, which is 2.0.
	 */
	public static int scaleX = 240, scaleY = 100;
	
	/**
	 * Top y of each horizontal band, computed in the constructor; layoutAll pins the bars to topY,
	 * hintRowY and venueRowY.
	 */
	public int topY, headerY, hintRowY, mapRowY, venueRowY, panelY;
	
	/**
	 * Start of the current cursor move, copied from cursorX and cursorY by updateLabels.
	 */
	public int prevX = 0, prevY = 0;
	public int cursorX = 0, cursorY = 0;
	/**
	 * animTime runs from 0 up to animDuration after each updateLabels and drives both the cursor
	 * interpolation and the info panel's preview slide.
	 */
	public int animTime = 0, animDuration = 21845;
	public int smoothX = 0, smoothY = 0;
	
	/**
	 * blinkTimer cycles from -blinkPeriod up past blinkPeriod; the venue marker is drawn only
	 * while it exceeds blinkOn.
	 */
	public int blinkTimer = 0, blinkOn = 50, blinkPeriod = 200;
	private int arrowFrame = 0, arrowTimer = 200;
	/**
	 * Counts painted frames; its bit 3 pushes the arrows 2 pixels outward for 8 frames out of
	 * every 16.
	 */
	public int frame = 0;
	public boolean completed = false;
	/**
	 * Gate for paint: set at the end of updateElements and cleared by onExit.
	 */
	private static boolean active = false;
	public int pendingIndex = 0;
	
	// ---- Static methods ----
	
	public static final int getVenue()
	{
		// Mode 1 reads the current world's route. Mode 2 treats selectedIndex as an index into all
		// rows laid end to end, e.g. 5 passes row 0's four entries and yields slotOrder[1][1],
		// venue 0. Other modes use it as the venue directly.
		if (Game.mode == 1)
			return slotOrder[Game.worldIndex][selectedIndex];
		
		if (Game.mode == 2)
		{
			int idx = selectedIndex, row = 0;
			while (idx >= slotOrder[row].length)
			{
				idx -= slotOrder[row].length;
				row++;
			}
			return slotOrder[row][idx];
		}
		
		return selectedIndex;
	}
	
	public static final int getNextSlot()
	{
		// Skips one locked slot and wraps past the row's end to the next world's first entry, with
		// world 2 wrapping to 0. Example: selectedIndex 2 with slot 3 locked gives idx 4, so the
		// result is the next world's slotOrder entry 0.
		if (Game.mode == 1)
		{
			int idx = selectedIndex + 1, world = Game.worldIndex;
			
			if (Game.getSlotStatus(idx) == Config.lockedValue)
				idx++;
			
			if (idx >= slotOrder[Game.worldIndex].length)
			{
				idx = 0;
				world++;
				if (world > 2)
					world = 0;
			}
			
			return slotOrder[world][idx];
		}
		
		return selectedIndex + 1;
	}
	
	public static final int getNextSlotOrSkip()
	{
		// The same single locked-slot skip, but without wrapping, and the venue comes from
		// Game.getSlotVenue.
		int idx = selectedIndex + 1;
		if (Game.getSlotStatus(idx) == Config.lockedValue)
			idx++;
		
		return Game.getSlotVenue(idx);
	}
	
	public static final String getVenueName(int venue)
	{
		switch (venue)
		{
		case 0: return "" + Localizer.getString(119) + "";
		case 1: return "" + Localizer.getString(120) + "";
		case 2: return "" + Localizer.getString(121) + "";
		case 3: return "" + Localizer.getString(122) + "";
		default: return "";
		}
	}
	
	public static final String getVenueHint(int venue)
	{
		switch (venue)
		{
		case 0: return "" + Localizer.getString(123) + "";
		case 1: return "" + Localizer.getString(124) + "";
		case 2: return "" + Localizer.getString(125) + "";
		case 3: return "" + Localizer.getString(126) + "";
		default: return "";
		}
	}
	
	public static final String getVenueDescription(int venue, int row)
	{
		// Three rows per venue: venue 2 row 1 gives case 7 and string 134, and any combined value
		// outside 0..11 yields the empty string.
		switch (venue * 3 + row)
		{
		case 0: return "" + Localizer.getString(127) + "";
		case 1: return "" + Localizer.getString(128) + "";
		case 2: return "" + Localizer.getString(129) + "";
		case 3: return "" + Localizer.getString(130) + "";
		case 4: return "" + Localizer.getString(131) + "";
		case 5: return "" + Localizer.getString(132) + "";
		case 6: return "" + Localizer.getString(133) + "";
		case 7: return "" + Localizer.getString(134) + "";
		case 8: return "" + Localizer.getString(135) + "";
		case 9: return "" + Localizer.getString(136) + "";
		case 10: return "" + Localizer.getString(137) + "";
		case 11: return "" + Localizer.getString(138) + "";
		default: return "";
		}
	}
	
	// Scales a map x coordinate by the 16.16 factor scaleX
	private int fixedMulX(int value)
	{
		// Converts to 16.16 and multiplies in long so that a 16.16 by 16.16 product does not
		// overflow; negative operands are made positive first so both shifts truncate toward zero.
		// Example with scaleX 131072 (2.0): 60 becomes 3932160, the product 7864320, the result
		// 120; -3 at 0.5 gives -1, not -2.
		int fixed = value < 0 ? -(-value << 16) : value << 16;
		int product = ((fixed ^ scaleX) & 0x80000000) != 0
			? -(int)((long)-fixed * scaleX >> 16)
			: (int)((long)fixed * scaleX >> 16);
		
		if (product < 0)
			return -(-product >> 16);
		
		return product >> 16;
	}
	
	// Scales a map y coordinate by the 16.16 factor scaleY
	private int fixedMulY(int value)
	{
		// Same arithmetic as fixedMulX, using scaleY.
		int fixed = value < 0 ? -(-value << 16) : value << 16;
		int product = ((fixed ^ scaleY) & 0x80000000) != 0
			? -(int)((long)-fixed * scaleY >> 16)
			: (int)((long)fixed * scaleY >> 16);
		
		if (product < 0)
			return -(-product >> 16);
		
		return product >> 16;
	}
	
	public WorldMapScreen()
	{
		// The low bit of 2 is clear, so children stack vertically: each position given below is a
		// y centre and each child is centred horizontally.
		super(2);
		
		// Load animations
		worldMapAnimSet = new ImageAtlas("/worldmap.is.anim", false, false, false);
		mapAnim = worldMapAnimSet.getSheet("map");
		iconsAnim = worldMapAnimSet.getSheet("icons");
		locationAnim = worldMapAnimSet.getSheet("location");
		
		scaleX = (mapAnim.frameWidth(0) << 16) / scaleX;
		scaleY = (mapAnim.frameHeight(0) << 16) / scaleY;
		
		arenaAnimSet = new ImageAtlas("/arenas.is.anim", false, false, false);
		previewAnim = arenaAnimSet.getSheet("preview");
		lockedAnim = arenaAnimSet.getSheet("locked");
		
		// Initialize elements
		mapSprite = new Sprite(mapAnim, 0);
		
		titleLabel = new Label(GameScreen.headerFont, "" + Localizer.getString(111) + "");
		hintLabel = new Label(GameScreen.bodyFont, "" + Localizer.getString(116) + "");
		levelLabel = new Label(GameScreen.headerFont, "" + Localizer.getString(119) + "");
		
		// The bars are not container children; layoutAll places them and paint draws them
		// directly, without the container-origin shift.
		barSprites[0] = new Sprite(Game.barSheet, 0);
		barSprites[1] = new Sprite(Game.barSheet, 1);
		barSprites[2] = new Sprite(Game.barSheet, 1);
		
		infoText = new LayoutBox();
		infoText.alignFlags = 0;
		// The fixed row height matches the body font, which is the font the description text is
		// added with.
		infoText.fixedRowHeight = GameScreen.bodyFont.getHeight();
		
		Rect textBounds = infoText.bounds;
		textBounds.height = (short)(GameBase.screenHeight / 2);
		
		short barHeight = Game.barSheet.frameHeight(0);
		
		// Calculate layout
		topY = 2;
		// Example with a 20-pixel bar, toScreenY(6) of 6 and a 100-pixel map frame: headerY 24,
		// hintRowY 30, mapRowY 50, venueRowY 150, panelY 170.
		headerY = barHeight + 4;
		hintRowY = headerY + GameBase.toScreenY(6);
		mapRowY = hintRowY + barHeight;
		venueRowY = mapRowY + mapAnim.frameHeight(0);
		panelY = venueRowY + barHeight;
		
		// Info panel
		final int infoW = GameBase.toScreenX(48);
		final int infoH = GameBase.toScreenY(44);
		
		infoPanel = new View()
		{
			private final int baseWidth = infoW;
			private final int minHeight = infoH;
			public int padX = GameBase.toScreenX(4);
			public int padY = GameBase.toScreenX(2);
			public int dividerX;
			public int lineHeight = GameScreen.bodyFont.getHeight() + 2;
			
			public final void layout()
			{
				// The height is the larger of the padded minimum and three text lines; e.g.
				// minHeight 44 with padY 2 gives 48 unless three lines need more.
				bounds.height = (short)(minHeight + padY * 2 > lineHeight * 3
					? minHeight + padY * 2
					: lineHeight * 3);
				
				// The text column starts 2 pixels right of the divider and spans the rest of the
				// screen width.
				dividerX = baseWidth + padX * 2;
				WorldMapScreen.infoText.bounds.x = (short)(dividerX + 2);
				WorldMapScreen.infoText.bounds.width = (short)(GameBase.screenWidth - dividerX);
				WorldMapScreen.infoText.bounds.y = (short)(bounds.y + 2);
			}
			
			private void drawVenuePreview(Graphics g, int venue, int x)
			{
				if (previewAnim != null)
				{
					int iconH = WorldMapScreen.previewAnim.frameHeight(WorldMapScreen.getVenue());
					// The icon is centred vertically in the panel; outside mode 1, venues above
					// Game.slotLimits[1] draw the locked sheet instead.
					int y = bounds.y + (bounds.height - iconH) / 2;
					
					boolean unlocked = Game.mode == 1 || venue <= Game.slotLimits[1];
					
					if (unlocked)
						FramedSprite.drawFramed(g, WorldMapScreen.previewAnim, venue, x, y, null);
					else
						FramedSprite.drawFramed(g, WorldMapScreen.lockedAnim, venue, x, y, null);
				}
			}
			
			public final void paint(Graphics g)
			{
				if (AtlasSheet.clipDirty)
				{
					// A dirty clip flag is reset here by widening the clip to twice the screen
					// size in each direction before drawing.
					g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
					AtlasSheet.clipDirty = false;
				}
				
				g.setColor(0x137A54);
				g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
				g.setColor(0x1D2806);
				g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
				g.drawLine(bounds.x + dividerX, bounds.y, bounds.x + dividerX, bounds.y + bounds.height);
				
				int iconWidth = WorldMapScreen.previewAnim.frameWidth(WorldMapScreen.getVenue());
				// The resting x centres the icon within the left column.
				int iconX = bounds.x + padX + (baseWidth - iconWidth) / 2;
				
				// While the timer runs, the icon slides from -baseWidth to its resting x; e.g. at
				// half the duration, progress 32768, a move from -48 to 20 lands at -14.
				if (animTime < animDuration)
				{
					int srcX = -baseWidth;
					iconX = WorldMapScreen.interpolate(
						(int)(animTime * 65536L / animDuration), srcX, iconX);
					drawVenuePreview(g, WorldMapScreen.getVenue(), iconX);
				}
				else
				{
					drawVenuePreview(g, WorldMapScreen.getVenue(), iconX);
				}
				
				// Re-set on each paint so the text follows the panel's current y, including the
				// container origin that LayoutContainer.paint adds for this call.
				WorldMapScreen.infoText.bounds.y = (short)(bounds.y + 2);
				WorldMapScreen.infoText.paint(g);
			}
		};
		
		// Laid out before being added, so its height is known for its centre position.
		infoPanel.layout();
		
		// Add elements
		addElement(titleLabel, topY + barHeight / 2);
		addElement(hintLabel, hintRowY + barHeight / 2);
		addElement(mapSprite, mapRowY + mapAnim.frameHeight(0) / 2);
		addElement(levelLabel, venueRowY + barHeight / 2);
		addElement(infoPanel, panelY + infoPanel.bounds.height / 2);
		
		// Each child was added at its band's top plus half the band height, so layoutAll centres
		// it vertically in that band.
		layoutAll();
	}
	
	public final void loadImages()
	{
		try
		{
			// Portrait images are unloaded before the map and arena atlases load; any exception is
			// printed and not rethrown.
			VersusScreen.portraitAnims.unloadAll();
			worldMapAnimSet.loadAll();
			arenaAnimSet.loadAll();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public final void releaseImages()
	{
		try
		{
			worldMapAnimSet.unloadAll();
			arenaAnimSet.unloadAll();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public final void updateElements()
	{
		loadImages();
		exiting = false;
		completed = false;
		showingResult = false;
		
		// Validate selection
		if (selectedIndex < 0 || selectedIndex > 3)
			selectedIndex = 0;
		
		// In phase 1 the selection is also written to Game slot 0 and KeyState is flushed.
		if (Game.phase == 1)
		{
			Game.setSlot(0, selectedIndex);
			KeyState.flush();
		}
		
		if (Game.mode == 1)
		{
			titleLabel.setText(Game.getWorldName(Game.worldIndex));
		}
		else if (Game.phase != 0)
		{
			titleLabel.setText("" + Localizer.getString(112) + "");
		}
		else
		{
			titleLabel.setText("" + Localizer.getString(113) + "");
		}
		
		// Refreshes the venue label and info text and restarts animTime before the hint and layout
		// are set.
		updateLabels();
		
		if (Game.mode == 1)
		{
			// In mode 1, a finished tournament or the last column starts an overlay and sets
			// completed with showingResult, so paint leaves the screen once that overlay ends.
			if (tournamentOver)
			{
				hintLabel.setText("" + Localizer.getString(114) + "");
				CricketGameScreen.transition.start(8);
				completed = true;
				showingResult = true;
			}
			else if (selectedIndex == 3)
			{
				hintLabel.setText("" + Localizer.getString(115) + "");
				CricketGameScreen.transition.start(7);
				completed = true;
				showingResult = true;
			}
			else
			{
				hintLabel.setText("" + Localizer.getString(117) + "");
			}
		}
		else
		{
			if (Game.phase == 2)
				hintLabel.setText("" + Localizer.getString(118) + "");
			else
				hintLabel.setText("" + Localizer.getString(116) + "");
		}
		
		// layoutAll repositions for the new label texts; super.updateElements then lays out each
		// child and repeats layoutAll, and only then is painting enabled.
		layoutAll();
		super.updateElements();
		active = true;
	}
	
	public final void slideIn()
	{
		GameScreen.slideDialog(barSprites[0], 16, 0, 300);
		GameScreen.slideDialog(titleLabel, 18, 700, 300);
		GameScreen.slideDialog(barSprites[1], 16, 200, 300);
		GameScreen.slideDialog(barSprites[2], 16, 400, 300);
		GameScreen.slideDialog(infoPanel, 19, 1500, 750);
		GameScreen.slideDialog(hintLabel, 16, 1200, 500);
		GameScreen.slideDialog(mapSprite, 16, 700, 500);
		GameScreen.slideDialog(levelLabel, 17, 1200, 500);
	}
	
	public final void onExit()
	{
		// Clearing active stops paint before the images it needs are released.
		active = false;
		CricketGameScreen.transition.active = false;
		releaseImages();
	}
	
	public final void layoutAll()
	{
		// super places the container children; the bars, drawn separately, are then pinned to the
		// left edge at the tops of their bands.
		super.layoutAll();
		barSprites[0].bounds.x = 0;
		barSprites[0].bounds.y = (short)topY;
		barSprites[1].bounds.x = 0;
		barSprites[1].bounds.y = (short)hintRowY;
		barSprites[2].bounds.x = 0;
		barSprites[2].bounds.y = (short)venueRowY;
	}
	
	// Moves from 'from' to 'to' by a 16.16 progress value
	public static final int interpolate(int progress, int from, int to)
	{
		// progress is 16.16 with 65536 as the full move; delta is scaled to 16.16 and multiplied
		// in long, with negatives handled separately so the result truncates toward zero. Example:
		// progress 16384 from 0 to 10 gives 2, since 2.5 truncates.
		int delta = to - from;
		if (delta < 0)
			delta = -(-delta << 16);
		else
			delta <<= 16;
		
		int product;
		if (((progress ^ delta) & 0x80000000) != 0)
			product = -(int)((long)-progress * delta >> 16);
		else
			product = (int)((long)progress * delta >> 16);
		
		if (product < 0)
			product = -(-product >> 16);
		else
			product >>= 16;
		
		return from + product;
	}
	
	private void drawMarkers(Graphics g)
	{
		// playedMask holds a bit per venue already passed; e.g. selectedIndex 2 in world 1 covers
		// columns 0 and 1, venues 3 and 0, giving 0b1001.
		int playedMask = 0, col;
		
		if (selectedIndex > 0)
			for (col = 0; col < selectedIndex; col++)
				playedMask |= 1 << slotOrder[Game.worldIndex][col];
		
		// Draw location markers
		for (col = 0; col < 4; col++)
		{
			int slot = slotOrder[Game.worldIndex][col];
			// A column counts as played if its venue was passed, if a result is showing outside a
			// finished tournament, or if its slot status is Config.lockedValue; only played
			// columns draw their location frame.
			boolean played = ((playedMask & (1 << slot)) != 0)
				|| (showingResult && !tournamentOver)
				|| Config.lockedValue == Game.getSlotStatus(col);
			
			if (played)
			{
				locationAnim.drawFrame(g, slot,
					bounds.x + mapSprite.bounds.x + fixedMulX(markerOffsets[slot][0]),
					bounds.y + mapSprite.bounds.y + fixedMulY(markerOffsets[slot][1]));
			}
			
			// Draw status icons
			int x = mapSprite.bounds.x + fixedMulX(markerOffsets[slot][0]) + locationAnim.frameWidth(slot) / 2;
			int y = mapSprite.bounds.y + fixedMulY(markerOffsets[slot][1]) + locationAnim.frameHeight(slot) / 2;
			
			// The status icon is centred on the marker's centre and uses the locked icon for
			// played columns.
			int status;
			if (played)
				status = Config.lockedValue;
			else
				status = Game.getSlotStatus(col);
			
			int iconX = x - (iconsAnim.frameWidth(status) >> 1);
			int iconY = y - (iconsAnim.frameHeight(status) >> 1);
			iconsAnim.drawFrame(g, status, iconX, iconY);
		}
	}
	
	private void drawCursor(Graphics g)
	{
		// Nothing is drawn while the map sprite sits left of the container origin.
		if (mapSprite.bounds.x < 0)
			return;
		
		int halfW = GameBase.toScreenX(32);
		int halfH = GameBase.toScreenX(24);
		
		// Update animation
		animTime += Application.frameDelta;
		// Clamping animTime to 0..animDuration keeps progress within 0..65536.
		if (animTime < 0)
			animTime = 0;
		else if (animTime > animDuration)
			animTime = animDuration;
		
		int progress = (int)(animTime * 65536L / animDuration);
		
		// Calculate target position
		int targetX = fixedMulX(markerOffsets[getVenue()][0]) + locationAnim.frameWidth(getVenue()) / 2;
		int targetY = fixedMulY(markerOffsets[getVenue()][1])
			+ locationAnim.frameHeight(getVenue()) / 2;
		
		// Smooth tracking
		smoothX += (targetX + bounds.x + mapSprite.bounds.x - smoothX) >> 1;
		smoothY += (targetY + bounds.y + mapSprite.bounds.y - smoothY) >> 1;
		
		// Interpolate position
		cursorX = interpolate(progress, prevX, targetX);
		cursorY = interpolate(progress, prevY, targetY);
		
		// cursorX and cursorY follow the timed interpolation and become the next move's start
		// through updateLabels, while the lines use the smoothed values.
		int x = smoothX;
		int y = smoothY;
		
		// Set clip if needed
		if (AtlasSheet.clipDirty)
		{
			g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
			AtlasSheet.clipDirty = false;
		}
		
		// Draw cursor
		boolean accessible = Game.mode == 1 || getVenue() <= Game.slotLimits[1];
		
		// Draw shadow then main color
		x++;
		y++;
		// The first pass draws a darker shadow one pixel down and right, and the second draws the
		// bright colour at the true point: red for accessible venues, grey otherwise. Each pass
		// draws full-height and full-width lines through the map and a halfW by halfH box centred
		// on the point.
		g.setColor(accessible ? 0x7F0000 : 0x3F3F3F);
		
		// Vertical line
		g.drawLine(x, bounds.y + mapSprite.bounds.y, x,
			bounds.y + mapSprite.bounds.y + mapSprite.bounds.height);
		// Horizontal line
		g.drawLine(bounds.x + mapSprite.bounds.x, y,
			bounds.x + mapSprite.bounds.x + mapSprite.bounds.width, y);
		// Crosshair rectangle
		g.drawRect(x - halfW / 2, y - halfH / 2, halfW, halfH);
		
		x--;
		y--;
		g.setColor(accessible ? 0xFF0000 : 0x7F7F7F);
		g.drawLine(x, bounds.y + mapSprite.bounds.y, x,
			bounds.y + mapSprite.bounds.y + mapSprite.bounds.height);
		g.drawLine(bounds.x + mapSprite.bounds.x, y,
			bounds.x + mapSprite.bounds.x + mapSprite.bounds.width, y);
		g.drawRect(x - halfW / 2, y - halfH / 2, halfW, halfH);
	}
	
	public final void drawPulse(Graphics g)
	{
		// The marker is hidden while the timer is at or below blinkOn, and after passing
		// blinkPeriod the timer resets to -blinkPeriod. With the defaults it is hidden from -200
		// to 50 and shown from above 50 to 200.
		blinkTimer += Application.frameMillis;
		
		if (blinkTimer > blinkOn && locationAnim != null && !showingResult)
		{
			locationAnim.drawFrame(g, getVenue(),
				bounds.x + mapSprite.bounds.x + fixedMulX(markerOffsets[getVenue()][0]),
				bounds.y + mapSprite.bounds.y + fixedMulY(markerOffsets[getVenue()][1]));
		}
		
		if (blinkTimer > blinkPeriod)
			blinkTimer = -blinkPeriod;
	}
	
	public final void paint(Graphics g)
	{
		if (!active)
			return;
		
		// Draw the bars
		barSprites[0].paint(g);
		barSprites[1].paint(g);
		// The lower bar shows frame 0 once a selection is being confirmed.
		barSprites[2].frame = exiting ? 0 : 1;
		barSprites[2].paint(g);
		
		super.paint(g);
		drawPulse(g);
		
		if (Game.mode == 1)
			drawMarkers(g);
		
		if (!showingResult)
			drawCursor(g);
		
		// Draw selection arrows around the level label
		if (Game.mode != 1)
		{
			// The arrow frame flips each time 200 units of frameMillis have passed.
			arrowTimer -= Application.frameMillis;
			if (arrowTimer < 0)
			{
				arrowTimer += 200;
				arrowFrame = 1 - arrowFrame;
			}
			
			int x = levelLabel.bounds.x - Game.leftArrow.frameWidth(0) - 2;
			int y = levelLabel.bounds.y + levelLabel.bounds.height / 2 - Game.leftArrow.frameHeight(0) / 2;
			if ((frame & 8) > 0) x -= 2;
			Game.leftArrow.drawFrame(g, arrowFrame, x, y);
			
			x = levelLabel.bounds.x + levelLabel.bounds.width + 2;
			if ((frame & 8) > 0) x += 2;
			Game.rightArrow.drawFrame(g, arrowFrame, x,
				levelLabel.bounds.y + levelLabel.bounds.height / 2 - Game.rightArrow.frameHeight(0) / 2);
		}
		
		frame++;
		
		// Draw the running overlay animation
		if (CricketGameScreen.transition.active)
			CricketGameScreen.transition.draw(g);
		
		// completed is set when an overlay is started, so leaving waits until the overlay ends. A
		// finished tournament pops the screen and clears its flag, other results return to the
		// world screen, and a confirmed venue goes to the battle screen.
		if (completed && !CricketGameScreen.transition.active)
		{
			if (showingResult)
			{
				if (tournamentOver)
				{
					tournamentOver = false;
					GameApp.menu.popScreen();
				}
				else
				{
					Game.afterMatch = false;
					GameApp.menu.switchScreen(Game.worldScreen);
				}
			}
			else
			{
				GameApp.menu.switchScreen(Game.battleScreen);
			}
		}
	}
	
	public final boolean isCupFinished()
	{
		// True at the last column, or at column 2 when slot 3 is locked.
		if (selectedIndex == 3)
			return true;
		
		if (selectedIndex == 2)
		{
			if (Game.getSlotStatus(3) == Config.lockedValue)
				return true;
		}
		else
		{
			return false;
		}
		return false;
	}
	
	public final void selectSlot(int index)
	{
		pendingIndex = index;
		
		// In mode 1 a locked slot is passed over once; going past column 3 stops at 3 without
		// recording values or queuing a command.
		if (Game.mode == 1 && Game.getSlotStatus(index) == Config.lockedValue)
		{
			pendingIndex++;
			if (pendingIndex > 3)
			{
				pendingIndex = 3;
				selectedIndex = 3;
				return;
			}
		}
		
		// Game value 1 gets the column and value 0 gets its venue, then command 6 is queued after
		// 1000.
		Game.setGameValue(1, pendingIndex);
		Game.setGameValue(0, Game.getSlotVenue(pendingIndex));
		
		GameScreen.addCommandTimer(6, pendingIndex == 0 ? 1000 : 1000);
	}
	
	public final void refreshCursor()
	{
		if (selectedIndex != pendingIndex)
		{
			// Before switching, the cursor is set to the old venue's marker centre so updateLabels
			// starts the next move from there.
			cursorX = fixedMulX(markerOffsets[getVenue()][0]) + locationAnim.frameWidth(getVenue()) / 2;
			cursorY = fixedMulY(markerOffsets[getVenue()][1]) + locationAnim.frameHeight(getVenue()) / 2;
			selectedIndex = pendingIndex;
			updateLabels();
		}
		
		// Command 7 is queued after 500 whether or not the selection changed.
		GameScreen.addCommandTimer(7, 500);
	}
	
	public final void confirmSlot()
	{
		// Outside mode 1 and phase 2, a venue above Game.slotLimits[1] cannot be confirmed.
		if (getVenue() > Game.slotLimits[1] && Game.phase != 2 && Game.mode != 1)
			return;
		
		exiting = true;
		
		if (Game.phase != 0)
		{
			VersusScreen.applySelection();
			return;
		}
		
		if (Game.mode == 1)
		{
			// Mode 1 sets the level and starts overlay 6, and paint switches screens once it ends.
			Game.battleScreen.setLevel(Game.getSlotVenue(selectedIndex));
			CricketGameScreen.transition.start(6);
			completed = true;
			return;
		}
		
		GameApp.menu.switchScreen(Game.battleScreen);
	}
	
	public final void updateLabels()
	{
		// Wraps into 0..3, e.g. -1 becomes 3 and 4 becomes 0.
		while (selectedIndex < 0)
			selectedIndex += 4;
		
		while (selectedIndex > 3)
			selectedIndex -= 4;
		
		levelLabel.setText(getVenueName(getVenue()));
		
		// The cursor's current spot becomes the start of the next move, and restarting animTime
		// also replays the preview slide.
		prevX = cursorX;
		prevY = cursorY;
		animTime = 0;
		
		boolean accessible = Game.mode == 1 || getVenue() <= Game.slotLimits[1];
		
		infoText.clearItems();
		
		// The first description row gets its own line and the next two share one; locked venues
		// get strings 139 to 141 instead.
		if (accessible)
		{
			infoText.addText(GameScreen.bodyFont,
				"" + getVenueDescription(getVenue(), 0) + "\n"
				+ getVenueDescription(getVenue(), 1) + " "
				+ getVenueDescription(getVenue(), 2) + "");
		}
		else
		{
			infoText.addText(GameScreen.bodyFont,
				"" + Localizer.getString(139) + "\n"
				+ Localizer.getString(140) + " " + Localizer.getString(141) + "");
		}
		
		infoText.layoutItems();
		layoutAll();
	}
	
	public final boolean handleKey(int keys, int digit)
	{
		// Keys act only outside mode 1 and phase 2, and a running overlay receives them instead of
		// the selection.
		if (Game.mode != 1 && Game.phase != 2)
		{
			if (CricketGameScreen.transition.active)
			{
				CricketGameScreen.transition.handleKeys(keys, -1);
			}
			else
			{
				// Bit 2 moves left and bit 4 moves right, so both together cancel out; either one
				// triggers a rewrap and refresh, and either of bits 0x200 and 0x10 confirms.
				if ((keys & 2) != 0) selectedIndex--;
				if ((keys & 4) != 0) selectedIndex++;
				if ((keys & 6) != 0) updateLabels();
				if ((keys & 0x210) != 0) confirmSlot();
			}
			
			// Phase 1 mirrors the column into Game slot 0 on a move, and sets slot 1 to 1 when an
			// accessible venue is confirmed.
			if (Game.phase == 1)
			{
				if ((keys & 6) != 0)
				{
					Game.setSlot(0, selectedIndex);
					KeyState.flush();
				}
				
				if ((keys & 0x210) != 0 && getVenue() <= Game.slotLimits[1])
				{
					Game.setSlot(1, 1);
					KeyState.flush();
				}
			}
		}
		// Returns true for every key, including in mode 1.
		return true;
	}
}
