package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends Actor {
    private static final int ALPHA = 16777215;
    private static final int BLUE = 4940;
    private static final int BLUE2 = 12219;

    private static final int YELLOW = 16776960;

    private static final int STATE_EXIT = -1;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_PRE_SCROLL = 2;
    private static final int STATE_PRE_EXIT = 3;

    public AtlasSheet downArrow;
    public boolean active = false;

    public boolean finished = false;
    public static int mode = 0;

    public boolean fireHeld = false;

    public int state = STATE_EXIT;
    public String[] lines;
    public int charIndex = 0;
    public String[] shownLines;
    public int tick = 0;
    public int lineIndex = 0;

    public int scrollOffset = 0;
    public int side;
    public int xPos;
    public int yPos;

    public int blinkCounter;
    public String[][] pages;

    public int baseColor;
    public int highlightColor;
    public int playerIndex;

    public int pageIndex = 0;
    public AtlasSheet downFinishArrow;
    public int boxHeight = 2;
    public int maxBoxHeight = GameScreen.bodyFont.getHeight() * 3;
    public int wipeOffset = 2;

    public int wipeLimit = GameBase.toScreenX(48);

    public final void loadArrows() {
        this.baseColor = 0;
        this.highlightColor = 1;
        this.downArrow = Game.imageAtlas.getSheet("d-down-arrow");
        this.downFinishArrow = Game.imageAtlas.getSheet("d-down-finish");
        new LayoutBox();
        LayoutBox layoutBox = null;
    }

    public final String[] wrapText(String text) {
        String[] lines = splitLines(text);
        Vector alloc = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String[] wrapLine = wrapWords(GameScreen.bodyFont, lines[i], GameBase.screenWidth - 2);
            for (int j = 0; j < wrapLine.length; j++) {
                alloc.addElement(wrapLine[j]);
            }
        }
        String[] array = new String[alloc.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = (String) alloc.elementAt(i);
        }
        return array;
    }

    public static final String[] splitLines(String input) {
        Vector alloc = new Vector();
        int startIndex = 0;
        if (input.indexOf(10) == -1) {
            alloc.addElement(input);
            String[] array = new String[alloc.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = (String) alloc.elementAt(i);
            }
            return array;
        }
        do {
            int nextIndex = input.indexOf(10, startIndex);
            if (nextIndex == -1) {
                if (startIndex == 0) {
                    String[] lineArray = new String[1];
                    lineArray[0] = input;
                    return lineArray;
                }
                alloc.addElement(new String(input.toCharArray(), startIndex, input.length() - startIndex));
                break;
            } else {
                alloc.addElement(new String(input.toCharArray(), startIndex, nextIndex - startIndex));
                startIndex += nextIndex - startIndex + 1;
                continue;
            }
        } while (startIndex < input.length());
        String[] array = new String[alloc.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = (String) alloc.elementAt(i);
        }
        return array;
    }

    public static final String[] wrapWords(Font bodyFont, String target, int screenWidth) {
        String partial = "";
        int nextPos = 0;
        int targetLen = target.length();
        String str = null;
        boolean isLast = false;
        Vector alloc = new Vector();
        do {
            int nextIndex = target.indexOf(' ', nextPos);
            if (nextIndex == -1) {
                str = new String(target.toCharArray(), nextPos, targetLen - nextPos);
                isLast = true;
            } else {
                str = new String(target.toCharArray(), nextPos, nextIndex - nextPos);
            }
            if (bodyFont.stringWidth(partial) + bodyFont.stringWidth(str) < screenWidth) {
                partial = new StringBuffer().append(partial).append(' ').append(str).toString();
                if (isLast) {
                    alloc.addElement(partial);
                } else if (nextPos + str.length() + 1 >= targetLen) {
                    alloc.addElement(partial);
                }
            } else {
                alloc.addElement(partial);
                partial = str;
                if (nextPos + str.length() + 1 >= targetLen) {
                    alloc.addElement(partial);
                }
            }
            nextPos += str.length() + 1;
        } while (nextPos < targetLen);
        String[] finalArr = new String[alloc.size()];
        for (int i = 0; i < alloc.size(); i++) {
            finalArr[i] = ((String) alloc.elementAt(i)).trim();
        }
        return finalArr;
    }

    public final void setMode(int newMode) {
        if (GameApp.state != 2) {
            VersusScreen.portraitImage.reloadImages();
        }
        mode = newMode;
        this.active = true;
        this.finished = false;
        this.pageIndex = 0;
        this.wipeOffset = 2;
        this.baseColor = Config.playerCharacter;
        int teamIndex = VersusScreen.portraitIndices[VersusScreen.selected];
        this.highlightColor = teamIndex;
        switch (mode) {
            case 0:
                this.pages = new String[2][];
                this.pages[0] = wrapText(getMoveTextA(Config.playerCharacter, Game.storyIndex));
                this.pages[1] = wrapText(getMoveTextB(teamIndex, Game.storyIndex));
                showText(this.pages[this.pageIndex], ALPHA, Config.playerCharacter, 0);
                return;
            case 1:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getMoveTextC(Config.playerCharacter, Game.storyIndex));
                showText(this.pages[this.pageIndex], ALPHA, Config.playerCharacter, 0);
                return;
            case 2:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getMoveTextD(teamIndex, Game.storyIndex));
                showText(this.pages[0], YELLOW, this.highlightColor, 1);
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getPartyTextA(Game.storyIndex, teamIndex));
                showText(this.pages[0], YELLOW, this.highlightColor, 1);
                return;
            case 7:
                this.highlightColor = this.baseColor;
                this.pages = new String[1][];
                this.pages[0] = wrapText(getPartyTextB(Game.storyIndex, Config.playerCharacter));
                showText(this.pages[0], YELLOW, this.highlightColor, 1);
                return;
            case 8:
                this.highlightColor = this.baseColor;
                this.pages = new String[1][];
                this.pages[0] = wrapText(getPartyTextC(Game.storyIndex, Config.playerCharacter));
                showText(this.pages[0], YELLOW, this.highlightColor, 1);
                break;
            default:
                break;
        }
    }

    public final void onEnter() {
    }

    public final void onExit() {
    }

    public final void paint(Graphics g) {
        update();
        if (mode >= 6) {
            drawWipe(g, 0, Game.offsetY);
        } else {
            drawWipe(g, 0, 0);
        }
        // once a page is fully shown, the key moves on to the next page
        if (isDone() && this.fireHeld) {
            this.fireHeld = false;
            this.pageIndex += 1;
            if (this.pageIndex <= this.pages.length - 1) {
                int count = 0;
                int defaultColor = this.baseColor;
                int defaultAlpha = ALPHA;
                if (this.pageIndex > 1) {
                    if (this.pageIndex % 2 != 0) {
                        count = 1;
                        defaultColor = this.highlightColor;
                        defaultAlpha = 16774248;
                    }
                } else if (this.pageIndex == 1) {
                    count = 1;
                    defaultColor = this.highlightColor;
                    defaultAlpha = 16774248;
                }
                showText(this.pages[this.pageIndex], defaultAlpha, defaultColor, count);
                return;
            }
            this.finished = true;
        }
    }

    private void drawBar(Graphics g, int color, int position, int place, int width, int height) {
        g.setColor(BLUE2);
        g.drawLine(position, place - 1, GameBase.screenWidth, place - 1);
        g.drawLine(position, place + height, GameBase.screenWidth, place + height);
        g.setColor(BLUE);
        g.fillRect(position, place, width, height);
    }

    public final boolean handleKey(int keyRaw, int metaState) {
        if ((keyRaw & 0x10) != 0) {
            this.fireHeld = true;
        } else {
            this.fireHeld = false;
        }
        return true;
    }

    // four teams per option
    public static final String getPartyTextA(int option, int team) {
        switch (option * 4 + team) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(330)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(331)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(332)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(333)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(334)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(335)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(336)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(337)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(338)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(339)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(340)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(341)).append("").toString();
            default:
                return "";
        }
    }

    public static final String getPartyTextB(int option, int team) {
        switch (option * 4 + team) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(342)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(343)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(344)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(345)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(346)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(347)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(348)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(349)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(350)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(351)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(352)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(353)).append("").toString();
            default:
                return "";
        }
    }

    public static final String getPartyTextC(int option, int team) {
        switch (option * 4 + team) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(354)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(355)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(356)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(357)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(358)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(359)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(360)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(361)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(362)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(363)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(364)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(365)).append("").toString();
            default:
                return "";
        }
    }

    // three options per team
    public static final String getMoveTextA(int team, int option) {
        switch (team * 3 + option) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(282)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(286)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(290)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(294)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(298)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(302)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(306)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(310)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(314)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(318)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(322)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(326)).append("").toString();
            default:
                return "";
        }
    }

    public static final String getMoveTextB(int team, int option) {
        switch (team * 3 + option) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(283)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(287)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(291)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(295)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(299)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(303)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(307)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(311)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(315)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(319)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(323)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(327)).append("").toString();
            default:
                return "";
        }
    }

    public static final String getMoveTextC(int team, int option) {
        switch (team * 3 + option) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(284)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(288)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(292)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(296)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(300)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(304)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(308)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(312)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(316)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(320)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(324)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(328)).append("").toString();
            default:
                return "";
        }
    }

    public static final String getMoveTextD(int team, int option) {
        switch (team * 3 + option) {
            case 0:
                return new StringBuffer().append("").append(Localizer.getString(285)).append("").toString();
            case 1:
                return new StringBuffer().append("").append(Localizer.getString(289)).append("").toString();
            case 2:
                return new StringBuffer().append("").append(Localizer.getString(293)).append("").toString();
            case 3:
                return new StringBuffer().append("").append(Localizer.getString(297)).append("").toString();
            case 4:
                return new StringBuffer().append("").append(Localizer.getString(301)).append("").toString();
            case 5:
                return new StringBuffer().append("").append(Localizer.getString(305)).append("").toString();
            case 6:
                return new StringBuffer().append("").append(Localizer.getString(309)).append("").toString();
            case 7:
                return new StringBuffer().append("").append(Localizer.getString(313)).append("").toString();
            case 8:
                return new StringBuffer().append("").append(Localizer.getString(317)).append("").toString();
            case 9:
                return new StringBuffer().append("").append(Localizer.getString(321)).append("").toString();
            case 10:
                return new StringBuffer().append("").append(Localizer.getString(325)).append("").toString();
            case 11:
                return new StringBuffer().append("").append(Localizer.getString(329)).append("").toString();
            default:
                return "";
        }
    }

    public final void showText(String[] newLines, int arrow, int team, int newSide) {
        this.side = newSide;
        this.playerIndex = team;
        this.state = STATE_NORMAL;
        this.blinkCounter = 0;
        this.lines = newLines;
        this.tick = 0;
        this.lineIndex = 0;
        this.charIndex = 0;
        this.scrollOffset = 0;
        this.shownLines = null;
        this.shownLines = new String[newLines.length];
        for (int i = 0; i < this.shownLines.length; i++) {
            this.shownLines[i] = "";
        }
        // portrait starts off screen on its own side
        switch (this.side) {
            case 0:
                this.xPos = -(GameBase.screenWidth * 2);
                break;
            case 1:
                this.xPos = GameBase.screenWidth + VersusScreen.portraitImage.frameWidth(this.playerIndex);
                break;
            default:
                break;
        }
        this.boxHeight = 2;
    }

    public final void update() {
        if (this.wipeOffset >= this.wipeLimit) {
            if (this.boxHeight < this.maxBoxHeight) {
                this.boxHeight += 4;
                if (this.boxHeight > this.maxBoxHeight) {
                    this.boxHeight = this.maxBoxHeight;
                }
                return;
            }
            switch (this.state) {
                case STATE_EXIT:
                    return;
                case STATE_NORMAL: {
                    // types out one character of the current line
                    char[] tempLine = this.lines[this.lineIndex].toCharArray();
                    this.tick += 1;
                    if (this.tick > 0) {
                        this.tick = 0;
                        String[] shown = this.shownLines;
                        int line = this.lineIndex;
                        if (tempLine.length > 0) {
                            shown[line] = new StringBuffer().append(shown[line]).append(tempLine[this.charIndex]).toString();
                        }
                        this.charIndex += 1;
                        if (this.charIndex > tempLine.length - 1) {
                            this.charIndex = 0;
                            this.lineIndex += 1;
                            if (this.lineIndex > 2) {
                                this.state = STATE_PRE_SCROLL;
                            }
                            if (this.lineIndex > this.lines.length - 1) {
                                this.state = STATE_PRE_EXIT;
                                return;
                            }
                        }
                    }
                    break;
                }
                case STATE_PAUSE:
                    return;
                case STATE_PRE_SCROLL:
                    if (this.fireHeld) {
                        this.fireHeld = false;
                        if (this.lineIndex > this.lines.length - 1) {
                            this.state = STATE_PRE_EXIT;
                            return;
                        }
                        this.scrollOffset += 1;
                        this.state = STATE_NORMAL;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isDone() {
        if (this.state == STATE_PRE_EXIT) {
            return true;
        }
        return false;
    }

    public final void drawWipe(Graphics g, int x, int y) {
        if (mode >= 6) {
            g.setColor(0);
            if (this.wipeOffset == GameBase.screenWidth) {
                g.fillRect(0, y, GameBase.screenWidth, GameBase.screenHeight - y);
            } else {
                // alternate rows slide in from opposite sides
                for (int row = y; row < GameBase.screenHeight; row++) {
                    if ((row & 1) == 0) {
                        g.drawLine(0, row, this.wipeOffset, row);
                    } else {
                        g.drawLine(GameBase.screenWidth - this.wipeOffset, row, GameBase.screenWidth, row);
                    }
                }
            }
            if (this.finished) {
                if (this.wipeOffset >= 0) {
                    this.wipeOffset -= Application.frameMillis / 2;
                    if (this.wipeOffset < 0) {
                        this.wipeOffset = 0;
                        this.active = false;
                    }
                    CricketGameScreen.idleTicks = 0;
                    Game.idleFrames = 0;
                    return;
                }
            } else if (this.wipeOffset < GameBase.screenWidth) {
                this.wipeOffset += Application.frameMillis / 2;
                if (this.wipeOffset > GameBase.screenWidth) {
                    this.wipeOffset = GameBase.screenWidth;
                }
                CricketGameScreen.idleTicks = 0;
                Game.idleFrames = 0;
                return;
            }
        } else {
            g.setColor(0);
            g.fillRect(0, y, GameBase.screenWidth, this.wipeOffset);
            g.fillRect(0, GameBase.screenHeight - this.wipeOffset, GameBase.screenWidth, this.wipeOffset);
            if (this.finished) {
                if (this.wipeOffset >= 0) {
                    this.wipeOffset -= Application.frameMillis / 10;
                    if (this.wipeOffset < 0) {
                        this.wipeOffset = 0;
                        this.active = false;
                    }
                    CricketGameScreen.idleTicks = 0;
                    Game.idleFrames = 0;
                    return;
                }
            } else if (this.wipeOffset < this.wipeLimit) {
                this.wipeOffset += Application.frameMillis / 10;
                if (this.wipeOffset > this.wipeLimit) {
                    this.wipeOffset = this.wipeLimit;
                }
                CricketGameScreen.idleTicks = 0;
                Game.idleFrames = 0;
                return;
            }
        }
        int textY;
        if (mode >= 6) {
            textY = y + VersusScreen.portraitImage.frameHeight(this.playerIndex);
        } else {
            textY = y + GameBase.screenHeight / 2;
        }
        int barTop = textY;
        drawBar(g, 15963149, 0, barTop + (this.maxBoxHeight >> 1) - (this.boxHeight >> 1), GameBase.screenWidth, this.boxHeight);
        Font font = GameScreen.bodyFont;
        switch (this.side) {
            case 0:
                this.xPos += Math.abs(this.xPos) >> 1;
                this.yPos = textY - VersusScreen.portraitImage.frameHeight(this.playerIndex);
                font.drawString(g, "PLAYER1", this.xPos, this.yPos - font.getHeight(), GameBase.clipRegion);
                break;
            case 1:
                this.xPos += (GameBase.screenWidth - VersusScreen.portraitImage.frameWidth(this.playerIndex)) - this.xPos >> 1;
                this.yPos = textY - VersusScreen.portraitImage.frameHeight(this.playerIndex);
                font.drawString(g, "CPU", this.xPos, this.yPos - font.getHeight(), GameBase.clipRegion);
                break;
            default:
                break;
        }
        if (GameApp.state == 2) {
            VersusScreen.portraitFrames.drawFrame(g, this.side, this.xPos, this.yPos);
        } else {
            VersusScreen.portraitImage.drawFrame(g, this.playerIndex, this.xPos, this.yPos);
        }
        switch (this.state) {
            case STATE_NORMAL:
            case STATE_PRE_SCROLL:
            case STATE_PRE_EXIT: {
                int start = this.shownLines.length;
                if (start > 2) {
                    start -= 2;
                }
                if (this.scrollOffset >= start) {
                    this.scrollOffset = start - 1;
                }
                int end = Math.min(this.scrollOffset + 3, this.shownLines.length);
                for (int line = this.scrollOffset; line < end; line++) {
                    if (this.shownLines[line] != null) {
                        font.drawString(g, this.shownLines[line], 2, textY, GameBase.clipRegion);
                        textY += font.getHeight();
                    }
                }
                if (this.state == STATE_PRE_SCROLL && (this.blinkCounter & 8) > 0 && this.downArrow != null) {
                    this.downArrow.drawFrame(g, 0, GameBase.screenWidth - this.downArrow.frameWidth(0), barTop + this.boxHeight - this.downArrow.frameHeight(0));
                } else if (this.state == STATE_PRE_EXIT && (this.blinkCounter & 8) > 0 && this.downFinishArrow != null) {
                    this.downFinishArrow.drawFrame(g, 0, GameBase.screenWidth - this.downFinishArrow.frameWidth(0), barTop + this.boxHeight - this.downFinishArrow.frameHeight(0));
                }
                this.blinkCounter += 1;
                break;
            }
            default:
                break;
        }
        if (GameApp.state == 2) {
            int bottomY = GameBase.screenHeight - GameScreen.edgeSprite.frameHeight(1);
            GameScreen.edgeSprite.drawFrame(g, 1, 0, Game.bottomEdgeY);
            GameApp.menu.drawMenuItem(g, 0, new StringBuffer().append("").append(Localizer.getString(67)).append("").toString(), bottomY, 0, 0);
        }
        if (CricketGameScreen.idleTicks == -6 || Game.idleFrames == -6) {
            this.finished = true;
        }
    }
}
