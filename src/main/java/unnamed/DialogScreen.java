/*
 * Shows story dialog pages between matches as an overlay with a wipe, a sliding portrait and
 * typewriter text. setMode picks localized texts by mode, cup and characters, wraps them into
 * pages with wrapText and starts the first page through showText. Each frame, paint runs update,
 * which grows the text bar and types one character at a time, then drawWipe, which animates the
 * black wipe and draws the bar, portrait, lines and prompt arrows. handleKey records the fire bit
 * in fireHeld, which update consumes to scroll and paint consumes to turn the page or set
 * finished. Once finished, drawWipe retracts the wipe and clears active; the static mode chooses
 * between the interlaced full-screen wipe (6 and above) and top-and-bottom bars.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * active turns true in setMode and false only once the exit wipe has shrunk to zero, so the exit
 * animation plays while the dialog is still active.
 */
public final class DialogScreen extends Actor {
    /**
     * Packed 0xRRGGBB colours: WHITE goes to showText for left-side pages, BAR_FILL fills the text
     * bar and BAR_EDGE draws the rules above and below it.
     */
    private static final int WHITE = 16777215;
    private static final int BAR_FILL = 4940;
    private static final int BAR_EDGE = 12219;

    /**
     * Colour passed to showText for the right-side first pages of modes 2 and 6 to 8.
     */
    private static final int YELLOW = 16776960;

    /**
     * Typing states held in state: STATE_EXIT and STATE_PAUSE leave update idle, STATE_NORMAL
     * types characters, STATE_PRE_SCROLL waits for fire after the third line, and STATE_PRE_EXIT
     * means the page is fully typed, which isDone reports.
     */
    private static final int STATE_EXIT = -1;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_PRE_SCROLL = 2;
    private static final int STATE_PRE_EXIT = 3;

    /**
     * Drawing skips each arrow sheet while it is null, so the dialog can run before loadArrows has
     * fetched them.
     */
    public AtlasSheet downArrow;
    public boolean active = false;

    /**
     * Set when the last page is dismissed or an idle counter reads -6; while it is true drawWipe
     * shrinks the wipe instead of growing it.
     */
    public boolean finished = false;
    /**
     * Static, so setting it through one instance changes drawing for every instance; 6 and above
     * select the interlaced wipe drawn from Game.offsetY down.
     */
    public static int mode = 0;

    /**
     * Mirrors the fire bit of the last handleKey call; update and paint clear it after acting on
     * it, so one press causes one scroll or one page turn.
     */
    public boolean fireHeld = false;

    /**
     * Starts at STATE_EXIT so update types nothing until showText has supplied lines.
     */
    public int state = STATE_EXIT;
    public String[] lines;
    /**
     * Position of the next character to type within lines[lineIndex].
     */
    public int charIndex = 0;
    /**
     * Typed prefix of each line, same length as lines; only these are drawn, so the text appears
     * character by character.
     */
    public String[] shownLines;
    /**
     * Reset whenever it passes 0, so typing advances one character on every update call.
     */
    public int tick = 0;
    public int lineIndex = 0;

    /**
     * First of the three lines drawn; drawWipe clamps it so the window never runs past the last
     * three lines.
     */
    public int scrollOffset = 0;
    /**
     * 0 places the portrait on the left with the PLAYER1 label, 1 on the right with the CPU label.
     */
    public int side;
    /**
     * Portrait position; drawWipe eases xPos toward its side's resting place each frame and
     * recomputes yPos from textY.
     */
    public int xPos;
    public int yPos;

    /**
     * Frames drawn since showText; (blinkCounter & 8) flips every 8 frames, so the prompt arrow
     * shows for 8 and hides for 8.
     */
    public int blinkCounter;
    /**
     * One wrapped line array per page, walked by pageIndex in paint.
     */
    public String[][] pages;

    public int leftCharacter;
    public int rightCharacter;
    /**
     * Character whose portrait and frame sizes drawWipe uses for the current page.
     */
    public int speakerCharacter;

    public int pageIndex = 0;
    public AtlasSheet downFinishArrow;
    /**
     * Current bar height: 2 after showText, grown by 4 per update until it reaches maxBoxHeight.
     */
    public int boxHeight = 2;
    /**
     * Three body-font lines tall, matching the three-line window drawn; it is computed at
     * construction, so GameScreen.bodyFont must be loaded before a DialogScreen is created.
     */
    public int maxBoxHeight = GameScreen.bodyFont.getHeight() * 3;
    /**
     * Pixel extent of the black wipe: bar height below mode 6, row length from mode 6; setMode
     * resets it to 2 but showText leaves it, so later pages appear without a new wipe.
     */
    public int wipeOffset = 2;

    /**
     * Height the two black bars grow to below mode 6; update also waits for wipeOffset to reach it
     * before growing the text bar.
     */
    public int wipeLimit = GameBase.toScreenX(48);

    /**
     * Sets default characters 0 and 1, which setMode later overwrites, and fetches both arrow
     * sheets by name from Game.imageAtlas.
     */
    public final void loadArrows() {
        this.leftCharacter = 0;
        this.rightCharacter = 1;
        this.downArrow = Game.imageAtlas.getSheet("d-down-arrow");
        this.downFinishArrow = Game.imageAtlas.getSheet("d-down-finish");
    }

    /**
     * Splits at newlines first and wraps each piece to screenWidth - 2, the room left after the
     * 2-pixel left margin used when drawing; pieces are joined in order, so a blank source line
     * stays as one empty entry.
     */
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

    /**
     * Splits on '\n' (char 10), dropping the separators. Example: "ab\n\ncd" gives "ab", "", "cd";
     * a trailing newline adds no empty entry, so "ab\n" gives just "ab", and text with no newline
     * comes back as a one-element array.
     */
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
                // Moves startIndex to nextIndex + 1, just past the newline; the loop ends once
                // that reaches the end of the input.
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

    /**
     * Greedy wrap on single spaces: a word joins the line while the line's width plus the word's
     * width stays under maxWidth, the joining space not counted; otherwise the line is pushed and
     * the word starts the next. Example, maxWidth 100, words 40 wide, space 4: "aa bb cc" builds "
     * aa" (0+40), " aa bb" (44+40=84), then 88+40 fails, so " aa bb" is pushed and "cc" follows,
     * giving "aa bb" and "cc" after trimming.
     */
    public static final String[] wrapWords(Font font, String text, int maxWidth) {
        String line = "";
        int wordStart = 0;
        int textLength = text.length();
        String word = null;
        boolean isLast = false;
        Vector wrapped = new Vector();
        do {
            // Each pass takes the text up to the next space; with no space left, the rest of the
            // text is the final word.
            int nextIndex = text.indexOf(' ', wordStart);
            if (nextIndex == -1) {
                word = new String(text.toCharArray(), wordStart, textLength - wordStart);
                isLast = true;
            } else {
                word = new String(text.toCharArray(), wordStart, nextIndex - wordStart);
            }
            if (font.stringWidth(line) + font.stringWidth(word) < maxWidth) {
                // Lines are built with a leading space before their first word; the trim at the
                // end removes it.
                line = new StringBuffer().append(line).append(' ').append(word).toString();
                if (isLast) {
                    wrapped.addElement(line);
                } else if (wordStart + word.length() + 1 >= textLength) {
                    wrapped.addElement(line);
                }
            } else {
                // A word wider than maxWidth is never split; it starts a line of its own.
                wrapped.addElement(line);
                line = word;
                if (wordStart + word.length() + 1 >= textLength) {
                    wrapped.addElement(line);
                }
            }
            // Skips the word and the single space after it; doubled spaces yield empty words that
            // are joined back as extra spaces.
            wordStart += word.length() + 1;
        } while (wordStart < textLength);
        String[] array = new String[wrapped.size()];
        for (int i = 0; i < wrapped.size(); i++) {
            array[i] = ((String) wrapped.elementAt(i)).trim();
        }
        return array;
    }

    /**
     * Resets the dialog for newMode and loads its pages. Modes 0 to 2 key their texts by character
     * and cup, modes 6 to 8 by cup and character; modes 3 to 5 and other values return after the
     * reset without touching pages or the typing state.
     */
    public final void setMode(int newMode) {
        // Outside the in-game state the portrait images are reloaded first.
        if (GameApp.state != GameApp.GAME) {
            VersusScreen.portraitImage.reloadImages();
        }
        mode = newMode;
        this.active = true;
        this.finished = false;
        this.pageIndex = 0;
        this.wipeOffset = 2;
        this.leftCharacter = Config.playerCharacter;
        // The opponent is whichever portrait is selected on VersusScreen.
        int opponentCharacter = VersusScreen.portraitIndices[VersusScreen.selected];
        this.rightCharacter = opponentCharacter;
        switch (mode) {
            // Two pages: the player's pre-match line on the left, then the opponent's reply, which
            // paint shows on the right.
            case 0:
                this.pages = new String[2][];
                this.pages[0] = wrapText(getPreMatchText(Config.playerCharacter, Game.storyCup));
                this.pages[1] = wrapText(getReplyText(opponentCharacter, Game.storyCup));
                showText(this.pages[this.pageIndex], WHITE, Config.playerCharacter, 0);
                return;
            // A single page with the player's win line on the left.
            case 1:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getWinText(Config.playerCharacter, Game.storyCup));
                showText(this.pages[this.pageIndex], WHITE, Config.playerCharacter, 0);
                return;
            // A single page with the opponent's line, shown on the right.
            case 2:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getLossText(opponentCharacter, Game.storyCup));
                showText(this.pages[0], YELLOW, this.rightCharacter, 1);
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                this.pages = new String[1][];
                this.pages[0] = wrapText(getCupWelcomeText(Game.storyCup, opponentCharacter));
                showText(this.pages[0], YELLOW, this.rightCharacter, 1);
                return;
            case 7:
                // Cup won and cup lost show the player's own portrait on the right side.
                this.rightCharacter = this.leftCharacter;
                this.pages = new String[1][];
                this.pages[0] = wrapText(getCupWonText(Game.storyCup, Config.playerCharacter));
                showText(this.pages[0], YELLOW, this.rightCharacter, 1);
                return;
            case 8:
                this.rightCharacter = this.leftCharacter;
                this.pages = new String[1][];
                this.pages[0] = wrapText(getCupLostText(Game.storyCup, Config.playerCharacter));
                showText(this.pages[0], YELLOW, this.rightCharacter, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to do on entry or exit; setMode and showText perform all resetting.
     */
    public final void onEnter() {
    }

    public final void onExit() {
    }

    /**
     * Runs one frame: update advances typing, drawWipe draws the result, then a fire press on a
     * complete page turns the page or finishes. Since update runs first, a character typed this
     * frame is drawn this frame.
     */
    public final void paint(Graphics g) {
        update();
        // Cup dialogs are drawn from Game.offsetY down, the others from the top of the screen.
        if (mode >= 6) {
            drawWipe(g, 0, Game.offsetY);
        } else {
            drawWipe(g, 0, 0);
        }
        // once a page is fully shown, the key moves on to the next page
        if (isDone() && this.fireHeld) {
            this.fireHeld = false;
            // Page 1 and every odd page after it speak from the right with rightCharacter and
            // colour 16774248; even pages use the left side, leftCharacter and white. Example: in
            // a two-page mode 0 dialog a press shows page 1 on the right; the next press makes
            // pageIndex 2, past the end, and sets finished.
            this.pageIndex += 1;
            if (this.pageIndex <= this.pages.length - 1) {
                int side = 0;
                int character = this.leftCharacter;
                int textColor = WHITE;
                if (this.pageIndex > 1) {
                    if (this.pageIndex % 2 != 0) {
                        side = 1;
                        character = this.rightCharacter;
                        textColor = 16774248;
                    }
                } else if (this.pageIndex == 1) {
                    side = 1;
                    character = this.rightCharacter;
                    textColor = 16774248;
                }
                showText(this.pages[this.pageIndex], textColor, character, side);
                return;
            }
            // finished makes drawWipe retract the wipe on the following frames.
            this.finished = true;
        }
    }

    /**
     * Fills the bar with BAR_FILL and draws BAR_EDGE rules one pixel above and just below it, each
     * running from x to the screen's right edge.
     */
    private void drawBar(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(BAR_EDGE);
        g.drawLine(x, y - 1, GameBase.screenWidth, y - 1);
        g.drawLine(x, y + height, GameBase.screenWidth, y + height);
        g.setColor(BAR_FILL);
        g.fillRect(x, y, width, height);
    }

    /**
     * Bit 0x10 of keyState sets fireHeld and its absence clears it; digit is ignored and every key
     * is reported as handled by returning true.
     */
    public final boolean handleKey(int keyState, int digit) {
        if ((keyState & 0x10) != 0) {
            this.fireHeld = true;
        } else {
            this.fireHeld = false;
        }
        return true;
    }

    // four characters per cup
    public static final String getCupWelcomeText(int cup, int character) {
        // Key is cup * 4 + character, so keys 0 to 11 cover cups 0 to 2 with characters 0 to 3,
        // and the string id is 330 + key; cup 1 with character 2 gives key 6 and id 336. Other
        // keys return an empty string, which wraps to one empty line.
        switch (cup * 4 + character) {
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

    public static final String getCupWonText(int cup, int character) {
        // Same key as the welcome text, string id 342 + key; key 6 gives id 348.
        switch (cup * 4 + character) {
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

    public static final String getCupLostText(int cup, int character) {
        // Same key again, string id 354 + key; key 6 gives id 360.
        switch (cup * 4 + character) {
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

    // three cups per character
    public static final String getPreMatchText(int character, int cup) {
        // Key is character * 3 + cup; ids step by 4 from 282, so the pre-match, reply, win and
        // loss texts of one key are consecutive ids. Character 1 with cup 2 gives key 5 and id
        // 302.
        switch (character * 3 + cup) {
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

    public static final String getReplyText(int character, int cup) {
        // String id is 283 + 4 * key; key 5 gives id 303.
        switch (character * 3 + cup) {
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

    public static final String getWinText(int character, int cup) {
        // String id is 284 + 4 * key; key 5 gives id 304.
        switch (character * 3 + cup) {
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

    public static final String getLossText(int character, int cup) {
        // String id is 285 + 4 * key; key 5 gives id 305.
        switch (character * 3 + cup) {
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

    /**
     * Starts a page from scratch: typing state, counters and scroll are reset, the portrait is
     * placed off screen on its side, and boxHeight drops to 2 so the bar regrows before typing
     * resumes. wipeOffset is kept, so the wipe does not replay between pages.
     */
    public final void showText(String[] newLines, int textColor, int character, int newSide) {
        this.side = newSide;
        this.speakerCharacter = character;
        this.state = STATE_NORMAL;
        this.blinkCounter = 0;
        this.lines = newLines;
        this.tick = 0;
        this.lineIndex = 0;
        this.charIndex = 0;
        this.scrollOffset = 0;
        // Filled with empty strings so update can append to every entry.
        this.shownLines = new String[newLines.length];
        for (int i = 0; i < this.shownLines.length; i++) {
            this.shownLines[i] = "";
        }
        // portrait starts off screen on its own side
        switch (this.side) {
            case 0:
                // Starts two screen widths off the left edge; drawWipe halves the distance to x =
                // 0 each frame.
                this.xPos = -(GameBase.screenWidth * 2);
                break;
            case 1:
                // Starts past the right edge by the portrait width; drawWipe eases it in to
                // screenWidth minus that width.
                this.xPos = GameBase.screenWidth + VersusScreen.portraitImage.frameWidth(this.speakerCharacter);
                break;
            default:
                break;
        }
        this.boxHeight = 2;
    }

    /**
     * Nothing advances until wipeOffset reaches wipeLimit; then the bar grows 4 pixels per call,
     * clamped at maxBoxHeight, and typing waits until it is full. Example: with maxBoxHeight 36
     * the height runs 2, 6, ..., 34, 36, so typing starts on the tenth call.
     */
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
                        // An empty line appends nothing but still takes one step, so it is passed
                        // after one call.
                        if (tempLine.length > 0) {
                            this.shownLines[this.lineIndex] = new StringBuffer().append(this.shownLines[this.lineIndex]).append(tempLine[this.charIndex]).toString();
                        }
                        this.charIndex += 1;
                        if (this.charIndex > tempLine.length - 1) {
                            this.charIndex = 0;
                            this.lineIndex += 1;
                            // After the third line and each later one, typing waits in
                            // STATE_PRE_SCROLL; when no lines remain, STATE_PRE_EXIT overrides
                            // that.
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

    /**
     * True only once every line of the page has been typed.
     */
    public final boolean isDone() {
        if (this.state == STATE_PRE_EXIT) {
            return true;
        }
        return false;
    }

    /**
     * Draws the wipe and, once it has settled, the dialog. While the wipe grows or, after
     * finished, shrinks, it returns right after drawing the wipe and zeroes
     * CricketGameScreen.idleTicks and Game.idleFrames, so bar, portrait and text appear only with
     * the wipe fully in.
     */
    public final void drawWipe(Graphics g, int x, int y) {
        if (mode >= 6) {
            g.setColor(0);
            // A complete wipe is one fill from y down; otherwise rows are drawn one by one.
            if (this.wipeOffset == GameBase.screenWidth) {
                g.fillRect(0, y, GameBase.screenWidth, GameBase.screenHeight - y);
            } else {
                // alternate rows slide in from opposite sides
                for (int row = y; row < GameBase.screenHeight; row++) {
                    // Even rows grow from the left edge and odd rows from the right, each
                    // wipeOffset pixels long.
                    if ((row & 1) == 0) {
                        g.drawLine(0, row, this.wipeOffset, row);
                    } else {
                        g.drawLine(GameBase.screenWidth - this.wipeOffset, row, GameBase.screenWidth, row);
                    }
                }
            }
            if (this.finished) {
                if (this.wipeOffset >= 0) {
                    // Shrinks by half of frameMillis per frame, 20 pixels at 40 ms; at 0 active is
                    // cleared, and later calls keep clamping to 0 and returning here.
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
                // Grows by the same step until it covers the full screen width.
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
            // Two black bars, one from y and one up from the screen bottom, each wipeOffset tall;
            // they move by a tenth of frameMillis per frame, 4 pixels at 40 ms.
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
            // Cup dialogs put the text just below a portrait whose top is y; others put it at
            // mid-screen.
            textY = y + VersusScreen.portraitImage.frameHeight(this.speakerCharacter);
        } else {
            textY = y + GameBase.screenHeight / 2;
        }
        int barTop = textY;
        // The bar is centred in its maxBoxHeight slot so it grows from the middle; with
        // maxBoxHeight 36 and boxHeight 6 its top is barTop + 15.
        drawBar(g, 15963149, 0, barTop + (this.maxBoxHeight >> 1) - (this.boxHeight >> 1), GameBase.screenWidth, this.boxHeight);
        Font font = GameScreen.bodyFont;
        switch (this.side) {
            case 0:
                // Halves the distance to x = 0 each frame; on a 176-pixel screen -352, -176, -88,
                // -44 and so on.
                this.xPos += Math.abs(this.xPos) >> 1;
                // The portrait stands on the text line, with its label one font height above it.
                this.yPos = textY - VersusScreen.portraitImage.frameHeight(this.speakerCharacter);
                font.drawString(g, "PLAYER1", this.xPos, this.yPos - font.getHeight(), GameBase.clipRegion);
                break;
            case 1:
                // Moves half the remaining distance to the resting x each frame; the shift applies
                // to the whole difference because - binds tighter than >>.
                this.xPos += (GameBase.screenWidth - VersusScreen.portraitImage.frameWidth(this.speakerCharacter)) - this.xPos >> 1;
                this.yPos = textY - VersusScreen.portraitImage.frameHeight(this.speakerCharacter);
                font.drawString(g, "CPU", this.xPos, this.yPos - font.getHeight(), GameBase.clipRegion);
                break;
            default:
                break;
        }
        if (GameApp.state == GameApp.GAME) {
            // In game the portrait frame is picked by side; elsewhere it is picked by character.
            VersusScreen.portraitFrames.drawFrame(g, this.side, this.xPos, this.yPos);
        } else {
            VersusScreen.portraitImage.drawFrame(g, this.speakerCharacter, this.xPos, this.yPos);
        }
        switch (this.state) {
            case STATE_NORMAL:
            case STATE_PRE_SCROLL:
            case STATE_PRE_EXIT: {
                // Clamps scrollOffset to the first of the last three lines, length - 3, or to
                // length - 1 for one or two lines; 5 lines allow offsets 0 to 2.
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
                // The down arrow shows while waiting to scroll and the finish arrow once the page
                // is complete, each blinking and placed at the right edge with its bottom at
                // barTop + boxHeight.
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
        if (GameApp.state == GameApp.GAME) {
            // The menu item sits the edge sprite's height above the screen bottom, while the edge
            // sprite itself is drawn at Game.bottomEdgeY.
            int bottomY = GameBase.screenHeight - GameScreen.edgeSprite.frameHeight(1);
            GameScreen.edgeSprite.drawFrame(g, 1, 0, Game.bottomEdgeY);
            GameApp.menu.drawMenuItem(g, 0, new StringBuffer().append("").append(Localizer.getString(67)).append("").toString(), bottomY, 0, 0);
        }
        // Reached only when drawWipe did not return early, so either idle counter reading -6 ends
        // the dialog only with the wipe settled.
        if (CricketGameScreen.idleTicks == -6 || Game.idleFrames == -6) {
            this.finished = true;
        }
    }
}
