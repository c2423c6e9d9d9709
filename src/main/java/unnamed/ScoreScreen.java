package unnamed;

import com.dorbeno.j2me.game.GameApp;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends LayoutContainer {
    private static final int MODE_NORMAL = 0;

    public Sprite[] slots;
    public Sprite leftSlot;
    public Sprite rightSlot;
    public Label titleLabel;
    public Label modeLabel;
    public LayoutBox summaryBox;
    public int mode;
    public int topY;
    public int tableTop;
    public int dividerY;
    public int footerY;
    public int fontHeight;
    public int padding;
    public int tableHeight;
    public int rowHeight;
    public View scoreTable;
    public static int[] sessionScoresA = new int[2];
    public static int[] sessionScoresB = new int[2];
    public static int[] sessionScoresC = new int[2];
    public static int[] bestScoresA = new int[2];
    public static int[] sessionScoresD = new int[2];
    public static int[] bestScoresB = new int[2];
    public static int[] bestScoresC = new int[2];
    public static int[] bestScoresD = new int[2];

    public ScoreScreen() {
        super(2);
        this.summaryBox = new LayoutBox();
        this.mode = MODE_NORMAL;
        if (VersusScreen.portraitFrames != null) {
            this.leftSlot = new FramedSprite(VersusScreen.portraitFrames, 0);
            this.rightSlot = new FramedSprite(VersusScreen.portraitFrames, 1);
        } else if (VersusScreen.portraitImage != null) {
            this.leftSlot = new FramedSprite(VersusScreen.portraitImage, 0);
            this.rightSlot = new FramedSprite(VersusScreen.portraitImage, 1);
        }
        this.slots = new Sprite[2];
        this.slots[0] = new Sprite(Game.barSheet, 1);
        this.slots[1] = new Sprite(Game.barSheet, 1);
        this.titleLabel = new Label(GameScreen.headerFont,
                new StringBuffer().append("").append(Localizer.getString(170)).append("").toString());
        this.modeLabel = new Label(GameScreen.headerFont,
                new StringBuffer().append("").append(Localizer.getString(171)).append("").toString());
        this.fontHeight = Game.barSheet.frameHeight(0);
        this.padding = 4;
        this.rowHeight = GameScreen.bodyFont.getHeight() + 4;
        this.topY = 2;
        this.tableTop = 4 + this.fontHeight;
        this.tableHeight = (int) (VersusScreen.portraitImage != null
                ? VersusScreen.portraitImage.frameHeight(0) + this.padding * 2
                : this.rowHeight * 4);
        this.dividerY = this.tableTop + this.tableHeight;
        this.footerY = this.dividerY + this.fontHeight;

        this.scoreTable = new View() {
            @Override
            public final void measure() {
                this.bounds.height = (short) (rowHeight * this.columns);
                this.labelWidth = 0;
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(173)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(173)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(174)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(174)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(175)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(175)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(176)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(176)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(177)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(177)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(178)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(178)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(179)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(179)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(180)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(180)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(181)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(181)).append("").toString());
                this.labelWidth = this.labelWidth > (int) GameScreen.bodyFont.stringWidth(
                        new StringBuffer().append("").append(Localizer.getString(182)).append("").toString())
                        ? this.labelWidth
                        : (int) GameScreen.bodyFont.stringWidth(
                                new StringBuffer().append("").append(Localizer.getString(182)).append("").toString());
                this.labelWidth++;
                this.valueX = (GameBase.screenWidth - this.labelWidth) / 2 + this.labelWidth;
            }

            public int columns = 5;
            public int labelWidth;
            public int valueX;

            @Override
            public final void paint(Graphics g) {
                if (AtlasSheet.clipDirty) {
                    g.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                    AtlasSheet.clipDirty = false;
                }

                g.setColor(0x3d5b39);
                g.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                g.setColor(0x1d2806);
                g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
                g.drawLine(this.bounds.x + this.labelWidth, this.bounds.y, this.bounds.x + this.labelWidth,
                        this.bounds.y + this.bounds.height);
                g.drawLine(this.bounds.x + this.valueX, this.bounds.y, this.bounds.x + this.valueX,
                        this.bounds.y + this.bounds.height);

                for (int row = 1; row < this.columns; row++) {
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
                    int leftPercent = bestScoresD[0] == 0 ? 0 : (bestScoresD[0] - bestScoresA[0]) * 100 / bestScoresD[0];
                    int rightPercent = bestScoresD[1] == 0 ? 0 : (bestScoresD[1] - bestScoresA[1]) * 100 / bestScoresD[1];
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresA[0]).toString(), 0, 0);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresA[1]).toString(), 1, 0);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresB[0]).toString(), 0, 1);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresB[1]).toString(), 1, 1);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresC[0]).toString(), 0, 2);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresC[1]).toString(), 1, 2);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresD[0]).toString(), 0, 3);
                    this.drawValue(g, new StringBuffer().append("").append(sessionScoresD[1]).toString(), 1, 3);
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
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresA[0]).toString(), 0, 0);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresA[1]).toString(), 1, 0);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresB[0]).toString(), 0, 1);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresB[1]).toString(), 1, 1);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresC[0]).toString(), 0, 2);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresC[1]).toString(), 1, 2);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresD[0]).toString(), 0, 3);
                    this.drawValue(g, new StringBuffer().append("").append(bestScoresD[1]).toString(), 1, 3);
                    this.drawValue(g, "0", 0, 4);
                    this.drawValue(g, "0", 1, 4);
                }

            }

            // Centres a value in the left (column 0) or right value column of the given row
            private void drawValue(Graphics graphics, String text, int column, int row) {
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
        this.scoreTable.measure();
        this.addElement(this.titleLabel, this.topY + this.fontHeight / 2);
        this.addElement(this.modeLabel, this.dividerY + this.fontHeight / 2);
        this.addElement(this.scoreTable, this.footerY + this.scoreTable.bounds.height / 2);
        this.layoutAll();
    }

    public static final void resetScores() {
        sessionScoresA[1] = 0;
        sessionScoresA[0] = 0;
        sessionScoresB[1] = 0;
        sessionScoresB[0] = 0;
        sessionScoresC[1] = 0;
        sessionScoresC[0] = 0;
        bestScoresA[1] = 0;
        bestScoresA[0] = 0;
        sessionScoresD[1] = 0;
        sessionScoresD[0] = 0;
        bestScoresB[1] = 0;
        bestScoresB[0] = 0;
        bestScoresC[1] = 0;
        bestScoresC[0] = 0;
        bestScoresD[1] = 0;
        bestScoresD[0] = 0;
    }

    public final void updateElements() {
        this.layoutAll();
        if (VersusScreen.portraitFrames == null && this.rightSlot != null) {
            this.leftSlot.frame = Config.playerCharacter;
            this.rightSlot.frame = VersusScreen.portraitIndices[VersusScreen.selected];
            VersusScreen.portraitAnims.loadAll();
        }

        this.mode = MODE_NORMAL;
        this.refreshMode();
        super.updateElements();
    }

    public final void onExit() {
    }

    public final void layoutAll() {
        super.layoutAll();
        if (this.leftSlot != null && this.rightSlot != null) {
            this.leftSlot.bounds.x = (short) (GameBase.screenWidth * 3 / 6 - this.leftSlot.bounds.width / 2
                    + GameBase.toScreenX(10));
            this.leftSlot.bounds.y = (short) (this.tableTop + this.tableHeight / 2 - this.leftSlot.bounds.height / 2);
            this.rightSlot.bounds.x = (short) (GameBase.screenWidth * 5 / 6 - this.leftSlot.bounds.width / 2
                    + GameBase.toScreenX(4));
            this.rightSlot.bounds.y = (short) (this.tableTop + this.tableHeight / 2 - this.leftSlot.bounds.height / 2);
        }

        this.slots[0].bounds.x = 0;
        this.slots[0].bounds.y = (short) this.topY;
        this.slots[1].bounds.x = 0;
        this.slots[1].bounds.y = (short) this.dividerY;
        this.summaryBox.alignFlags = 3;
        this.summaryBox.bounds.y = (short) this.tableTop;
        this.summaryBox.bounds.width = (short) (this.leftSlot != null ? this.leftSlot.bounds.x : GameBase.screenWidth / 3);
        this.summaryBox.bounds.height = (short) (this.dividerY - this.tableTop);
        this.summaryBox.clearItems();
        if (!SkiJump.forfeited && sessionScoresA[0] >= sessionScoresA[1]) {
            this.summaryBox.addText(GameScreen.bodyFont,
                    new StringBuffer().append("").append(Localizer.getString(183)).append("+")
                            .append(sessionScoresA[0] - sessionScoresA[1]).append(" ")
                            .append(Localizer.getString(185)).append("").toString());
        } else {
            this.summaryBox.addText(GameScreen.bodyFont,
                    new StringBuffer().append("").append(Localizer.getString(184)).append(sessionScoresA[0] > sessionScoresA[1] ? "+" : "-")
                            .append(Math.abs(sessionScoresA[1] - sessionScoresA[0])).append(" ")
                            .append(Localizer.getString(185)).append("").toString());
        }

        this.summaryBox.layoutItems();
    }

    public final void paint(Graphics g) {
        this.slots[0].paint(g);
        this.slots[1].paint(g);
        this.summaryBox.paint(g);
        super.paint(g);
        if (this.leftSlot != null && this.rightSlot != null) {
            this.leftSlot.paint(g);
            this.rightSlot.paint(g);
        }

    }

    public final void refreshMode() {
        this.modeLabel
                .setText(
                        mode == 0
                                ? new StringBuffer().append("").append(Localizer.getString(171)).append("").toString()
                                : new StringBuffer().append("").append(Localizer.getString(172)).append("").toString());
        this.scoreTable.measure();
    }

    public final boolean handleKey(int keyFlags, int keyCode) {
        // 0x400 switches between the two tables, 0x210 leaves the screen
        if ((keyFlags & 1024) != 0) {
            this.mode = 1 - this.mode;
            this.refreshMode();
        } else if ((keyFlags & 528) != 0) {
            GameScreen.switching = false;
            GameApp.menu.restart();
        }

        return true;
    }
}
