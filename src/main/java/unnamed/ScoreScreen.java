/*
 * Shows an end-of-match comparison between two sides: a title bar, a summary band with a result
 * text and optional portraits, a mode bar, and a five-row statistics table with one value column
 * per side. The static arrays, indexed 0 for the left side and 1 for the right, are zeroed by
 * resetScores and read at paint time, so the table shows their current values. The constructor
 * fixes the vertical bands, builds the table view and registers the labels and table with the
 * container. updateElements repositions everything, rebuilds the result text and returns to the
 * first table; handleKey switches tables or leaves.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends LayoutContainer {
    /**
     * Mode 0 shows the first table (strings 173 to 177: runs, twos, fours, tricks and a
     * percentage); handleKey flips to mode 1 for the second table (strings 178 to 182).
     */
    private static final int MODE_NORMAL = 0;

    /**
     * Two bar sprites that layoutAll places at the title band and the mode band; paint draws them
     * before the labels.
     */
    public Sprite[] bars;
    /**
     * Both portraits stay null when VersusScreen offers no portrait sheet, and the layout and
     * paint code checks for that.
     */
    public Sprite leftPortrait;
    public Sprite rightPortrait;
    public Label titleLabel;
    public Label modeLabel;
    /**
     * Result text area between the title bar and the mode bar, refilled by layoutAll.
     */
    public LayoutBox summaryBox;
    public int mode;
    /**
     * Band positions from top to bottom, fixed in the constructor: title bar at topY, summary at
     * summaryY, mode bar at modeBarY and table at tableY.
     */
    public int topY;
    public int summaryY;
    public int modeBarY;
    public int tableY;
    public int barHeight;
    public int padding;
    public int summaryHeight;
    public int rowHeight;
    public View scoreTable;
    /**
     * Per-side match statistics, element 0 for the left side and 1 for the right, shared by every
     * instance.
     */
    public static int[] runTotals = new int[2];
    public static int[] twoCounts = new int[2];
    public static int[] fourCounts = new int[2];
    public static int[] wideCounts = new int[2];
    public static int[] trickCounts = new int[2];
    public static int[] wicketTotals = new int[2];
    public static int[] catchCounts = new int[2];
    public static int[] ballCounts = new int[2];

    public ScoreScreen() {
        super(2);
        this.summaryBox = new LayoutBox();
        this.mode = MODE_NORMAL;
        // portraitFrames is preferred to portraitImage; when both are null, no portraits are made.
        if (VersusScreen.portraitFrames != null) {
            this.leftPortrait = new FramedSprite(VersusScreen.portraitFrames, 0);
            this.rightPortrait = new FramedSprite(VersusScreen.portraitFrames, 1);
        } else if (VersusScreen.portraitImage != null) {
            this.leftPortrait = new FramedSprite(VersusScreen.portraitImage, 0);
            this.rightPortrait = new FramedSprite(VersusScreen.portraitImage, 1);
        }
        this.bars = new Sprite[2];
        this.bars[0] = new Sprite(Game.barSheet, 1);
        this.bars[1] = new Sprite(Game.barSheet, 1);
        this.titleLabel = new Label(GameScreen.headerFont,
                new StringBuffer().append("").append(Localizer.getString(170)).append("").toString());
        this.modeLabel = new Label(GameScreen.headerFont,
                new StringBuffer().append("").append(Localizer.getString(171)).append("").toString());
        // E.g. bar height 16, padding 4 and a 40 px portrait give summaryY 20, summaryHeight 48,
        // modeBarY 68 and tableY 84.
        this.barHeight = Game.barSheet.frameHeight(0);
        this.padding = 4;
        this.rowHeight = GameScreen.bodyFont.getHeight() + 4;
        this.topY = 2;
        this.summaryY = 4 + this.barHeight;
        // With a portrait sheet the band fits one frame plus padding above and below; otherwise it
        // is four text rows tall.
        this.summaryHeight = (VersusScreen.portraitImage != null
                ? VersusScreen.portraitImage.frameHeight(0) + this.padding * 2
                : this.rowHeight * 4);
        this.modeBarY = this.summaryY + this.summaryHeight;
        this.tableY = this.modeBarY + this.barHeight;

        // The table is an anonymous View that reads the screen's rowHeight and mode and the static
        // arrays each time it paints.
        this.scoreTable = new View() {
            @Override
            public final void measure() {
                // rowHeight here is the screen's field; with 5 rows and rowHeight 16 the table is
                // 80 px tall.
                this.bounds.height = (short) (rowHeight * this.rows);
                // labelWidth becomes the widest label across both tables, so the column lines stay
                // in place when the mode flips.
                this.labelWidth = 0;
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(173)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(173)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(174)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(174)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(175)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(175)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(176)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(176)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(177)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(177)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(178)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(178)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(179)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(179)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(180)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(180)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(181)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(181)).append("").toString());
                this.labelWidth = this.labelWidth > GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(182)).append("").toString())
                        ? this.labelWidth
                        : GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(182)).append("").toString());
                // One extra pixel separates the labels from the first divider. valueX then lies
                // halfway across the remaining screen width; e.g. screen 176 and labelWidth 60
                // give valueX 118, which leaves 58 px for the left values.
                this.labelWidth++;
                this.valueX = (GameBase.screenWidth - this.labelWidth) / 2 + this.labelWidth;
            }

            public int rows = 5;
            public int labelWidth;
            public int valueX;

            @Override
            public final void paint(Graphics g) {
                // While AtlasSheet.clipDirty is set, the clip is widened to twice the screen size
                // and the flag is cleared before drawing.
                if (AtlasSheet.clipDirty) {
                    g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                    AtlasSheet.clipDirty = false;
                }

                g.setColor(0x3d5b39);
                g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                g.setColor(0x1d2806);
                g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                // Vertical dividers at labelWidth and valueX split the table into a label column
                // and two value columns.
                g.drawLine(this.bounds.x + this.labelWidth, this.bounds.y, this.bounds.x + this.labelWidth,
                        this.bounds.y + this.bounds.height);
                g.drawLine(this.bounds.x + this.valueX, this.bounds.y, this.bounds.x + this.valueX,
                        this.bounds.y + this.bounds.height);

                // Lines go only between rows, so 5 rows get 4 separators.
                for (int row = 1; row < this.rows; row++) {
                    g.drawLine(this.bounds.x, this.bounds.y + rowHeight * row, this.bounds.x + this.bounds.width,
                            this.bounds.y + rowHeight * row);
                }

                if (mode == MODE_NORMAL) {
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(173)).append("").toString(), 0,
                            this.bounds.y + 2, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(174)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(175)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 2, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(176)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 3, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(177)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 4, this.bounds);
                    // Percentage of balls that were not wides, by integer division; e.g. 20 balls
                    // with 3 wides gives 85, and no balls gives 0 instead of dividing by zero.
                    int leftPercent = ballCounts[0] == 0 ? 0 : (ballCounts[0] - wideCounts[0]) * 100 / ballCounts[0];
                    int rightPercent = ballCounts[1] == 0 ? 0 : (ballCounts[1] - wideCounts[1]) * 100 / ballCounts[1];
                    // Column 0 takes the left side's value and column 1 the right side's; the row
                    // number matches the label drawn for that row.
                    this.drawValue(g, new StringBuffer().append("").append(runTotals[0]).toString(), 0, 0);
                    this.drawValue(g, new StringBuffer().append("").append(runTotals[1]).toString(), 1, 0);
                    this.drawValue(g, new StringBuffer().append("").append(twoCounts[0]).toString(), 0, 1);
                    this.drawValue(g, new StringBuffer().append("").append(twoCounts[1]).toString(), 1, 1);
                    this.drawValue(g, new StringBuffer().append("").append(fourCounts[0]).toString(), 0, 2);
                    this.drawValue(g, new StringBuffer().append("").append(fourCounts[1]).toString(), 1, 2);
                    this.drawValue(g, new StringBuffer().append("").append(trickCounts[0]).toString(), 0, 3);
                    this.drawValue(g, new StringBuffer().append("").append(trickCounts[1]).toString(), 1, 3);
                    this.drawValue(g, new StringBuffer().append("").append(leftPercent).append("%").toString(), 0, 4);
                    this.drawValue(g, new StringBuffer().append("").append(rightPercent).append("%").toString(), 1, 4);
                } else {
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(178)).append("").toString(), 0,
                            this.bounds.y + 2, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(179)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(180)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 2, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(181)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 3, this.bounds);
                    GameScreen.bodyFont.drawString(g,
                            new StringBuffer().append("").append(Localizer.getString(182)).append("").toString(), 0,
                            this.bounds.y + 2 + rowHeight * 4, this.bounds);
                    this.drawValue(g, new StringBuffer().append("").append(wideCounts[0]).toString(), 0, 0);
                    this.drawValue(g, new StringBuffer().append("").append(wideCounts[1]).toString(), 1, 0);
                    this.drawValue(g, new StringBuffer().append("").append(wicketTotals[0]).toString(), 0, 1);
                    this.drawValue(g, new StringBuffer().append("").append(wicketTotals[1]).toString(), 1, 1);
                    this.drawValue(g, new StringBuffer().append("").append(catchCounts[0]).toString(), 0, 2);
                    this.drawValue(g, new StringBuffer().append("").append(catchCounts[1]).toString(), 1, 2);
                    this.drawValue(g, new StringBuffer().append("").append(ballCounts[0]).toString(), 0, 3);
                    this.drawValue(g, new StringBuffer().append("").append(ballCounts[1]).toString(), 1, 3);
                    // The last row of the second table shows 0 for both sides.
                    this.drawValue(g, "0", 0, 4);
                    this.drawValue(g, "0", 1, 4);
                }

            }

            // Centres a value in the left (column 0) or right value column of the given row
            private void drawValue(Graphics graphics, String text, int column, int row) {
                // E.g. labelWidth 60, valueX 118 and a 10 px text give x = 60 + (118 - 60 - 10)/2
                // = 84; the right column centres between valueX and the table width the same way.
                short textWidth = GameScreen.bodyFont.stringWidth(text);
                if (column == 0) {
                    GameScreen.bodyFont.drawString(graphics, text,
                            this.labelWidth + (this.valueX - this.labelWidth - textWidth) / 2,
                            this.bounds.y + 2 + rowHeight * row, this.bounds);
                } else {
                    GameScreen.bodyFont.drawString(graphics, text,
                            this.valueX + (this.bounds.width - this.valueX - textWidth) / 2,
                            this.bounds.y + 2 + rowHeight * row, this.bounds);
                }

            }
        };
        // Measuring before addElement makes the table's height available for its centre y below.
        this.scoreTable.measure();
        // The second argument is the vertical middle of each bar, or of the table, taken from the
        // band positions.
        this.addElement(this.titleLabel, this.topY + this.barHeight / 2);
        this.addElement(this.modeLabel, this.modeBarY + this.barHeight / 2);
        this.addElement(this.scoreTable, this.tableY + this.scoreTable.bounds.height / 2);
        this.layoutAll();
    }

    /**
     * Zeroes both sides of every statistic; this class never adds to them.
     */
    public static final void resetScores() {
        runTotals[1] = 0;
        runTotals[0] = 0;
        twoCounts[1] = 0;
        twoCounts[0] = 0;
        fourCounts[1] = 0;
        fourCounts[0] = 0;
        wideCounts[1] = 0;
        wideCounts[0] = 0;
        trickCounts[1] = 0;
        trickCounts[0] = 0;
        wicketTotals[1] = 0;
        wicketTotals[0] = 0;
        catchCounts[1] = 0;
        catchCounts[0] = 0;
        ballCounts[1] = 0;
        ballCounts[0] = 0;
    }

    public final void updateElements() {
        this.layoutAll();
        // Portrait frames are set only on the portraitImage path: left from
        // Config.playerCharacter, right from VersusScreen's selected index, followed by
        // portraitAnims.loadAll.
        if (VersusScreen.portraitFrames == null && this.rightPortrait != null) {
            this.leftPortrait.frame = Config.playerCharacter;
            this.rightPortrait.frame = VersusScreen.portraitIndices[VersusScreen.selected];
            VersusScreen.portraitAnims.loadAll();
        }

        // Each update returns to the first table and refreshes its label and table size.
        this.mode = MODE_NORMAL;
        this.refreshMode();
        super.updateElements();
    }

    public final void onExit() {
    }

    public final void layoutAll() {
        super.layoutAll();
        if (this.leftPortrait != null && this.rightPortrait != null) {
            // Portraits are centred near the half and five-sixths marks of the screen plus
            // toScreenX offsets, and vertically in the summary band; both use the left portrait's
            // size.
            this.leftPortrait.bounds.x = (short) (GameBase.screenWidth * 3 / 6 - this.leftPortrait.bounds.width / 2
                    + GameBase.toScreenX(10));
            this.leftPortrait.bounds.y = (short) (this.summaryY + this.summaryHeight / 2 - this.leftPortrait.bounds.height / 2);
            this.rightPortrait.bounds.x = (short) (GameBase.screenWidth * 5 / 6 - this.leftPortrait.bounds.width / 2
                    + GameBase.toScreenX(4));
            this.rightPortrait.bounds.y = (short) (this.summaryY + this.summaryHeight / 2 - this.leftPortrait.bounds.height / 2);
        }

        this.bars[0].bounds.x = 0;
        this.bars[0].bounds.y = (short) this.topY;
        this.bars[1].bounds.x = 0;
        this.bars[1].bounds.y = (short) this.modeBarY;
        // Flags 3 = 1 | 2: each text row is centred horizontally, and the text block vertically
        // when it fits.
        this.summaryBox.alignFlags = 3;
        this.summaryBox.bounds.y = (short) this.summaryY;
        // The text box runs up to the left portrait's x, or across a third of the screen when
        // there are no portraits.
        this.summaryBox.bounds.width = (short) (this.leftPortrait != null ? this.leftPortrait.bounds.x : GameBase.screenWidth / 3);
        this.summaryBox.bounds.height = (short) (this.modeBarY - this.summaryY);
        // Clearing first stops text from earlier updates from piling up.
        this.summaryBox.clearItems();
        // An unforfeited result with left runs at least equal to the right's uses string 183 with
        // an explicit plus, e.g. 42 against 30 gives +12. Otherwise string 184 is used with the
        // sign of the difference, e.g. 30 against 42 gives -12 and a forfeit at 50 against 40
        // gives +10.
        if (!SkiJump.forfeited && runTotals[0] >= runTotals[1]) {
            this.summaryBox.addText(GameScreen.bodyFont,
                    new StringBuffer().append("").append(Localizer.getString(183)).append("+")
                            .append(runTotals[0] - runTotals[1]).append(" ")
                            .append(Localizer.getString(185)).append("").toString());
        } else {
            this.summaryBox.addText(GameScreen.bodyFont,
                    new StringBuffer().append("").append(Localizer.getString(184)).append(runTotals[0] > runTotals[1] ? "+" : "-")
                            .append(Math.abs(runTotals[1] - runTotals[0])).append(" ")
                            .append(Localizer.getString(185)).append("").toString());
        }

        // Layout runs now so the text rows are positioned before the next paint.
        this.summaryBox.layoutItems();
    }

    /**
     * Bars and summary text are drawn first, then the container's labels and table over them, and
     * portraits last.
     */
    public final void paint(Graphics g) {
        this.bars[0].paint(g);
        this.bars[1].paint(g);
        this.summaryBox.paint(g);
        super.paint(g);
        if (this.leftPortrait != null && this.rightPortrait != null) {
            this.leftPortrait.paint(g);
            this.rightPortrait.paint(g);
        }

    }

    /**
     * Re-measuring after the label change keeps the table in step, though its column widths
     * already cover both modes.
     */
    public final void refreshMode() {
        this.modeLabel
                .setText(
                        mode == MODE_NORMAL
                                ? new StringBuffer().append("").append(Localizer.getString(171)).append("").toString()
                                : new StringBuffer().append("").append(Localizer.getString(172)).append("").toString());
        this.scoreTable.measure();
    }

    public final boolean handleKey(int keyState, int digit) {
        // 0x400 switches between the two tables, 0x210 leaves the screen
        if ((keyState & 1024) != 0) {
            // 1 - mode flips between 0 and 1.
            this.mode = 1 - this.mode;
            this.refreshMode();
        } else if ((keyState & 528) != 0) {
            GameScreen.switching = false;
            GameApp.menu.restart();
        }

        // Every key is reported as handled, including keys that match neither test.
        return true;
    }
}
