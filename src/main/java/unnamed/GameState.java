// The state shared by the menu and the match: the menu object, the kind of match being played, and the screens to go to when it ends.
package unnamed;

/**
 * Only static fields, so the menu and the match read and write one shared set of values without
 * passing an object between them. Nothing in this class resets them, so each keeps its last value
 * until a screen assigns it again.
 */
public final class GameState
{
    // The menu (the one Game object)
    public static Game app;

    // Header bar and soft-key hints of the menu, shared with the match screen (Game.init assigns them)
    public static AtlasSheet headerSprite, leftKeyHint, rightKeyHint;

    // Drawn over every screen while the Overlay is enabled
    public static AtlasSheet overlay;

    // 0 = a match on this phone; otherwise a network match (nothing in this build starts one)
    public static int multiplayer = 0;

    // The kind of match (index of SkiJump.ballsPerMode)
    public static int variant = 0;

    // The CPU's difficulty (row of SkiJump.skillPenalty)
    public static int difficulty = 0;

    // A tournament is being played, and its round
    public static boolean inTournament = false;
    /**
     * Kept next to inTournament so both can be read and set together.
     */
    public static int tournamentRound = 0;

    // Screens of the menu: the one the match screen's "next" goes to, and the ones shown when a match ends
    public static Actor menuScreen, closeScreen, exitScreen, nextScreen;

    // The practice match was left to close the menu's screen rather than to exit
    public static boolean pendingClose = false;

    // Sends a match event to the other phone of a network match; with no network match there is nothing to send
    public static final void sendEvent( int event, int value )
    {
        // no network match: callers only send while multiplayer != 0
    }
}
