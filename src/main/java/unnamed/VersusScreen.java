/*
 * Runs the pre-match screen where the player cycles through twelve opponents, seeing both
 * portraits, both names, a vs animation and a four-row stat panel filled from opponentSkills, or,
 * after a toggle key, a scrolling description dialog. The opponent index lives in the static
 * selected, so the static helpers applySelection and reloadPortraits read the same choice the
 * instance edits. updateElements loads the atlases, lays out, normalizes the selection, starts the
 * slide effects and sets active, which paint requires; onExit clears active and unloads the vs
 * atlas. handleKey changes the selection through selectOpponent, which refreshes labels, dialog
 * text and layout.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class VersusScreen extends LayoutContainer {

    public Sprite vsSprite;
    public Sprite leftPortrait;
    public Sprite rightPortrait;
    public Sprite[] rowSprites = new Sprite[3];
    public Label titleLabel;
    public Label playerNameLabel;
    public Label opponentNameLabel;
    public Dialog dialog = new Dialog();
    public View statPanel;
    /**
     * Maps each opponent index 0 to 11 to a portrait frame in portraitImage; getOpponentName and
     * getCharacterDescription follow the same portrait numbering, and selectOpponent steps past
     * any opponent whose entry equals Config.playerCharacter.
     */
    public static final int[] portraitIndices = new int[]{0, 1, 2, 3, 2, 3, 1, 0, 1, 2, 0, 3};
    /**
     * One row of nine values per opponent, indexed by selected. The stat getters read only columns
     * 3 to 8, while applySelection hands the whole row to SkiJump.skillWeights.
     */
    public static final int[][] opponentSkills = new int[][]{
        {100, 0, 0, 30, 45, 45, 20, 40, 0},
        {90, 10, 0, 40, 50, 20, 30, 55, 10},
        {70, 30, 0, 55, 55, 55, 35, 50, 5},
        {50, 30, 20, 70, 60, 60, 40, 55, 15},
        {55, 30, 15, 75, 75, 65, 55, 60, 10},
        {40, 50, 10, 80, 85, 70, 60, 65, 30},
        {10, 70, 20, 85, 85, 75, 70, 70, 35},
        {15, 75, 10, 95, 90, 80, 75, 75, 20},
        {40, 20, 40, 90, 90, 35, 80, 70, 30},
        {30, 40, 30, 85, 90, 75, 85, 80, 45},
        {20, 60, 20, 90, 95, 95, 90, 90, 65},
        {20, 50, 30, 98, 100, 100, 95, 95, 75}
    };
    public static AtlasSheet vsImage;
    public static AtlasSheet portraitImage;
    public static AtlasSheet iconImage;
    public static AtlasSheet greyImage;
    /**
     * Current opponent index, shared by every instance and the static helpers; selectOpponent
     * wraps it into 0..lastIndex.
     */
    public static int selected = 0;
    public int topRowY;
    public int headerY;
    public int secondRowY;
    public int portraitRowY;
    public int opponentRowY;
    public int panelY;
    public int rowHeight;
    public int padding;
    public int portraitHeight;
    public int lineHeight;
    /**
     * True while the description dialog replaces the stat panel; toggled in handleKey and cleared
     * in updateElements.
     */
    public static boolean showingDetails = false;
    /**
     * paint draws nothing unless this is set; updateElements sets it and onExit clears it.
     */
    private static boolean active = false;
    public static ImageAtlas portraitAnims;
    public static ImageAtlas versusAnims;
    /**
     * Two-frame sheet built in the constructor and refreshed by reloadPortraits: frame 0 holds the
     * player's portrait, frame 1 the opponent's.
     */
    public static AtlasSheet portraitFrames;
    private int blinkFrame = 0;
    /**
     * Milliseconds left before the arrow blink frame flips between 0 and 1.
     */
    private int blinkTimer = 200;
    /**
     * Current vs frame; updateElements restarts it one past the last frame and paint counts it
     * down to 0.
     */
    private int vsFrame = 99;
    private int vsFrameTimer = 50;
    public static boolean portraitsReloaded = false;

    /**
     * Joins two localized strings with a space. The first part groups opponents in fours (0-3,
     * 4-7, 8-11); the second is string 147 + 2 * portraitIndices[i], e.g. i = 4 has portrait 2 and
     * gets string 151. Indices outside 0..11 give an empty string.
     */
    public static final String getOpponentName(int i) {
        switch (i) {
            case 0:
                return "" + Localizer.getString(104) + " " + Localizer.getString(147) + "";
            case 1:
                return "" + Localizer.getString(104) + " " + Localizer.getString(149) + "";
            case 2:
                return "" + Localizer.getString(104) + " " + Localizer.getString(151) + "";
            case 3:
                return "" + Localizer.getString(104) + " " + Localizer.getString(153) + "";
            case 4:
                return "" + Localizer.getString(105) + " " + Localizer.getString(151) + "";
            case 5:
                return "" + Localizer.getString(105) + " " + Localizer.getString(153) + "";
            case 6:
                return "" + Localizer.getString(105) + " " + Localizer.getString(149) + "";
            case 7:
                return "" + Localizer.getString(105) + " " + Localizer.getString(147) + "";
            case 8:
                return "" + Localizer.getString(106) + " " + Localizer.getString(149) + "";
            case 9:
                return "" + Localizer.getString(106) + " " + Localizer.getString(151) + "";
            case 10:
                return "" + Localizer.getString(106) + " " + Localizer.getString(147) + "";
            case 11:
                return "" + Localizer.getString(106) + " " + Localizer.getString(153) + "";
            default:
                return "";
        }
    }

    /**
     * Takes a portrait index, not an opponent index, and returns string 148 + 2 * i followed by
     * two newlines; any other index gives an empty string.
     */
    public static final String getCharacterDescription(int i) {
        switch (i) {
            case 0:
                return "" + Localizer.getString(148) + "\n\n";
            case 1:
                return "" + Localizer.getString(150) + "\n\n";
            case 2:
                return "" + Localizer.getString(152) + "\n\n";
            case 3:
                return "" + Localizer.getString(154) + "\n\n";
            default:
                return "";
        }
    }

    // The stat getters return 16.16 fixed-point ratios
    public final int getAttack() {
        // Locked opponents (selected above Game.unlocked[0]) report 0, so their bars stay empty.
        // Attack averages columns 6 and 7: for opponent 0, (20 + 40) << 16 / 200 = 19660, about
        // 0.3. The negative branch shifts the magnitude so a negative sum keeps its sign.
        if (selected > Game.unlocked[0]) {
            return 0;
        }
        final int sum = opponentSkills[selected][6] + opponentSkills[selected][7];
        return (sum < 0 ? -(-sum << 16) : sum << 16) / 200;
    }

    public final int getSpeed() {
        if (selected > Game.unlocked[0]) {
            return 0;
        }
        // Averages columns 3 and 4; opponent 11 gives (98 + 100) << 16 / 200 = 64880, about 0.99.
        final int sum = opponentSkills[selected][3] + opponentSkills[selected][4];
        return (sum < 0 ? -(-sum << 16) : sum << 16) / 200;
    }

    public final int getPower() {
        if (selected > Game.unlocked[0]) {
            return 0;
        }
        // Uses column 5 alone over 100, so a value of 100 gives exactly 65536, which is 1.0.
        final int sum = opponentSkills[selected][5];
        return (sum < 0 ? -(-sum << 16) : sum << 16) / 100;
    }

    public final int getAccuracy() {
        if (selected > Game.unlocked[0]) {
            return 0;
        }
        // Adds 10 to column 8 and divides by 85, so the top value 75 maps to 85 / 85 = 1.0, while
        // opponent 0 gets 10 / 85, about 0.12.
        final int sum = opponentSkills[selected][8] + 10;
        return (sum < 0 ? -(-sum << 16) : sum << 16) / 85;
    }

    public VersusScreen() {
        super(2);
        // The atlases go into static fields, so each new instance replaces the shared sheets.
        this.portraitAnims = new ImageAtlas("/portraits.is.anim", false, false, false);
        this.portraitImage = this.portraitAnims.getSheet("portrait");
        this.greyImage = this.portraitAnims.getSheet("grey");
        this.iconImage = this.portraitAnims.getSheet("icons");
        this.versusAnims = new ImageAtlas("/versus.is.anim", false, false, false);
        this.vsImage = this.versusAnims.getSheet("vs");
        // Portrait-dependent objects are built only when the sheet was found; later code checks
        // portraitImage or the sprite for null.
        if (this.portraitImage != null) {
            this.portraitFrames = AtlasSheet.createBlank(this.portraitImage.frameWidth(0) * 2, this.portraitImage.frameHeight(0), 2);
            this.portraitFrames.copyFrame(this.portraitImage, Config.playerCharacter, 0);
            this.portraitFrames.copyFrame(this.portraitImage, this.portraitIndices[selected], 1);
        }
        if (this.vsImage != null) {
            this.vsSprite = new Sprite(this.vsImage, 0);
        }
        if (this.portraitImage != null) {
            this.leftPortrait = new FramedSprite(this.portraitImage, Config.playerCharacter);
            this.rightPortrait = new FramedSprite(this.portraitImage, this.portraitIndices[selected]);
        }
        this.rowSprites[0] = new Sprite(Game.barSheet, 0);
        this.rowSprites[1] = new Sprite(Game.barSheet, 1);
        this.rowSprites[2] = new Sprite(Game.barSheet, 1);
        this.titleLabel = new Label(GameScreen.headerFont, "" + Localizer.getString(113) + "");
        this.playerNameLabel = new Label(GameScreen.bodyFont, Config.getCharacterName(Config.playerCharacter));
        this.opponentNameLabel = new Label(GameScreen.bodyFont, getOpponentName(selected));
        this.rowHeight = Game.barSheet.frameHeight(0);
        this.padding = 4;
        // The portrait block includes padding above and below, or is 0 without a portrait sheet,
        // which moves every row below it up.
        this.portraitHeight = (this.portraitImage != null) ? (this.portraitImage.frameHeight(0) + this.padding * 2) : 0;
        this.lineHeight = GameScreen.bodyFont.getHeight() + 4;
        // Rows stack top to bottom: title row at 2, player name row at 4 + rowHeight plus
        // GameBase.toScreenY(6), then the portrait block, the opponent name row and the stat
        // panel, each starting where the previous one ends.
        this.topRowY = 2;
        this.headerY = 4 + this.rowHeight;
        this.secondRowY = this.headerY + GameBase.toScreenY(6);
        this.portraitRowY = this.secondRowY + this.rowHeight;
        this.opponentRowY = this.portraitRowY + this.portraitHeight;
        this.panelY = this.opponentRowY + this.rowHeight;
        this.statPanel = new View() {
            // Width of the label column: the widest of the four stat labels plus 1, set in layout
            // and used for the divider line and the start of the bars.
            public int labelWidth;
            private final VersusScreen screen;

            {
                this.screen = VersusScreen.this;
            }

            public final void layout() {
                // Four rows of lineHeight each; the divider lines and bars in paint rely on this
                // spacing.
                this.bounds.height = (short)(VersusScreen.this.lineHeight * 4);
                this.labelWidth = 0;
                this.labelWidth = ((this.labelWidth > GameScreen.bodyFont.stringWidth("" + Localizer.getString(156) + "")) ? this.labelWidth : GameScreen.bodyFont.stringWidth("" + Localizer.getString(156) + ""));
                this.labelWidth = ((this.labelWidth > GameScreen.bodyFont.stringWidth("" + Localizer.getString(157) + "")) ? this.labelWidth : GameScreen.bodyFont.stringWidth("" + Localizer.getString(157) + ""));
                this.labelWidth = ((this.labelWidth > GameScreen.bodyFont.stringWidth("" + Localizer.getString(158) + "")) ? this.labelWidth : GameScreen.bodyFont.stringWidth("" + Localizer.getString(158) + ""));
                this.labelWidth = ((this.labelWidth > GameScreen.bodyFont.stringWidth("" + Localizer.getString(159) + "")) ? this.labelWidth : GameScreen.bodyFont.stringWidth("" + Localizer.getString(159) + ""));
                ++this.labelWidth;
            }

            public final void paint(final Graphics graphics) {
                // Hidden while showingDetails is set; the dialog is placed at this panel's
                // position instead.
                if (!VersusScreen.showingDetails) {
                    if (AtlasSheet.clipDirty) {
                        graphics.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                        AtlasSheet.clipDirty = false;
                    }
                    graphics.setColor(4021049);
                    graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                    graphics.setColor(1910790);
                    graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                    // A vertical divider after the label column and three horizontal lines split
                    // the box into four rows.
                    graphics.drawLine(this.bounds.x + this.labelWidth, this.bounds.y, this.bounds.x + this.labelWidth, this.bounds.y + this.bounds.height);
                    graphics.drawLine(this.bounds.x, this.bounds.y + this.screen.lineHeight, this.bounds.x + this.bounds.width, this.bounds.y + this.screen.lineHeight);
                    graphics.drawLine(this.bounds.x, this.bounds.y + 2 * this.screen.lineHeight, this.bounds.x + this.bounds.width, this.bounds.y + 2 * this.screen.lineHeight);
                    graphics.drawLine(this.bounds.x, this.bounds.y + 3 * this.screen.lineHeight, this.bounds.x + this.bounds.width, this.bounds.y + 3 * this.screen.lineHeight);
                    int textY = this.bounds.y + GameBase.toScreenY(2);
                    GameScreen.bodyFont.drawString(graphics, "" + Localizer.getString(156) + "", 0, textY, this.bounds);
                    GameScreen.bodyFont.drawString(graphics, "" + Localizer.getString(157) + "", 0, textY + this.screen.lineHeight, this.bounds);
                    GameScreen.bodyFont.drawString(graphics, "" + Localizer.getString(158) + "", 0, textY + this.screen.lineHeight * 2, this.bounds);
                    GameScreen.bodyFont.drawString(graphics, "" + Localizer.getString(159) + "", 0, textY + this.screen.lineHeight * 3, this.bounds);
                    // The clip is reset again if the text drawing marked it dirty, so the bars are
                    // not cut by a leftover clip.
                    if (AtlasSheet.clipDirty) {
                        graphics.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                        AtlasSheet.clipDirty = false;
                    }
                    final int inset = GameBase.toScreenY(8);
                    final int barHeight = this.screen.lineHeight - inset;
                    int barY = this.bounds.y + GameBase.toScreenY(4);
                    // Bars start GameBase.toScreenY(4) below each row's top and are lineHeight
                    // minus toScreenY(8) tall.
                    this.drawStatBar(graphics, this.screen.getAttack(), barY, barHeight);
                    this.drawStatBar(graphics, this.screen.getSpeed(), barY + this.screen.lineHeight, barHeight);
                    this.drawStatBar(graphics, this.screen.getPower(), barY + this.screen.lineHeight * 2, barHeight);
                    this.drawStatBar(graphics, this.screen.getAccuracy(), barY + this.screen.lineHeight * 3, barHeight);
                }
            }

            public final void drawStatBar(final Graphics graphics, final int value, final int y, final int height) {
                final int inset = GameBase.toScreenY(4);
                // The space right of the label column, less an inset on each side, is split into
                // 14 equal cells; this black pass draws each cell one pixel lower and to the right
                // as a shadow under the colored pass.
                final int cellWidth = (this.bounds.width - this.labelWidth - inset * 2) / 14;
                graphics.setColor(0);
                for (int cell = 0; cell < 14; ++cell) {
                    graphics.fillRect(this.labelWidth + inset + 1 + cell * cellWidth, y + 1, cellWidth - 2, height);
                }
                // Scale the fixed-point value to a count of the 14 cells
                int filled = ((value ^ 983040) & -2147483648) != 0 ? (-(int)(-value * 983040L >> 16)) : ((int)(value * 983040L >> 16));
                // The line above multiplies the 16.16 value by 15 (983040 is 15 << 16); this shift
                // keeps the whole part and the clamp caps it at 14 cells. Example: attack 19660
                // (about 0.3) times 15 is about 4.5, so 4 cells fill; a value of 1.0 gives 15,
                // clamped to 14.
                filled = ((filled < 0) ? -(-filled >> 16) : (filled >> 16));
                filled = ((filled < 0) ? 0 : ((filled > 14) ? 14 : filled));
                for (int i = 0; i < 14; ++i) {
                    // ratio is i / 13 in 16.16 (851968 is 13 << 16), from 0 at the first cell to
                    // 65536 at the last, and with two colors picks each filled cell's color
                    // through ColorUtil.lerpColor; unfilled cells use one fixed color.
                    final int ratio = (int)(((long)((i < 0) ? -(-i << 16) : (i << 16)) << 16) / 851968L);
                    int drawColor;
                    if (i < filled) {
                        drawColor = ColorUtil.lerpColor(ratio, 16776960, 16727808);
                    }
                    else {
                        drawColor = 4144959;
                    }
                    graphics.setColor(drawColor);
                    graphics.fillRect(this.labelWidth + inset + i * cellWidth, y, cellWidth - 2, height);
                }
            }
        };
        // statPanel.bounds.height is read by the addElement call below, so layout must run first.
        this.statPanel.layout();
        // Each element is added with the middle y of its row.
        this.addElement(this.titleLabel, this.topRowY + this.rowHeight / 2);
        this.addElement(this.playerNameLabel, this.secondRowY + this.rowHeight / 2);
        if (this.vsSprite != null) {
            this.addElement(this.vsSprite, this.portraitRowY + this.portraitHeight / 2);
        }
        this.addElement(this.opponentNameLabel, this.opponentRowY + this.rowHeight / 2);
        this.addElement(this.statPanel, this.panelY + this.statPanel.bounds.height / 2);
        this.layoutAll();
        // The dialog copies statPanel's position after layoutAll has placed it, spans the full
        // screen width and reaches the screen bottom less GameApp.menu.bottomMargin, plus 4.
        this.dialog.content.alignFlags = 1;
        this.dialog.bounds.x = this.statPanel.bounds.x;
        this.dialog.bounds.y = this.statPanel.bounds.y;
        this.dialog.bounds.width = (short)GameBase.screenWidth;
        this.dialog.bounds.height = (short)(GameBase.screenHeight - this.statPanel.bounds.y - GameApp.menu.bottomMargin + 4);
        this.dialog.content.addText(GameScreen.bodyFont, getCharacterDescription(this.portraitIndices[selected]));
        this.dialog.layoutContent();
    }

    /**
     * Any exception while loading is printed and ignored, so the screen goes on with whatever did
     * load.
     */
    public final void loadImages() {
        try {
            this.portraitAnims.loadAll();
            this.versusAnims.loadAll();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the vs atlas is unloaded; the portrait atlas is left as it is.
     */
    public final void releaseVersusImages() {
        try {
            this.versusAnims.unloadAll();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Images load before layout, and selectOpponent runs after super.updateElements so the stored
     * selection is rechecked against the current unlock count and player character before the
     * slide effects start.
     */
    public final void updateElements() {
        VersusScreen.showingDetails = false;
        this.loadImages();
        this.layoutAll();
        super.updateElements();
        this.selectOpponent(selected);
        GameScreen.slideDialog(this.rowSprites[0], 16, 0, 250);
        GameScreen.slideDialog(this.titleLabel, 18, 700, 300);
        GameScreen.slideDialog(this.rowSprites[1], 16, 200, 500);
        GameScreen.slideDialog(this.rowSprites[2], 16, 400, 500);
        GameScreen.slideDialog(this.statPanel, 19, 1200, 750);
        GameScreen.slideDialog(this.playerNameLabel, 16, 900, 350);
        // Portraits exist only when the portrait sheet was found.
        if (this.leftPortrait != null) {
            GameScreen.slideDialog(this.leftPortrait, 16, 900, 350);
        }
        GameScreen.slideDialog(this.opponentNameLabel, 17, 1200, 350);
        if (this.rightPortrait != null) {
            GameScreen.slideDialog(this.rightPortrait, 17, 1200, 350);
        }
        if (this.vsSprite != null) {
            // Starts the vs animation one past its last frame, with 1250 ms before the first step.
            this.vsSprite.frame = (this.vsFrame = this.vsImage.frameCount);
            this.vsFrameTimer = 1250;
        }
        VersusScreen.active = true;
    }

    public final void onExit() {
        VersusScreen.active = false;
        this.releaseVersusImages();
    }

    public final void layoutAll() {
        super.layoutAll();
        // Mode 1 shows Game.getTitle for titleIndex instead of the fixed string; in that mode
        // handleKey also ignores opponent switching and paint hides the arrows.
        if (Game.mode != 1) {
            this.titleLabel.setText("" + Localizer.getString(113) + "");
        }
        else {
            this.titleLabel.setText(Game.getTitle(Game.titleIndex));
        }
        this.opponentNameLabel.setText(getOpponentName(selected));
        if (this.portraitImage != null) {
            // Portraits are centered on 1/5 and 4/5 of the screen width and on the middle of the
            // portrait row.
            this.leftPortrait.bounds.x = (short)(GameBase.screenWidth / 5 - this.leftPortrait.bounds.width / 2);
            this.leftPortrait.bounds.y = (short)(this.portraitRowY + this.portraitHeight / 2 - this.leftPortrait.bounds.height / 2);
            this.rightPortrait.bounds.x = (short)(GameBase.screenWidth * 4 / 5 - this.leftPortrait.bounds.width / 2);
            this.rightPortrait.bounds.y = (short)(this.portraitRowY + this.portraitHeight / 2 - this.leftPortrait.bounds.height / 2);
            this.leftPortrait.frame = Config.playerCharacter;
            this.rightPortrait.frame = this.portraitIndices[selected];
        }
        // The bar sprites sit at the left edge of the title, player name and opponent name rows.
        this.rowSprites[0].bounds.x = 0;
        this.rowSprites[0].bounds.y = (short)this.topRowY;
        this.rowSprites[1].bounds.x = 0;
        this.rowSprites[1].bounds.y = (short)this.secondRowY;
        this.rowSprites[2].bounds.x = 0;
        this.rowSprites[2].bounds.y = (short)this.opponentRowY;
    }

    public final void paint(final Graphics graphics) {
        if (!VersusScreen.active) {
            return;
        }
        if (VersusScreen.showingDetails) {
            // The scroll step is Application.frameDelta times 128 (8388608 is 128 << 16) in fixed
            // point, worked on the magnitude so the sign survives the shift; key bit 0x1 scrolls
            // one way, 0x8 the other, and the scroll bar follows the negated content offset.
            final int signBit = (Application.frameDelta ^ 8388608) & -2147483648;
            int scrollStep;
            if (signBit != 0) {
                scrollStep = -(int)(-Application.frameDelta * 8388608L >> 16);
            }
            else {
                scrollStep = (int)(Application.frameDelta * 8388608L >> 16);
            }
            if ((GameBase.keyState & 0x1) != 0x0) {
                this.dialog.content.scroll(scrollStep);
            }
            else if ((GameBase.keyState & 0x8) != 0x0) {
                this.dialog.content.scroll(-scrollStep);
            }
            this.dialog.scrollBar.setOffset(-this.dialog.content.scrollOffset);
            this.dialog.paint(graphics);
        }
        // The dialog, when shown, is drawn first, so bars, elements and portraits paint over it.
        this.rowSprites[0].paint(graphics);
        this.rowSprites[1].paint(graphics);
        this.rowSprites[2].paint(graphics);
        super.paint(graphics);
        if (this.portraitImage != null) {
            this.leftPortrait.paint(graphics);
            this.rightPortrait.paint(graphics);
        }
        if (this.vsSprite != null) {
            // At most one step per paint: the timer gains 50 ms and the frame drops by one,
            // clamped to 0..frameCount-1, so the animation runs from the last frame down to frame
            // 0 and stays there.
            this.vsFrameTimer -= Application.frameMillis;
            if (this.vsFrameTimer < 0) {
                this.vsFrameTimer += 50;
                this.vsFrame -= 1;
                this.vsFrame = ((this.vsFrame < 0) ? 0 : ((this.vsFrame > this.vsImage.frameCount - 1) ? (this.vsImage.frameCount - 1) : this.vsFrame));
                this.vsSprite.frame = this.vsFrame;
            }
        }
        if (Game.mode != 1) {
            // The arrow frame flips every 200 ms of frame time; the arrows sit 2 pixels left and
            // right of the opponent name, centered on it vertically.
            this.blinkTimer -= Application.frameMillis;
            if (this.blinkTimer < 0) {
                this.blinkTimer += 200;
                this.blinkFrame = 1 - this.blinkFrame;
            }
            Game.leftArrow.drawFrame(graphics, this.blinkFrame, this.opponentNameLabel.bounds.x - Game.leftArrow.frameWidth(0) - 2, this.opponentNameLabel.bounds.y + this.opponentNameLabel.bounds.height / 2 - Game.leftArrow.frameHeight(0) / 2);
            Game.rightArrow.drawFrame(graphics, this.blinkFrame, this.opponentNameLabel.bounds.x + this.opponentNameLabel.bounds.width + 2, this.opponentNameLabel.bounds.y + this.opponentNameLabel.bounds.height / 2 - Game.rightArrow.frameHeight(0) / 2);
        }
    }

    /**
     * Does nothing unless the constructor built both sheets. The portrait atlas is loaded just
     * long enough to copy the player's and opponent's frames into portraitFrames, then unloaded,
     * and portraitsReloaded records that the copy happened.
     */
    public static final void reloadPortraits() {
        if (VersusScreen.portraitFrames != null && VersusScreen.portraitImage != null) {
            VersusScreen.portraitAnims.loadAll();
            VersusScreen.portraitFrames.copyFrame(VersusScreen.portraitImage, Config.playerCharacter, 0);
            VersusScreen.portraitFrames.copyFrame(VersusScreen.portraitImage, VersusScreen.portraitIndices[VersusScreen.selected], 1);
            VersusScreen.portraitsReloaded = true;
            VersusScreen.portraitAnims.unloadAll();
        }
    }

    public static final void applySelection() {
        // Opponent 0 leaves SkiJump.skillWeights as it was; any other selection installs its
        // opponentSkills row. Sprites and portrait frames are set up before beginMatch runs.
        if (VersusScreen.selected > 0) {
            SkiJump.skillWeights = VersusScreen.opponentSkills[VersusScreen.selected];
        }
        CricketGameScreen.loadSprites(Config.playerCharacter, VersusScreen.portraitIndices[VersusScreen.selected]);
        reloadPortraits();
        GameApp.menu.beginMatch();
    }

    // Sets the venue (level) of the match this screen leads to
    public final void setLevel(final int level) {
        GameApp.gameScreen.setLevel(level);
    }

    public final void selectOpponent(final int opponent) {
        // lastIndex is one past the highest unlocked opponent, capped at 11, so the next locked
        // opponent can be shown but not confirmed. Example: unlocked[0] = 3 gives lastIndex 4, and
        // requests of -1 and 5 wrap to 4 and 0.
        final int lastIndex = (Game.unlocked[0] < 11) ? Game.unlocked[0] + 1 : 11;
        // Moving back, or asking for the same index, in mode 0 steps backward past the player's
        // portrait; every other case steps forward.
        int step = (opponent <= VersusScreen.selected && Game.mode == 0) ? -1 : 1;
        VersusScreen.selected = opponent;
        while (VersusScreen.selected < 0) {
            VersusScreen.selected += lastIndex + 1;
        }
        while (VersusScreen.selected > lastIndex) {
            VersusScreen.selected -= lastIndex + 1;
        }
        // Skip the opponent that uses the player's own portrait
        if (VersusScreen.portraitIndices[VersusScreen.selected] == Config.playerCharacter) {
            // Only one step is taken, then the index is wrapped again.
            VersusScreen.selected += step;
        }
        while (VersusScreen.selected < 0) {
            VersusScreen.selected += lastIndex + 1;
        }
        while (VersusScreen.selected > lastIndex) {
            VersusScreen.selected -= lastIndex + 1;
        }
        this.opponentNameLabel.setText(getOpponentName(VersusScreen.selected));
        this.playerNameLabel.setText(Config.getCharacterName(Config.playerCharacter));
        this.dialog.content.clearItems();
        // A locked opponent shows a fixed text in place of the description; the stat getters
        // already return 0 for it.
        if (VersusScreen.selected > Game.unlocked[0]) {
            this.dialog.content.addText(GameScreen.bodyFont, "OPPONENT IS LOCKED");
        }
        else {
            this.dialog.content.addText(GameScreen.bodyFont, getCharacterDescription(this.portraitIndices[VersusScreen.selected]));
        }
        this.dialog.layoutContent();
        this.layoutAll();
    }

    /**
     * Selection changes come before the confirm check, so a mask holding both confirms the newly
     * selected opponent. Key bits 0x210 confirm only an unlocked opponent, 0x400 toggles the
     * description, and the method always returns true.
     */
    public final boolean handleKey(final int keys, final int digit) {
        if (Game.mode != 1) {
            if ((keys & 0x2) != 0x0) {
                this.selectOpponent(VersusScreen.selected - 1);
            }
            if ((keys & 0x4) != 0x0) {
                this.selectOpponent(VersusScreen.selected + 1);
            }
        }
        if (VersusScreen.showingDetails) {
            this.dialog.handleInput(keys, digit);
        }
        if ((keys & 0x210) != 0x0 && VersusScreen.selected <= Game.unlocked[0]) {
            applySelection();
        }
        if ((keys & 0x400) != 0x0) {
            VersusScreen.showingDetails = !VersusScreen.showingDetails;
        }
        return true;
    }
}
