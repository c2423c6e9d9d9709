package unnamed;

public interface Handler {
    
    void handleEvent(Actor actor, Button button);
    void release(Actor actor);

}
