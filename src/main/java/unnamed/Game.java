// The menu: the one GameScreen of the program (GameApp.menu). It shows the logo, loads the menu art and fonts, and leads from the main menu through quick match, tournament, practice, high scores and options.
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Game extends GameScreen
{

// -------------------------- MENU ART -------------------------------------------------------------------------------------------

        public static ImageAtlas        imageAtlas;             // The menu atlas (/menu.is.anim)
        public static AtlasSheet        leftArrow;              // Blinking arrows beside a choice: 2 frames each
        public static AtlasSheet        rightArrow;
        public static AtlasSheet        barSheet;               // Bars behind the rows of the menu screens: frame 0 the title bar, frame 1 a row bar
        public static int               bottomEdgeY;        // Top of the bottom edge bar (frame 1 of edgeSprite)
        public static int               offsetY;                // Top of a screen's content, below its title bar

        private static final int        menuColor = 0x1d2806;   // Backdrop of the menu screens
        private static final int        headerColor = 0xffff00;
        private static final int        bodyColor = 0xffffff;

// -------------------------- MENU STATE -----------------------------------------------------------------------------------------

        public static int               musicTrack = 0;         // The menu's music: index into GameApp.musicFiles
        public static int               alertType = 0;          // Non-zero while a full screen alert waits for a key
        public static int               idleFrames = 0;         // Frames the story has waited (DialogScreen resets it)

        // Match set-up
        public static int               mode = 0;               // 0 quick match, 1 tournament
        public static int               phase = 0;              // Venue choice of a network match: 0 none, 1 this phone chooses, 2 the other phone does
        public static int               worldIndex = 0;         // Tournament: the world (a row of WorldMapScreen.slotOrder) being played
        public static int               storyCup = 0;        // The cup whose story texts the story screen tells
        public static int               titleIndex = 0;         // Tournament: the title of the match (getTitle)
        public static boolean           afterMatch = false;       // Tournament: the world map follows a match, so the world is not left and after a won match the next slot is chosen

        // Unlock state (kept in the "options" record): reaching a tournament match unlocks its opponent and venue
        public static int[]             unlocked = {3};         // [0]: the last opponent (VersusScreen.selected) a quick match may choose: the first world's
        public static int[]             slotLimits = {0, 0};    // [0]: the world a tournament starts from, [1]: the last venue a quick match may choose
        public static int[]             slotValues = new int[2];// The venue choice sent to the other phone: [0] the cursor, [1] 1 once chosen

        // Screens
        public static MenuItems         menuItems = new MenuItems();
        public static MenuList          mainMenu = new MenuList();
        public static MenuList          optionsMenu = new MenuList();
        public static MenuList          languageMenu = new MenuList();
        public static Dialog            scoresDialog = new Dialog();
        public static WorldMapScreen    worldScreen;
        public static VersusScreen      battleScreen;
        public static ScoreScreen       scoreScreen;
        public static DialogScreen      storyScreen;
        private static Actor            storyNext;              // Shown when the story ends; null: the match starts
        private static int              storyAfter = -1;        // The story mode told next in the same screen (-1: none)

        // Menu items
        public static ClipView          titleItem = new ClipView (false);
        public static ClipView          quickItem;
        public static ClipView          tournamentItem;
        public static ClipView          practiceItem = new ClipView (true);
        public static ClipView          scoresItem;
        public static ClipView          optionsEntry;
        public static ClipView          continueItem = new ClipView (true);    // Resumes the saved match
        public static ClipView          exitItem = new ClipView (true);
        public static ClipView          optionsTitle = new ClipView (false);
        public static ClipView          languageItem;
        public static ClipView          soundItem = new ClipView (true);
        public static ClipView          languageTitle = new ClipView (false);
        public static ClipView[]        languageItems;


// -------------------------- METHODS --------------------------------------------------------------------------------------------

        public Game()
        {
                super();
                GameState.app = this;
        }

        // Loads the menu art and the fonts, builds the screens and the menus
        public final void init()
        {
                imageAtlas = new ImageAtlas ("/menu.is.anim", true, true, false);

                // Fonts: the system's (the menu atlas has no font sheet)
                headerFont = new Font (javax.microedition.lcdui.Font.getFont (javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM), headerColor);
                bodyFont = new Font (javax.microedition.lcdui.Font.getFont (javax.microedition.lcdui.Font.FACE_PROPORTIONAL, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL), bodyColor);

                // Sprites
                edgeSprite = imageAtlas.getSheet ("edge");
                iconSprite = imageAtlas.getSheet ("icons");
                leftArrow = imageAtlas.getSheet ("arrowl");
                rightArrow = imageAtlas.getSheet ("arrowr");
                barSheet = imageAtlas.getSheet ("bar");
                GameState.headerSprite = imageAtlas.getSheet ("header");
                GameState.leftKeyHint = imageAtlas.getSheet ("keyleft");
                GameState.rightKeyHint = imageAtlas.getSheet ("keyright");

                bottomMargin = edgeSprite.frameHeight (1);
                bottomEdgeY = GameBase.screenHeight - bottomMargin;
                // Content starts 4 pixels below the title bar, frame 0 of barSheet.
                offsetY = barSheet.frameHeight (0) + 4;

                // Screens
                worldScreen = new WorldMapScreen();
                battleScreen = new VersusScreen();
                scoreScreen = new ScoreScreen();
                storyScreen = new DialogScreen();
                storyScreen.loadArrows();

                // Set after the screens exist; these links point GameState at the menu's screens.
                GameState.nextScreen = scoreScreen;
                GameState.menuScreen = worldScreen;
                GameState.exitScreen = mainMenu;
                GameState.closeScreen = mainMenu;

                buildMenus();
        }

        // Builds the main menu, the options and the language list, and the MenuItems menus
        public final void buildMenus()
        {
                // These items wrap worldScreen and the dialogs, so init must have built the
                // screens before buildMenus runs.
                quickItem = new ClipView (worldScreen);
                tournamentItem = new ClipView (worldScreen);
                scoresItem = new ClipView (scoresDialog);
                optionsEntry = new ClipView (optionsMenu);
                languageItem = new ClipView (languageMenu);

                // The order of add is the order shown; the title item comes first. Call buildMenus
                // once, since each call adds the items to the same menus again.
                mainMenu.add (titleItem);
                mainMenu.add (continueItem);
                mainMenu.add (quickItem);
                mainMenu.add (tournamentItem);
                mainMenu.add (practiceItem);
                mainMenu.add (scoresItem);
                mainMenu.add (optionsEntry);
                mainMenu.add (MenuItems.extrasItem);
                mainMenu.add (exitItem);

                optionsMenu.add (optionsTitle);
                optionsMenu.add (languageItem);
                optionsMenu.add (soundItem);

                languageMenu.add (languageTitle);
                // One item per locale. Their labels come from localeLabels as they stand, without
                // a string id.
                languageItems = new ClipView[Localizer.localeCount];
                for (int i = 0; i < languageItems.length; i++)
                {
                        languageItems[i] = new ClipView (true);
                        languageMenu.add (languageItems[i]);
                }

                // The MenuItems menus must exist before setItemTexts, which sets their texts and
                // refreshes extrasMenu.
                menuItems.buildMenu();
                menuItems.setupAboutBox();
                scoresDialog.bounds.height = (short) (GameBase.screenHeight - bottomMargin);

                setItemTexts();
        }

        // Sets the texts of all menu items in the current language
        public final void setItemTexts()
        {
                // New labels are made on every call, so a language change reaches every item.
                // refreshLabels follows once all are replaced.
                titleItem.wrapped = new Label (headerFont, "" + Localizer.getString (14) + "");
                continueItem.wrapped = new Label (bodyFont, "" + Localizer.getString (10) + "");
                quickItem.wrapped = new Label (bodyFont, "" + Localizer.getString (113) + "");
                tournamentItem.wrapped = new Label (bodyFont, "" + Localizer.getString (3) + "");
                practiceItem.wrapped = new Label (bodyFont, "" + Localizer.getString (4) + "");
                scoresItem.wrapped = new Label (bodyFont, "" + Localizer.getString (5) + "");
                optionsEntry.wrapped = new Label (bodyFont, "" + Localizer.getString (6) + "");
                exitItem.wrapped = new Label (bodyFont, "" + Localizer.getString (11) + "");

                optionsTitle.wrapped = new Label (headerFont, "" + Localizer.getString (6) + "");
                languageItem.wrapped = new Label (bodyFont, "" + Localizer.getString (7) + "");
                // String 8 or 9, depending on whether sound is on.
                soundItem.wrapped = new Label (bodyFont, "" + Localizer.getString (SoundManager.enabled ? 8 : 9) + "");

                languageTitle.wrapped = new Label (headerFont, "" + Localizer.getString (7) + "");
                for (int i = 0; i < languageItems.length; i++)
                {
                        languageItems[i].wrapped = new Label (bodyFont, Localizer.localeLabels[i]);
                }

                menuItems.setItemTexts();

                mainMenu.refreshLabels();
                optionsMenu.refreshLabels();
                languageMenu.refreshLabels();
                MenuItems.extrasMenu.refreshLabels();
        }

        // Called after init while the logo shows: waits the logo's time; the main menu follows once all is loaded (updateStart)
        public final void start()
        {
                GameApp.waitMinimumTime();
                // After an error in initialization the backdrop colour is left as it was.
                if (GameApp.initError == 0)
                {
                        backgroundColor = menuColor;
                }
                background = null;
        }

        // The program leaves the menu for the match: the shown screen is left and the menu's timers and music stop
        public final void stop()
        {
                // The shown screen is left through onExit before the stack is emptied. When the
                // stack is empty, createNextScreen puts the main menu back.
                clearEffects();
                pruneCommandTimers();
                if (activeScreen != null)
                {
                        activeScreen.onExit();
                }
                activeScreen = null;
                stack.setSize (0);
                // With musicTrack 0, resume plays track 0 unless it is changed in between.
                musicTrack = 0;
                SoundManager.stopMusic (0);
        }

        // The program is back in the menu: its art is loaded again and its music, which setState prepared, plays
        public final void resume()
        {
                // The menu art is loaded again before the music starts.
                imageAtlas.loadAll();
                SoundManager.playTrack (0, musicTrack, true, 0);
        }

        // Shows the main menu
        public final void showTitle()
        {
                replaceScreen (mainMenu);
        }

        // Shows a screen of the menu in place of all others (the program comes back from the match)
        public final void show (Actor screen)
        {
                replaceScreen (screen);
        }


        // Each frame in the start state: the main menu, once the program is initialized and its records loaded
        public final void updateStart()
        {
                if (GameApp.initialized)
                {
                        GameApp.showMenu();
                }
        }

        // Each frame in the menu: a story that has ended leads on
        public final void updateMenu()
        {
                if ((activeScreen == storyScreen) && !storyScreen.active)
                {
                        if (storyAfter >= 0)
                        {
                                storyScreen.setMode (storyAfter);
                                storyAfter = -1;
                        }
                        else if (storyNext == null)
                        {
                                startMatch();
                        }
                        else
                        {
                                replaceScreen (storyNext);
                        }
                }
        }


        // Paints the menu's backdrop under a screen, then the screen
        public final void render (Graphics g)
        {
                if (activeScreen != null)
                {
                        if (AtlasSheet.clipDirty)
                        {
                                // A clip larger than the screen undoes the smaller clip set by
                                // font or sheet drawing.
                                g.setClip (0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                                AtlasSheet.clipDirty = false;
                        }
                        // The backdrop is filled only while a screen of the menu is shown.
                        g.setColor (backgroundColor);
                        g.fillRect (0, 0, GameBase.screenWidth, GameBase.screenHeight);
                }
                super.render (g);
        }

        // Draws the menu's backdrop (its background image, else its colour) behind a view of the match screen
        public final void drawBackdrop (Graphics g, View view)
        {
                if (AtlasSheet.clipDirty)
                {
                        g.setClip (0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                        AtlasSheet.clipDirty = false;
                }
                if (background != null)
                {
                        // The source is the image's rows at the view's y, cut to the view's size
                        // and to the image's edge. For a 240x320 image and a view at y 40 that is
                        // 300 high, 280 rows are drawn.
                        g.drawRegion (background, 0, view.bounds.y, (background.getWidth() < view.bounds.width ? background.getWidth() : view.bounds.width),
                                        (background.getHeight() - view.bounds.y < view.bounds.height ? background.getHeight() - view.bounds.y : view.bounds.height),
                                        0, view.bounds.x, view.bounds.y, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                        g.setColor (backgroundColor);
                        g.fillRect (view.bounds.x, view.bounds.y, view.bounds.width, view.bounds.height);
                }
        }


// -------------------------- SCREEN CHANGES -------------------------------------------------------------------------------------

        // The stack is empty: the main menu is the screen under all others
        public final void createNextScreen()
        {
                // The main menu is pushed whenever the stack runs empty, so it is always the
                // bottom screen.
                pendingScreen = mainMenu;
                pushPendingScreen();
        }

        // A screen is about to be shown: it gets its keys and is set up
        public final void onScreenChanged (Actor screen)
        {
                // A screen shown again (the world map after its result) keeps one place in the stack
                if (screen == pendingScreen)
                {
                        // A screen shown again keeps only one place in the stack.
                        stack.removeElement (screen);
                }

                // 1: the right soft key goes back, 2: the left soft key chooses, 4: fire and the soft keys only
                if ((screen == mainMenu) || (screen == battleScreen) || (screen == scoreScreen))
                {
                        // Per the bits above, 6 is 2 | 4: choosing and fire or the soft keys only,
                        // with no back. 0 gives the story screen none of these. 7 gives all three.
                        inputFlags = 6;
                }
                else if (screen == storyScreen)
                {
                        inputFlags = 0;
                }
                else
                {
                        inputFlags = 7;
                }

                if (screen == mainMenu)
                {
                        // Continue is offered only while a saved match can be played.
                        continueItem.visible = CricketGameScreen.isPlayable();
                        playMusic (0);
                }
                else if (screen == worldScreen)
                {
                        showWorld();
                }
                else if (screen == battleScreen)
                {
                        if (mode == 1)
                        {
                                // The opponent's index is world * 4 + slot: world 1, slot 2 gives
                                // 6.
                                VersusScreen.selected = worldIndex * 4 + WorldMapScreen.selectedIndex;
                                titleIndex = 0;
                                // Counts the earlier slots that are played; a slot whose opponent
                                // is the player's own character is skipped. If slot 1 of slots
                                // 0..2 is skipped, slot 2 gets titleIndex 1.
                                for (int i = 0; i < WorldMapScreen.selectedIndex; i++)
                                {
                                        if (getSlotStatus (i) != Config.lockedValue) titleIndex++;
                                }
                        }
                        battleScreen.updateElements();
                }
                else if (screen == scoreScreen)
                {
                        scoreScreen.updateElements();
                }
        }

        // The world map is shown: in a tournament the next world begins after a finished one, and the next match is chosen
        private void showWorld()
        {
                // selectedIndex 3 without afterMatch is the mark restart leaves after a won cup.
                // The next world begins, and the tournament will start from it next time.
                if ((mode == 1) && !afterMatch && (WorldMapScreen.selectedIndex == 3))
                {
                        worldIndex++;
                        WorldMapScreen.selectedIndex = 0;
                        slotLimits[0] = worldIndex;
                }

                worldScreen.updateElements();
                worldScreen.slideIn();

                if (mode == 1)
                {
                        if (worldScreen.showingResult)
                        {
                                // A tie counts as a win, the same test as in restart.
                                playMusic ((!SkiJump.forfeited && ScoreScreen.runTotals[0] >= ScoreScreen.runTotals[1]) ? 1 : 2);
                        }
                        else
                        {
                                playMusic (2);
                                // After a match the cursor moves on to the next slot; otherwise it
                                // stays on the current one.
                                worldScreen.selectSlot (afterMatch ? WorldMapScreen.selectedIndex + 1 : WorldMapScreen.selectedIndex);
                        }
                }
                else
                {
                        playMusic (2);
                }
                // Cleared so that showing the map again does not select the next slot a second
                // time.
                afterMatch = false;
        }

        // An item of a menu was chosen
        public final void handleEvent (Actor screen, ClipView item)
        {
                // Every choice goes to MenuItems first, whichever item it is.
                menuItems.onItemSelected (screen, item);

                if (item == quickItem)
                {
                        mode = 0;
                        phase = 0;
                }
                else if (item == tournamentItem)
                {
                        mode = 1;
                        phase = 0;
                        // A tournament resumes at the world saved in slotLimits[0], from its first
                        // slot.
                        worldIndex = slotLimits[0];
                        WorldMapScreen.selectedIndex = 0;
                        worldScreen.tournamentOver = false;
                        afterMatch = false;
                }
                else if (item == practiceItem)
                {
                        GameState.inTournament = false;
                        CricketGameScreen.loadSprites (Config.playerCharacter, VersusScreen.portraitIndices[VersusScreen.selected]);
                        // Practice plays level -1 against the last chosen opponent, outside the
                        // tournament.
                        GameApp.gameScreen.setLevel (-1);
                        GameApp.setState (GameApp.GAME);
                }
                else if (item == continueItem)
                {
                        // what follows the match is the saved match's: its tournament (at the world the Tournament item
                        // takes) or a quick match
                        mode = GameState.inTournament ? 1 : 0;
                        if (GameState.inTournament)
                        {
                                worldIndex = slotLimits[0];
                        }
                        GameApp.setState (GameApp.GAME);
                }
                else if (item == scoresItem)
                {
                        fillScores();
                }
                else if (item == exitItem)
                {
                        Application.instance.destroyApp (true);
                }
                else if (item == soundItem)
                {
                        // The new setting is saved with the records; its label changes through
                        // setItemTexts.
                        SoundManager.setEnabled (!SoundManager.enabled);
                        if (SoundManager.enabled)
                        {
                                SoundManager.playTrack (0, musicTrack, true, 0);
                        }
                        setItemTexts();
                        GameApp.saveRecords();
                }
                else
                {
                        for (int i = 0; i < languageItems.length; i++)
                        {
                                if (item == languageItems[i])
                                {
                                        Localizer.setLocale (i);
                                        setItemTexts();
                                        GameApp.gameScreen.initButtons();
                                        // Cleared before setupAboutBox adds the texts in the new
                                        // language, so they are not added twice.
                                        MenuItems.aboutBox.content.clearItems();
                                        menuItems.setupAboutBox();
                                        GameApp.saveRecords();
                                        // Leaves the language list once the locale has changed.
                                        requestBack();
                                }
                        }
                }
        }

        // The state of the screen changes: a screen takes the keys once shown; one that is left goes after the command timer
        public final void setState (int state)
        {
                super.setState (state);
                if ((state == 0) || (state == 2) || (state == 3))
                {
                        addCommandTimer (1, 0);
                }
        }

        // Commands of the command timers and the dialogs: 6 the world map's cursor moves to the chosen match, 7 the match is confirmed
        public final void handleCommand (int commandId)
        {
                switch (commandId)
                {
                        case 6:
                                // Commands 6 and 7 are ignored unless the world map is shown.
                                if (activeScreen == worldScreen)
                                {
                                        unlockSlot (worldScreen.pendingIndex);
                                        worldScreen.refreshCursor();
                                }
                                return;

                        case 7:
                                if (activeScreen == worldScreen)
                                {
                                        worldScreen.confirmSlot();
                                }
                                return;

                        default:
                                super.handleCommand (commandId);
                                return;
                }
        }

        // Plays a menu music (index into GameApp.musicFiles) unless it is already the menu's
        private void playMusic (int track)
        {
                // Plays again if the sound manager's track differs too, for example after the
                // music was stopped. Tracks 0 and 2 loop; the others play once.
                if ((musicTrack != track) || (SoundManager.currentTrack != track))
                {
                        musicTrack = track;
                        SoundManager.playTrack (0, track, (track == 0) || (track == 2), 0);
                }
        }


// -------------------------- TOURNAMENT -----------------------------------------------------------------------------------------

        // The status frame of a tournament slot of the current world in the world map's icons: the opponent's character,
        // or Config.lockedValue where the opponent is the player's own character (that slot is not played)
        public static final int getSlotStatus (int slot)
        {
                // The slot is clamped to 0..3 for the lookup, but a slot above 3 still returns
                // lockedValue. World 2, slot 1 reads portraitIndices[9].
                int             character = VersusScreen.portraitIndices[worldIndex * 4 + (slot < 0 ? 0 : (slot > 3 ? 3 : slot))];
                // lockedValue marks the slot as not played.
                return (character == Config.playerCharacter || slot > 3) ? Config.lockedValue : character;
        }

        // The venue (level) of a tournament slot of the current world
        public static final int getSlotVenue (int slot)
        {
                return WorldMapScreen.slotOrder[worldIndex][slot < 0 ? 0 : (slot > 3 ? 3 : slot)];
        }

        // Sets a value of the coming match: 0 its venue (level), 1 its round in the tournament
        public static final void setGameValue (int index, int value)
        {
                switch (index)
                {
                        case 0:
                                CricketGameScreen.level = value;
                                break;
                        case 1:
                                GameState.tournamentRound = value;
                                break;
                        default:
                                break;
                }
        }

        // Sets a value of the venue choice of a network match (sent with KeyState.flush by the caller)
        public static final void setSlot (int index, int value)
        {
                // index 0 or 1 only: the cursor and the chosen flag.
                slotValues[index] = value;
        }

        public static final String getWorldName (int world)
        {
                // World n reads string 15 + n. Titles start at string 18, so a fourth world would
                // read a title.
                return "" + Localizer.getString (15 + world) + "";
        }

        public static final String getTitle (int title)
        {
                return "" + Localizer.getString (18 + title) + "";
        }

        // Reaching a tournament match unlocks its opponent and venue for quick matches; the unlock music plays
        private void unlockSlot (int slot)
        {
                // Only tournament matches unlock anything.
                if (mode != 1)
                {
                        return;
                }
                int             opponent = worldIndex * 4 + slot;
                int             venue = getSlotVenue (slot);
                // The limits only rise. The records are saved and the unlock music plays only when
                // one of them does.
                if ((opponent > unlocked[0]) || (venue > slotLimits[1]))
                {
                        unlocked[0] = (opponent > unlocked[0] ? opponent : unlocked[0]);
                        slotLimits[1] = (venue > slotLimits[1] ? venue : slotLimits[1]);
                        playMusic (3);
                        GameApp.saveRecords();
                }
        }

        // The opponent is chosen (VersusScreen.applySelection): a tournament match is told as a story first,
        // the first match of a cup after the opponent's welcome to the cup
        public final void beginMatch()
        {
                // In a tournament, the story comes first. The first title shows mode 6, then mode
                // 0; later titles show mode 0 only. When it ends, updateMenu starts the match.
                if ((mode == 1) && (activeScreen != storyScreen))
                {
                        tellStory ((titleIndex == 0) ? 6 : 0, (titleIndex == 0) ? 0 : -1, null);
                        return;
                }
                startMatch();
        }

        // Shows the story screen in a mode of DialogScreen.setMode, then the mode 'after' (-1: none); 'next' is shown when it ends (null: the match)
        private void tellStory (int storyMode, int after, Actor next)
        {
                storyNext = next;
                storyAfter = after;
                // The story tells of the world being played.
                storyCup = worldIndex;
                storyScreen.setMode (storyMode);
                // With no next screen the story is shown over the current screens; otherwise it
                // replaces them all.
                if (next == null)
                {
                        switchScreen (storyScreen);
                }
                else
                {
                        replaceScreen (storyScreen);
                }
        }

        // Starts the match at the chosen venue against the chosen opponent
        private void startMatch()
        {
                // A quick match takes the venue from the world map. A tournament's level comes
                // through setGameValue.
                if (mode != 1)
                {
                        battleScreen.setLevel (WorldMapScreen.getVenue());
                }
                GameState.inTournament = (mode == 1);
                // The opponent's world is its difficulty: opponent 6 plays at difficulty 1.
                GameState.difficulty = VersusScreen.selected / 4;
                Progress.stage = VersusScreen.selected;
                GameApp.setState (GameApp.GAME);
        }

        // The score screen was left: the scores are kept and the match is over (it cannot be continued); a tournament
        // goes on to its next match, a quick match ends
        public final void restart()
        {
                // Must run while mode and WorldMapScreen.selectedIndex still name the match just
                // played.
                recordScores();
                GameState.inTournament = false;
                if (mode != 1)
                {
                        showTitle();
                        return;
                }

                afterMatch = true;
                // A forfeit loses whatever the runs. Equal runs count as a won match.
                if (!SkiJump.forfeited && ScoreScreen.runTotals[0] >= ScoreScreen.runTotals[1])
                {
                        // Won: the player speaks and the next slot follows; or the player has won the cup and the next
                        // world follows; or, after the last world, the tournament is over
                        int     story = 1;
                        if (worldScreen.isCupFinished())
                        {
                                if (worldIndex == WorldMapScreen.slotOrder.length - 1)
                                {
                                        worldScreen.tournamentOver = true;
                                        // After the last world, the next tournament starts again
                                        // from world 0.
                                        slotLimits[0] = 0;
                                }
                                else
                                {
                                        // Read by showWorld as the sign to move on to the next
                                        // world.
                                        WorldMapScreen.selectedIndex = 3;
                                }
                                story = 7;
                        }
                        tellStory (story, -1, worldScreen);
                }
                else
                {
                        // Lost: the opponent speaks, then the player, who is out of the cup: the tournament is over, and the
                        // next one plays this cup again from its first match (slotLimits[0])
                        worldScreen.tournamentOver = true;
                        // The story shows mode 2, then mode 8, in the same screen (storyAfter),
                        // then the world map.
                        tellStory (2, 8, worldScreen);
                }
                // Saves slotLimits as changed above, along with the sound setting.
                GameApp.saveRecords();
        }

        // A high score round (GameState.variant 2) ended, 'notOut' if its last wicket did not fall: the scores are kept and shown
        public final void showResult (boolean notOut)
        {
                recordScores();
                fillScores();
                // String 21 when the last wicket did not fall, 22 when it did.
                scoresDialog.content.addText (headerFont, "\n" + Localizer.getString (notOut ? 21 : 22) + "\n");
                GameApp.showScreen (scoresDialog);
        }

        // Keeps the player's runs: in the tournament the best of the match (a new best plays the personal best music),
        // and in the high score table
        private void recordScores()
        {
                int             runs = ScoreScreen.runTotals[0];

                if (mode == 1)
                {
                        // The same index as the opponent's: world * 4 + slot.
                        int     index = worldIndex * 4 + WorldMapScreen.selectedIndex;
                        if (GameApp.hiScores.isNewBest (index, runs))
                        {
                                GameApp.hiScores.setBest (index, runs, getSlotVenue (WorldMapScreen.selectedIndex));
                                playMusic (4);
                        }
                }

                HighScoreEntry  entry = new HighScoreEntry (runs);
                entry.name = Config.getCharacterName (Config.playerCharacter);
                // Submitted only when the runs rank in the table.
                if (GameApp.hiScoreTable.rankOf (entry) > 0)
                {
                        GameApp.hiScoreTable.submit (entry);
                }
        }

        // Fills the high scores screen: the table, then the best of each tournament match
        private void fillScores()
        {
                LayoutBox       content = scoresDialog.content;
                String          names = GameApp.hiScoreTable.toNameString();
                String          scores = GameApp.hiScoreTable.toScoreString();
                int             nameStart = 0;
                int             scoreStart = 0;

                content.clearItems();
                content.alignFlags = 1;
                content.addText (headerFont, "" + Localizer.getString (5) + "\n");
                for (int i = 0; i < GameApp.hiScoreTable.items.size(); i++)
                {
                        // names and scores hold one line per entry, each ending in '\n', in the
                        // same order.
                        int     nameEnd = names.indexOf ('\n', nameStart);
                        int     scoreEnd = scores.indexOf ('\n', scoreStart);
                        content.addText (bodyFont, (i + 1) + ". " + names.substring (nameStart, nameEnd) + " " + scores.substring (scoreStart, scoreEnd) + "\n");
                        nameStart = nameEnd + 1;
                        scoreStart = scoreEnd + 1;
                }

                content.addText (headerFont, "\n" + Localizer.getString (13) + "\n");
                // Row i is world i / 4, slot i % 4.
                for (int i = 0; i < WorldMapScreen.slotOrder.length * 4; i++)
                {
                        content.addText (bodyFont, getWorldName (i / 4) + " " + WorldMapScreen.getVenueName (WorldMapScreen.slotOrder[i / 4][i % 4]) + " " + GameApp.hiScores.getBest (i) + "\n");
                }
                // Laid out once all texts have been added.
                scoresDialog.layoutContent();
        }


// -------------------------- RECORDS --------------------------------------------------------------------------------------------

        // The "options" record: the sound and the unlock state
        public final void load (DataInputStream is) throws IOException
        {
                // The fields are read in the order save writes them: a boolean, then three ints. A
                // new field must be appended in both methods.
                SoundManager.setEnabled (is.readBoolean());
                unlocked[0] = is.readInt();
                slotLimits[0] = is.readInt();
                slotLimits[1] = is.readInt();
        }

        public final void save (DataOutputStream os) throws IOException
        {
                os.writeBoolean (SoundManager.enabled);
                os.writeInt (unlocked[0]);
                os.writeInt (slotLimits[0]);
                os.writeInt (slotLimits[1]);
        }
}
