// The player's progress through the opponents: the stage reached, read by the match rules to make the CPU harder.
package unnamed;

/**
 * A single static value, shared by the whole program rather than kept per match.
 */
public final class Progress
{
    // The stage of the tournament the player has reached (0 = first opponent)
    public static int stage = 0;
}
