/*
 * Callbacks for an actor's button events and for opening a screen for an actor.
 */
package unnamed;

public interface Handler {
    
    void handleEvent(Actor actor, ClipView button);
    void openScreen(Actor actor);

}
