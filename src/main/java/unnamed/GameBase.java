/*
 * Base for game screens that share one full-screen canvas: the first screen constructed creates
 * the canvas and shows it, and setScreen picks which screen gets input and paints. Canvas
 * callbacks queue input under the canvas lock, and processKeyQueue drains the queue on the game
 * thread, passing each event to the current screen's key and pointer handlers, which fold it into
 * the keyState bit mask. renderFrame draws the screen's content, then the pause box, overlay and
 * loading bar, but only once ready is set. Static helpers keep a clip-region stack that is emptied
 * each frame and scale coordinates through 16.16 factors set by setScale.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class GameBase {
    
    /**
     * Screen that gets dispatched input and is painted by the canvas; paint dereferences it, so it
     * must be set before the canvas repaints.
     */
    public static GameBase currentScreen;
    
    /**
     * Region passed to font drawing; pushClip and popClip swap it, and clearClips at the start of
     * each frame restores the region saved first.
     */
    public static Rect clipRegion = new Rect(0, 0, 208, 208);
    public static int screenWidth = 208;
    public static int screenHeight = 208;
    /**
     * Computed once at class initialisation from screenHeight, which gives 184 for the 208-pixel
     * height; setPointer treats presses above this y as possible taps.
     */
    public static int tapAreaBottom = GameBase.screenHeight - 24;
    
    private static int stackCapacity = 5;
    /**
     * pushClip stores each saved region at stackTop, so at most five pushes may be outstanding at
     * once.
     */
    private static Rect[] clipStack = new Rect[stackCapacity];
    private static int stackTop = 0;
    
    // 16.16 fixed-point scale factors
    public static int scaleX = (1 << 16);
    public static int scaleY = (1 << 16);
    
    /**
     * Goes up on each showNotify and down on each hideNotify, through onShow and onHide when a
     * screen is current.
     */
    public static int visibilityCount = 0;
    
    /**
     * Gates renderFrame and the key handlers, so nothing is drawn or recorded until it is set;
     * waitReady blocks on it.
     */
    public boolean ready = false;
    
    /**
     * Incremented once per drawn frame; frames skipped because ready is false are not counted.
     */
    public static int frameCount = 0;
    
    /**
     * Bit mask of held inputs: 1, 2, 4, 8 and 16 come from the up, left, right, down and fire game
     * actions or from digits 2, 4, 6, 8 and 5; 32, 64, 128 and 256 are digits 1, 3, 7 and 9; 0x800
     * marks a pointer press above tapAreaBottom.
     */
    public static int keyState = 0;
    /**
     * Value 0 to 9 of the last digit key pressed, or -1 after any other key and after resetKeys.
     */
    public static int lastDigit = -1;
    
    // Queued input: event 1 = key press, 2 = key release, 3 = pointer press, 4 = pointer release
    private static int[] keyCodes = new int[10];
    /**
     * Runs parallel to keyCodes; together they hold up to ten pending events in arrival order, and
     * a pointer event packs x into the high 16 bits and y into the low 16 bits of its keyCodes
     * entry.
     */
    private static int[] keyEvents = new int[10];
    /**
     * Changed only while the canvas lock is held.
     */
    private static int queueSize = 0;
    /**
     * The one canvas shared by every screen, and also the lock that guards the input queue.
     */
    public static ScreenCanvas canvas = null;
    
    /**
     * Where the last pointer press happened; releasePointer compares against it to detect a tap.
     */
    public static int pointerX;
    public static int pointerY;
    /**
     * While true, queued input goes to the pause box instead of the screen, and renderFrame draws
     * the box over every frame.
     */
    public static boolean pauseShown = false;
    
    /**
     * Saves the current region and makes region the current one; each call should be matched by a
     * popClip.
     */
    public static final void pushClip(Rect region) {
        clipStack[stackTop++] = clipRegion;
        clipRegion = region;
    }
    
    /**
     * Restores the region saved last and clears its slot; it does nothing when no region is saved.
     */
    public static final void popClip() {
        if (stackTop > 0) {
            clipRegion = clipStack[stackTop - 1];
            clipStack[--stackTop] = null;
        }
    }
    
    /**
     * Undoes every push, leaving clipRegion as it was before the first outstanding pushClip.
     */
    public static final void clearClips() {
        while (stackTop > 0) {
            popClip();
        }
    }
    
    /**
     * The count is read under the lock, and the events are then handled without holding it, so the
     * canvas can keep queueing; only the handled events are removed afterwards.
     */
    public static final void processKeyQueue() {
        int count;
        // Entries below this count are not rewritten by the canvas, which only appends at
        // queueSize.
        synchronized (canvas) {
            count = queueSize;
        }
        for (int i = 0; i < count; i++) {
            // While paused every event is used up here, and only a release of the select key
            // closes the pause.
            if (pauseShown) {
                if ((keyEvents[i] == 2) && isSelectKey(keyCodes[i])) {
                    closePause();
                }
            } else {
                switch (keyEvents[i]) {
                    case 1:
                        currentScreen.onKeyPressed(keyCodes[i]);
                        break;
                    case 2:
                        currentScreen.onKeyReleased(keyCodes[i]);
                        break;
                    case 3:
                        // Unpacks what pointerPressed packed: x = 10, y = 20 is stored as 655380,
                        // and 655380 >> 16 = 10 while 655380 & 0xFFFF = 20.
                        currentScreen.setPointer(keyCodes[i] >> 16, keyCodes[i] & 0xFFFF);
                        break;
                    case 4:
                        currentScreen.releasePointer(keyCodes[i] >> 16, keyCodes[i] & 0xFFFF);
                        break;
                    default:
                        break;
                }
            }
        }
        
        // events queued while these were handled are kept for the next frame
        synchronized (canvas) {
            // For example, if five events were handled and two arrived meanwhile, queueSize goes
            // from 7 to 2 and entries 5 and 6 move to 0 and 1.
            queueSize -= count;
            System.arraycopy(keyCodes, count, keyCodes, 0, queueSize);
            System.arraycopy(keyEvents, count, keyEvents, 0, queueSize);
        }
    }
    
    /**
     * keyState and lastDigit are cleared before the switch, so a key held across it does not
     * appear pressed on the new screen.
     */
    public static final void setScreen(GameBase screen) {
        screen.resetKeys();
        
        if (currentScreen != null) {
            currentScreen.resetKeys();
        }
        
        currentScreen = screen;
    }
    
    /**
     * Asks the canvas for an asynchronous repaint and returns at once.
     */
    public final void repaintCanvas() {
        if (canvas != null) {
            canvas.repaint();
        }
    }
    
    /**
     * Repaints and waits until the paint has run, through ScreenCanvas.flush.
     */
    public static final void repaintCurrent() {
        if (canvas != null) {
            canvas.flush();
        }
    }
    
    /**
     * Returns the MIDP game action for a key code, or 0 (no action) when getGameAction throws, as
     * it does for an invalid key code.
     */
    public static final int gameActionOf(int key) {
        try {
            return canvas.getGameAction(key);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Only the first screen creates the shared canvas and displays it; later screens reuse it.
     */
    public GameBase(boolean flag) {
        if (canvas == null) {
            canvas = new ScreenCanvas();
            Application.display.setCurrent(canvas);
        }
    }
    
    public static final class ScreenCanvas extends GameCanvas {
        
        ScreenCanvas() {
            // Passing false keeps key events coming to keyPressed and keyReleased instead of
            // suppressing them in favour of getKeyStates.
            super(false);
            setFullScreenMode(true);
            // The size is fixed at 208 whatever size the full-screen canvas reports.
            screenWidth = 208;
            screenHeight = 208;
        }

        public final void paint(Graphics graphics) {
            currentScreen.renderFrame(graphics);
        }

        /**
         * Synchronized on the canvas, the same lock processKeyQueue takes; the key is dropped when
         * ten events are already pending.
         */
        public final synchronized void keyPressed(int key) {
            if (getQueueSize() < 10) {
                getKeyCodes()[getQueueSize()] = key;
                getKeyEvents()[getQueueSize()] = 1;
                incrementQueue();
            }
        }

        public final synchronized void keyReleased(int key) {
            if (getQueueSize() < 10) {
                getKeyCodes()[getQueueSize()] = key;
                getKeyEvents()[getQueueSize()] = 2;
                incrementQueue();
            }
        }

        public final synchronized void pointerPressed(int x, int y) {
            if (getQueueSize() < 10) {
                // Packs both coordinates into one int with x in the upper half; y must stay within
                // 0 to 65535 to unpack correctly.
                getKeyCodes()[getQueueSize()] = (x << 16) | y;
                getKeyEvents()[getQueueSize()] = 3;
                incrementQueue();
            }
        }

        public final synchronized void pointerReleased(int x, int y) {
            if (getQueueSize() < 10) {
                getKeyCodes()[getQueueSize()] = (x << 16) | y;
                getKeyEvents()[getQueueSize()] = 4;
                incrementQueue();
            }
        }

        /**
         * Goes through onHide, which also pauses sound and clears keys; with no current screen it
         * only adjusts the count.
         */
        public final void hideNotify() {
            if (currentScreen != null) {
                currentScreen.onHide();
            } else {
                GameBase.visibilityCount--;
            }

            super.hideNotify();
        }

        /**
         * Counterpart of hideNotify: it calls the superclass first, then resumes through onShow.
         */
        public final void showNotify() {
            super.showNotify();

            if (currentScreen != null) {
                currentScreen.onShow();
            } else {
                GameBase.visibilityCount++;
            }
        }

        public final void flush() {
            repaint();
            serviceRepaints();
        }
    }
    
    /**
     * Draws the screen's content; renderFrame catches any exception thrown here, so the overlays
     * still get drawn.
     */
    public abstract void render(Graphics graphics);
    
    /**
     * Blocks the calling thread, polling every 50 ms, until ready becomes true; an interrupt does
     * not end the wait.
     */
    public final void waitReady() {
        while (!ready) {
            try {
                Thread.sleep(50);
            } catch (Exception exception) {

            }
        }
    }
    
    /**
     * Stores screen size divided by logical size as 16.16; for a 104-wide logical area on the 208
     * screen, ((208 << 16) << 16) / (104 << 16) = 131072, which is 2.0.
     */
    public static final void setScale(int width, int height) {
        scaleX = (int) ((((long) (screenWidth << 16)) << 16) / (width << 16));
        scaleY = (int) ((((long) (screenHeight << 16)) << 16) / (height << 16));
    }
    
    /**
     * Multiplies x by scaleX in 16.16 and truncates toward zero: with scaleX 131072, x = 10 gives
     * 20; with scaleX 32768 (0.5), x = -3 gives -1.5, returned as -1 rather than -2.
     */
    public static final int toScreenX(int x) {
        int scaledValue;
        
        // When the signs differ, the product is made from the negated scale and then negated back,
        // and a negative result has its magnitude shifted, so rounding goes toward zero.
        if (((scaleX ^ (x << 16)) & 0x80000000) != 0) {
            scaledValue = -(int) ((((long) (-scaleX) * (x << 16)) >> 16));
        } else {
            scaledValue = (int) ((((long) scaleX * (x << 16)) >> 16));
        }
        
        if (scaledValue < 0) {
            return (-(-scaledValue >> 16));
        }
        
        return (scaledValue >> 16);
    }

    /**
     * Same conversion as toScreenX, using scaleY.
     */
    public static final int toScreenY(int y) {
        int scaledValue;
                
        if (((scaleY ^ (y << 16)) & 0x80000000) != 0) {
            scaledValue = -(int) ((((long) (-scaleY) * (y << 16)) >> 16));
        } else {
            scaledValue = (int) ((((long) scaleY * (y << 16)) >> 16));
        }
        
        if (scaledValue < 0) {
            return (-(-scaledValue >> 16));
        }
        
        return (scaledValue >> 16);
    }
    
    /**
     * Called from the canvas paint; it does nothing until ready.
     */
    public final void renderFrame(Graphics graphics) {
        if (!ready) {
            return;
        }
        
        // Drops clip regions the previous frame left pushed.
        clearClips();
        
        try {
            render(graphics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Drawn after the content so the dimming and box cover it; the overlay and loading bar are
        // drawn over both.
        if (pauseShown) {
            drawPause(graphics);
        }

        if (Overlay.isEnabled() && (GameState.overlay != null)) {
            GameState.overlay.drawFrame(graphics, 2, 0, 0);
        }
        
        if (Application.loading) {
            drawLoading(graphics);
            // Records whether the loading bar was drawn in this frame.
            Application.loadingShown = true;
        } else {
            Application.loadingShown = false;
        }
        
        frameCount++;
    }
    
    /**
     * Sets keyState bits from the key's game action and, for digit keys, from a fixed digit
     * mapping, so one key can set two bits; it also clears Application.idle and records the digit.
     */
    public void onKeyPressed(int key) {
        if (!ready) {
            return;
        }
        
        Application.idle = false;
        lastDigit = -1;
        
        // 48 to 57 are the key codes for digits 0 to 9, so key 53 gives lastDigit 5.
        if ((key >= 48) && (key <= 57)) {
            lastDigit = key - 48;
        }
        
        try {
            // Game actions 1, 2, 5, 6 and 8 are MIDP UP, LEFT, RIGHT, DOWN and FIRE.
            switch (gameActionOf(key)) {
                case 1:
                    keyState |= 1;
                    break;
                case 2:
                    keyState |= 2;
                    break;
                case 5:
                    keyState |= 4;
                    break;
                case 6:
                    keyState |= 8;
                    break;
                case 8:
                    keyState |= 16;
                    break;
                default:
                    break;
            }

            // Digits 2, 4, 6, 8 and 5 share the direction and fire bits, so keypad digits and game
            // actions drive the same controls.
            switch (key) {
                case 49:
                    keyState |= 32;
                    return;
                case 50:
                    keyState |= 1;
                    return;
                case 51:
                    keyState |= 64;
                    return;
                case 52:
                    keyState |= 2;
                    return;
                case 53:
                    keyState |= 16;
                    return;
                case 54:
                    keyState |= 4;
                    return;
                case 55:
                    keyState |= 128;
                    return;
                case 56:
                    keyState |= 8;
                    return;
                case 57:
                    keyState |= 256;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }
    
    /**
     * Clears the bits onKeyPressed set for the same key; each negative mask is the complement of
     * one bit, for example -2 is ~1 and -33 is ~32.
     */
    public void onKeyReleased(int key) {
        if (!ready) {
            return;
        }

        // -513 is ~0x200 and -1025 is ~0x400, so these releases clear those two bits.
        if (key == -6) {
            keyState &= -513;
        }

        if ((key == -7) || (key == -11)) {
            keyState &= -1025;
        }

        try {
            switch (gameActionOf(key)) {
                case 1:
                    keyState &= -2;
                    break;
                case 2:
                    keyState &= -3;
                    break;
                case 5:
                    keyState &= -5;
                    break;
                case 6:
                    keyState &= -9;
                    break;
                case 8:
                    keyState &= -17;
                    break;
                default:
                    break;
            }

            switch (key) {
                case 49:
                    keyState &= -33;
                    return;
                case 50:
                    keyState &= -2;
                    return;
                case 51:
                    keyState &= -65;
                    return;
                case 52:
                    keyState &= -3;
                    return;
                case 53:
                    keyState &= -17;
                    return;
                case 54:
                    keyState &= -5;
                    return;
                case 55:
                    keyState &= -129;
                    return;
                case 56:
                    keyState &= -9;
                    return;
                case 57:
                    keyState &= -257;
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            return;
        }
    }
    
    /**
     * Records where a press began and, when it is above tapAreaBottom, sets bit 0x800 so
     * releasePointer can recognise a tap.
     */
    public final void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
        
        if (y < tapAreaBottom) {
            keyState |= 0x800;
        }
    }

    /**
     * For example, a press at (50, 60) released at (52, 61) moved 2 and 1, both under 3, so it
     * counts as a tap if it began above tapAreaBottom; bit 0x800 is cleared in every case.
     */
    public final void releasePointer(int x, int y) {
        // A short tap inside the play area acts as the select key
        if ((pointerX - x < 0 ? -(pointerX - x) : pointerX - x) < 3 && (pointerY - y < 0 ? -(pointerY - y) : pointerY - y) < 3 && (keyState & 0x800) != 0) {
            // Key 53 is digit 5, which sets the fire bit 16 in onKeyPressed.
            onKeyPressed(53);
        }
        
        keyState &= ~0x800;
    }
    
    /**
     * Pauses music and clears held keys so nothing stays pressed after the return.
     */
    public final void onHide() {
        visibilityCount--;
        SoundManager.pause();
        resetKeys();
    }
    
    /**
     * Music restarts only if pause stopped it, because SoundManager.resume checks its paused flag.
     */
    public final void onShow() {
        visibilityCount++;
        SoundManager.resume();
        resetKeys();
    }
    
    public final void resetKeys() {
        keyState = 0;
        lastDigit = -1;
    }
    
    /**
     * Only sets the flag; the next renderFrame draws the box and processKeyQueue routes input to
     * it.
     */
    public static final void showPause() {
        pauseShown = true;
    }

    /**
     * Reached from processKeyQueue on a select-key release while paused; it also tells the
     * application to resume.
     */
    public static final void closePause() {
        pauseShown = false;
        Application.instance.onResume();
    }

    /**
     * Only key 53, digit 5, counts as select.
     */
    public static final boolean isSelectKey(int key) {
        if (key == 53) {
            return true;
        }
        return false;
    }

    /**
     * Dims the frame with black lines on every other row, then draws a centred box with localized
     * strings 1 and 2 on two lines.
     */
    public final void drawPause(Graphics graphics) {
        if (AtlasSheet.clipDirty) {
            // Resets the clip to an area covering the whole screen when AtlasSheet marks it as
            // changed, so an earlier clip does not cut the box.
            graphics.setClip(0, 0, screenWidth * 2, screenHeight * 2);
            AtlasSheet.clipDirty = false;
        }
        
        graphics.setColor(0x000000);
        
        for (int y = 0; y < screenHeight; y += 2) {
            graphics.drawLine(0, y, screenWidth, y);
        }
        
        if (GameScreen.bodyFont != null) {
            short titleWidth = GameScreen.bodyFont.stringWidth(new StringBuffer().append("").append(Localizer.getString(1)).append("").toString());
            short hintWidth = GameScreen.bodyFont.stringWidth(new StringBuffer().append("").append(Localizer.getString(2)).append("").toString());
            // The box is 16 pixels wider than the longer string; for strings 60 and 80 pixels wide
            // it is 96 wide, at x = (208 - 96) / 2 = 56.
            int boxWidth = (titleWidth > hintWidth ? titleWidth : hintWidth) + 16;
            int boxHeight = GameScreen.bodyFont.getHeight() * 2;
            int boxX = (screenWidth - boxWidth) / 2;
            // The title sits one line above the centre and the hint at the centre, so the two
            // lines straddle it.
            int boxY = screenHeight / 2 - GameScreen.bodyFont.getHeight();
            
            graphics.setColor(0xC67000);
            graphics.fillRect(boxX, boxY - 4, boxWidth, boxHeight + 8);
            graphics.setColor(0xFF0000);
            graphics.drawRect(boxX, boxY - 4, boxWidth, boxHeight + 8);
            graphics.drawRect(boxX - 1, boxY - 5, boxWidth + 2, boxHeight + 10);
            GameScreen.bodyFont.drawString(graphics, new StringBuffer().append("").append(Localizer.getString(1)).append("").toString(), (screenWidth - titleWidth) / 2, boxY, clipRegion);
            GameScreen.bodyFont.drawString(graphics, new StringBuffer().append("").append(Localizer.getString(2)).append("").toString(), (screenWidth - hintWidth) / 2, screenHeight / 2, clipRegion);
        }
    }

    /**
     * Draws a white strip along the bottom with a 2-pixel black top edge and centred text.
     */
    public final void drawLoading(Graphics graphics) {
        if (AtlasSheet.clipDirty) {
            graphics.setClip(0, 0, screenWidth * 2, screenHeight * 2);
            AtlasSheet.clipDirty = false;
        }
        
        if (GameScreen.bodyFont != null) {
            short loadingWidth = GameScreen.bodyFont.stringWidth("LOADING...");
            // The strip is one font line plus 2 high and is filled 4 pixels beyond that on each
            // side; the text is centred within barHeight.
            int barHeight = GameScreen.bodyFont.getHeight() + 2;
            int boxY = screenHeight - barHeight;
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, boxY - 4, screenWidth, barHeight + 8);
            graphics.setColor(0x000000);
            graphics.fillRect(0, boxY - 4, screenWidth, 2);
            GameScreen.bodyFont.drawString(graphics, "LOADING...", (screenWidth - loadingWidth) / 2, boxY + (barHeight - GameScreen.bodyFont.getHeight()) / 2, clipRegion);
        }
    }
    
    /**
     * Used by ScreenCanvas; read and increment together only while holding the canvas lock, as its
     * synchronized methods do.
     */
    public static final int getQueueSize() {
        return queueSize;
    }
    
    public static final int[] getKeyCodes() {
        return keyCodes;
    }
    
    public static final int[] getKeyEvents() {
        return keyEvents;
    }
    
    public static final int incrementQueue() {
        return ++queueSize;
    }
    
}
