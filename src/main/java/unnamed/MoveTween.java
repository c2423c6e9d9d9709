/*
 * Moves a view in a straight line by deltaX, deltaY from where it stood at construction, over
 * duration ms after waiting delay ms; each step call sets the position for the current time.
 */
package unnamed;

public final class MoveTween {

    public long startTime;
    public int duration;
    public int delay;
    public View target;
    public int command;
    public int startX;
    public int startY;
    public int deltaX;
    public int deltaY;

    public MoveTween(final int delay, final int duration, final View target, final int command, final int deltaX, final int deltaY) {
        this.delay = delay;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();
        this.target = target;
        this.command = command;
        this.startX = this.target.bounds.x;
        this.startY = this.target.bounds.y;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public final void step() {
        final int elapsed = (int)(System.currentTimeMillis() - this.startTime) - this.delay;
        // When done, a positive command is handled first, then the tween removes itself from
        // GameScreen's effects and snaps the target to the exact end point.
        if (elapsed > this.duration) {
            if (this.command > 0) {
                GameScreen.instance.handleCommand(this.command);
            }
            GameScreen.removeEffect(this);
            this.target.bounds.x = (short)(this.startX + this.deltaX);
            this.target.bounds.y = (short)(this.startY + this.deltaY);
            return;
        }
        if (elapsed > 0) {
            // Example: delay 200, duration 500, deltaX 100; 450 ms in, elapsed is 250 and x =
            // startX + 50. Duration 0 never divides, as any positive elapsed takes the branch
            // above.
            this.target.bounds.x = (short)(this.startX + elapsed * this.deltaX / this.duration);
            this.target.bounds.y = (short)(this.startY + elapsed * this.deltaY / this.duration);
        }
    }
}
