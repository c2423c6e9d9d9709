/*
 * Base for a screen manager that keeps a stack of Actor screens, paints the top one and routes
 * keys to it. Screen changes pass through the static state number. openScreen records a pending
 * screen and moves state 1 to 2, and requestBack sets 3. Command 1 sent to handleCommand, often
 * from a delayed command timer, then pushes or pops and returns to 0. Each tick counts down those
 * timers and steps MoveTween effects. Subclasses supply createNextScreen, onScreenChanged and
 * handleEvent, and showDialog reuses one shared dialog box whose confirm and cancel keys send
 * stored commands.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen extends GameBase implements Handler
{
        /**
         * Set by the constructor, so it refers to the most recently constructed manager; static
         * timers route commands through it.
         */
        public static GameScreen	instance;

        /**
         * Screens in push order; the last element is the one popScreen reveals, and
         * pushPendingScreen appends without removing the screen below.
         */
        public Vector           stack;
        public static Actor     activeScreen;
        /**
         * Screen waiting to be pushed; openScreen, showDialog, replaceScreen and switchScreen set
         * it, and pushPendingScreen reads it.
         */
        public static Actor     pendingScreen;
        /**
         * Set by switchScreen; nothing in this class clears it.
         */
        public static boolean   switching = false;

        public Image            background = null;
        public int              backgroundColor = 0xffffffff;
        /**
         * Bit 1 enables the back keys and bit 2 the -6 key in onKeyPressed; any of the low three
         * bits makes it rebuild keyState. pushPendingScreen resets it to 0.
         */
        public int              inputFlags = 0;
        /**
         * Read by MenuItems.setupAboutBox to shorten the about box.
         */
        public int              bottomMargin = 16;

        /**
         * One shared dialog box: showDialog clears and refills it, and onKeyPressed recognizes it
         * by identity.
         */
        public static LayoutBox         dialog = new LayoutBox();
        /**
         * Commands sent when the dialog is confirmed or cancelled; a cancelCommand of -1 disables
         * cancelling.
         */
        public static int               confirmCommand = 1;
        public static int               cancelCommand = 2;

        // -------------------------- SHARED STATIC RESOURCES -----------------------------
        public static Font              headerFont;
        public static Font              bodyFont;

        // Shared menu display resources
        public static AtlasSheet edgeSprite;		// Menu edge piece
        public static AtlasSheet iconSprite;		// Icons

        // STATES
        public static int		state = 0;

        private static Vector		effects = new Vector();	// Active scrolling effects
        private static Vector		commandTimers = new Vector();	// Delayed commands

        /**
         * Reused by drawMenuItem as the rectangle passed with each text draw.
         */
        private static Rect scratchRect = new Rect (0, 0, 0, 0);

// Interfaces
        abstract public void createNextScreen();

        /**
         * Called with the new top screen before its onEnter, both on push and when a pop reveals a
         * screen.
         */
        abstract public void onScreenChanged (Actor screen);

        /**
         * Called by ClipView.choose for a selectable item, before any nextScreen is opened.
         */
        abstract public void handleEvent (Actor screen, ClipView item);


// Methods
        public GameScreen()
        {
                super (false);
                instance = this;
                stack = new Vector();
        }


        public final void setBackground (String file)
        {
                background = ImageAtlas.loadImage (file);

                // ready is set even when the image failed to load; only the repaint depends on
                // success.
                ready = true;

                if (background != null)
                {
                        repaintCanvas();
                }
        }

        public final void replaceScreen (Actor screen)
        {

                // Clearing the stack drops history, so popping the new screen leaves nothing
                // beneath and falls back to createNextScreen.
                stack.setSize (0);
                clearEffects();
                // Effects and timers for commands 0 and 1 belong to the old screen; timers with
                // higher commands survive.
                pruneCommandTimers();
                pendingScreen = screen;
                // prepare runs before the push, so onScreenChanged and onEnter see a prepared
                // screen.
                screen.prepare();
                pushPendingScreen();
                setState (0);

        }

        public final boolean requestBack()
        {
                // Only marks state 3; the pop happens when command 1 next reaches handleCommand.
                // Always returns true.
                setState (3);
                return true;
        }

        public final boolean popScreen()
        {
                // Clearing keyState keeps a held key from acting on the revealed screen.
                GameBase.keyState = 0;
                if (activeScreen != null)
                {

                        activeScreen.onExit();
                        activeScreen.owner = null;

                        stack.removeElement (activeScreen);
                        if (stack.size() > 0)
                        {
                                // The new top gets onScreenChanged then onEnter, the same order as
                                // pushPendingScreen.
                                activeScreen = (Actor) stack.elementAt (stack.size() - 1);
                                onScreenChanged (activeScreen);
                                activeScreen.onEnter();
                        }
                        else
                        {
                                activeScreen = null;
                        }
                }

                // With no screen left, the subclass is asked to supply one; false means
                // createNextScreen left activeScreen null.
                if (activeScreen == null) createNextScreen();
                if (activeScreen != null)
                {
                        return true;
                }
                return false;
        }


        public final void openScreen (Actor newScreen)
        {
                pendingScreen = newScreen;
                // Outside state 1 only pendingScreen is recorded; in state 1 the move to 2 makes
                // the next command 1 push it.
                if (state == 1) setState (2);
        }


        public final void pushPendingScreen()
        {
                // The old screen's onExit runs first, but it stays on the stack beneath the new
                // one.
                if (GameScreen.activeScreen != null)
                {
                        GameScreen.activeScreen.onExit();
                }


                GameScreen.activeScreen = pendingScreen;
                // The owner link lets items call back into this manager through ClipView.choose.
                GameScreen.activeScreen.owner = this;

                // inputFlags is reset before onScreenChanged and onEnter, so the new screen can
                // set its own flags there.
                inputFlags = 0;
                onScreenChanged (pendingScreen);
                GameBase.keyState = 0;

                GameScreen.activeScreen.onEnter();

                // Pushed last, so during onEnter the stack does not yet contain the new screen.
                stack.addElement (pendingScreen);
        }


        public final void switchScreen (Actor pendingScreen)
        {
                switching = true;
                // Outside the GameApp MENU state the screen is handed to GameApp.showScreen;
                // otherwise it is pushed at once, bypassing the state machine.
                if (GameApp.state != GameApp.MENU)
                {
                        GameApp.showScreen (pendingScreen);
                }
                else
                {
                        GameScreen.pendingScreen = pendingScreen;
                        pushPendingScreen();
                }
        }

        public final void showDialog (String strText, int iConfirm, int iCancel, boolean bSlide)
        {
                confirmCommand = iConfirm;
                cancelCommand = iCancel;
                // The shared box is cleared first, so text from an earlier dialog never remains.
                dialog.clearItems();
                dialog.alignFlags = 3;
                dialog.bounds.height = (short) screenHeight;
                dialog.addText (bodyFont, strText);
                // With bSlide the dialog is pushed immediately; otherwise it goes through
                // openScreen and waits for state 1 and a later command 1.
                if (bSlide)
                {
                        pendingScreen = dialog;
                        pushPendingScreen();
                }
                else
                {
                        openScreen (dialog);
                }
        }


        /**
         * Only command 1 is handled here: state 0 becomes 1, state 2 pushes the pending screen and
         * state 3 pops, both then returning to 0. State 1 and other commands do nothing. Not
         * final, so a subclass can handle its own commands.
         */
        public void handleCommand (int commandId)
        {

                // Common menu navigation
                switch (commandId)
                {
                        case 1:

                                switch (state)
                                {
                                        case 0:
                                                setState (1);
                                                return;

                                        // Pushes the next screen
                                        case 2:
                                                instance.pushPendingScreen();
                                                setState (0);
                                                return;

                                        // Pops screen
                                        case 3:
                                                instance.popScreen();
                                                setState (0);
                                                return;

                                        default:
                                                return;
                                }

                        default:
                                break;

                }

        }


        // Draws a 'standard' menu item at row 'y'; on the left edge if 'alignFlags' is 0, else on the right edge.
        // 'offset' scrolls the text by a 16.16 fraction of its width.
        public final void drawMenuItem (Graphics g, int alignFlags, String item, int y, int offset, int icon)
        {

                // The text is centred vertically in the edge frame: edge height 32 and font height
                // 12 give textY = y + 10.
                int                     textY = y + (edgeSprite.frameHeight (0) - bodyFont.getHeight()) / 2;
                int                     iconY = y + (edgeSprite.frameHeight (0) - iconSprite.frameHeight (icon)) / 2;
                short                   width = edgeSprite.frameWidth (0);

                scratchRect.width   = bodyFont.stringWidth (item);
                scratchRect.height  = bodyFont.getHeight();
                scratchRect.y    = (short) textY;

                if (alignFlags == 0)
                {
                        edgeSprite.drawFrame (g, 0, 0, y);		// Draw left edge
                        // offset is 16.16 fixed point: text width 60 and offset 0x8000 scroll by
                        // 60 * 32768 >> 16 = 30 pixels. Negative products are negated around the
                        // shift so the result rounds toward zero; -30000 >> 16 alone would give -1
                        // instead of 0.
                        int             xscroll = ((scratchRect.width * offset) < 0 ? -((-(scratchRect.width * offset)) >>16) : (scratchRect.width * offset) >>16);
                        // The rectangle passed to drawString starts right after the edge piece and
                        // is as wide as the text.
                        scratchRect.x = width;
                        bodyFont.drawString (g, item, width - xscroll, textY, scratchRect);
                        short           iconWidth = iconSprite.frameWidth (icon);
                        // The icon is centred horizontally within the edge piece.
                        iconSprite.drawFrame (g, icon, (width - iconWidth) / 2, iconY);
                }
                else
                {
                        edgeSprite.drawFrame (g, 0, GameBase.screenWidth - width, y);
                        // On the right the text ends where the edge piece begins, and a positive
                        // offset moves it right instead of left.
                        scratchRect.x = (short) (GameBase.screenWidth - scratchRect.width - width);
                        int             xscroll = ((scratchRect.width * offset) < 0 ? -((-(scratchRect.width * offset)) >>16) : (scratchRect.width * offset) >>16);
                        bodyFont.drawString (g, item, (GameBase.screenWidth - scratchRect.width - width + xscroll), textY, scratchRect);
                        short           iconWidth = iconSprite.frameWidth (icon);
                        iconSprite.drawFrame (g, icon, GameBase.screenWidth - width + (width - iconWidth) / 2 , iconY);
                }

        }

        /**
         * Override this for custom painting.
         */
        public void render(Graphics g)
        {

                if ((activeScreen == null))
                {
                        // Without an active screen, the canvas is filled with backgroundColor and
                        // the background image is centred on it; an active screen paints
                        // everything itself.
                        g.setColor (backgroundColor);
                        g.fillRect (0, 0, screenWidth, screenHeight);
                }

                if (activeScreen != null)
                {
                        activeScreen.paint (g);
                }
                else
                {
                        if (background != null)
                        {
                                g.drawImage (background, ((screenWidth - background.getWidth()) / 2), ((screenHeight - background.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                        }
                }
        }


        public void tick()
        {

                // Timers run before effects each tick, so a command fired here can clear effects
                // before they step.
                updateCommandTimers();
                stepEffects();


        }

        public static final void slideDialog (View view, int dir, int delay, int duration)
        {
                int dx = 0;
                int dy = 0;
                // The low three bits pick the side: 0 left, 1 right, 2 up, 3 down; values 4 to 7
                // give no movement. The 16-pixel margin takes the view fully off screen: x 20
                // width 100 with dir 0 gives dx = -136.
                switch (dir & 7)
                {
                        case 0:
                                dx = -(view.bounds.x + view.bounds.width + 16);

                                break;
                        case 1:
                                dx = (GameBase.screenWidth - view.bounds.x) + 16;

                                break;
                        case 2:
                                dy = -(view.bounds.y + view.bounds.height + 16);

                                break;
                        case 3:
                                dy = (GameBase.screenHeight - view.bounds.y) + 16;
                                break;
                        default:
                                break;
                }
                // Bit 16 reverses the slide: the view first jumps off screen, x 20 becoming -116,
                // and the tween moves it back by +136 to where it was.
                if ((dir & 16) != 0)
                {
                        view.bounds.x += dx;
                        view.bounds.y += dy;
                        dx = -dx;
                        dy = -dy;
                }
                addEffect (new MoveTween (delay, duration, view, 0, dx, dy));
        }

        public void setState (int state)
        {
                // Leaving state 0 for 2 or 3 discards effects and timers for commands 0 and 1. The
                // parameter shadows the static field, hence the qualified name.
                if (GameScreen.state == 0 && (state == 2 || state == 3)) {
                        clearEffects();
                        pruneCommandTimers();
                }
                GameScreen.state = state;
        }


// static methods

        /**
         * Updates the list of command timers -- decrements their timers and if they reach 0, call the
         * handler with their value, then removes them.
         */
        public static final void updateCommandTimers()
        {
                int[]                   timer;

                // Each timer is {command, remaining ms} and loses Application.frameMillis per
                // call. i-- after a removal keeps the next timer from being skipped, and timers
                // added by handleCommand during the loop are counted down in the same pass.
                for (int i = 0; i < GameScreen.commandTimers.size(); i++)
                {
                        timer = (int[]) GameScreen.commandTimers.elementAt (i);
                        timer[1] -= Application.frameMillis;
                        if (timer[1] <= 0)
                        {
                                instance.handleCommand (timer[0]);
                                GameScreen.commandTimers.removeElementAt (i--);
                        }
                }
        }

        /**
         * Adds a new command timer to the list of timers. When the timer expires, instance.handleCommand()
         * is called with the given command and the timer is removed.
         */
        public static final void addCommandTimer (int command, int delay)
        {
                // A delay of 0 or less fires on the next updateCommandTimers call.
                int[]                   timer = {command, delay};
                GameScreen.commandTimers.addElement (timer);
        }

        /**
         * Removes all command timers with a command less than 2.
         */
        public static final void pruneCommandTimers()
        {
                int[]                   timer;
                for (int i = 0; i < GameScreen.commandTimers.size(); i++)
                {
                        timer = (int[]) GameScreen.commandTimers.elementAt (i);
                        // Commands 0 and 1, and negative ones, are dropped; timers with command 2
                        // or more survive.
                        if (timer[0] < 2)
                        {
                                GameScreen.commandTimers.removeElementAt (i--);
                        }
                }
        }

        /**
         * Adds a given move tween to the global list of active tweens.
         */
        public static final void addEffect (MoveTween e)
        {
                 GameScreen.effects.addElement (e);
        }

        /**
         * Removes all current effects.
         */
        public static final void clearEffects()
        {
                GameScreen.effects.removeAllElements();

        }

        /**
         * Removes a specific effect, if it is present in the global effects list.
         */
        public static final void removeEffect (MoveTween e)
        {
                GameScreen.effects.removeElement (e);
        }

        /**
         * Steps all active effects.
         */
        public static final void stepEffects()
        {
                MoveTween             e;

                // effects.size() is re-read each pass, so an effect added during a step is stepped
                // in the same pass.
                for (int i = 0; i < effects.size(); i++)
                {
                        e = (MoveTween) GameScreen.effects.elementAt (i);
                        e.step();
                }
        }


        /**
         * Potentially handles the event, then passes it on to GameBase.onKeyPressed()
         */
        public void onKeyPressed(int keyCode)
        {

                // While the pause screen is shown, only GameBase's handling runs and the active
                // screen gets no key.
                if (!pauseShown)
                {
                        // In state 1 outside the dialog, inputFlags bit 1 turns keys -7 and -11
                        // into a back request, and bit 2 sends key -6 straight to the screen as
                        // keyState 0x200. Both paths return without calling GameBase.
                        if ((activeScreen != dialog) && (state == 1)) {
                                if ((inputFlags & 1) != 0) {
                                        if ((keyCode == -7) || (keyCode == -11))
                                        {
                                                requestBack ();
                                                return;
                                        }
                                }
                                if ((inputFlags & 2) != 0) {
                                        if (keyCode == -6)
                                        {
                                                if (activeScreen != null)
                                                {
                                                        keyState = 0x200;
                                                        activeScreen.handleKey (GameBase.keyState, 0);
                                                }
                                                return;
                                        }
                                }
                        }

                        int             action = -9999;
                        try
                        {
                                // gameActionOf can throw for a code without a game action; action
                                // then stays -9999 and matches nothing below.
                                action = gameActionOf(keyCode);
                        } catch (Exception e) {}

                        // With any of the low three inputFlags bits set, keyState is rebuilt: -6
                        // gives 0x200, -7 or -11 gives 0x400, and 53 or game action 8 gives 0x10.
                        if ((inputFlags & 7) != 0)
                        {
                                keyState = 0;
                                // Map the soft keys and fire onto command bits
                                if (keyCode == -6) {
                                        keyState |= 0x200;
                                }
                                else if ((keyCode != -7) && (keyCode != -11)) {
                                        if ((keyCode == 53) || (action == 8)) {
                                                keyState |= 0x10;
                                        }
                                }
                                else {
                                        keyState |= 0x400;
                                }
                        }

                        if (activeScreen == dialog)
                        {
                                // 0x210 covers both the 0x200 and 0x10 bits, so either one
                                // confirms. The dialog is popped before the command runs, so the
                                // command sees the screen beneath it.
                                if ((keyState & 0x210) != 0)
                                {
                                        popScreen();
                                        handleCommand (confirmCommand);
                                        return;
                                }
                                if (((keyState & 0x400) != 0) && (cancelCommand != -1))
                                {
                                        popScreen();
                                        handleCommand (cancelCommand);
                                        return;
                                }
                        }
                }

                // GameBase handling runs last; the active screen then gets keyState and lastDigit
                // as they stand after it.
                super.onKeyPressed(keyCode);

                if (activeScreen != null && pauseShown == false)
                        activeScreen.handleKey (GameBase.keyState, lastDigit);

        }

}
