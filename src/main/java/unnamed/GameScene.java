// The base of a timed scene of the match: the current phase and the time spent in it (16.16 seconds).
package unnamed;

public abstract class GameScene
{
    // The current phase of the scene
    public int phase = 0;

    // Time spent in the current phase (16.16 seconds)
    public int phaseTime = 0;

    // Length of the current phase (16.16 seconds); what it times depends on the phase
    public int phaseDuration = 0;
}
