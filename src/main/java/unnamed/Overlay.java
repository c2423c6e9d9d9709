// The touch-screen overlay (GameState.overlay, drawn over every frame by GameBase.renderFrame): shown when the screen takes pointer events.
package unnamed;


public final class Overlay
{
        public static final boolean isEnabled()
        {
                // Without a canvas there is nothing to touch, so the overlay stays off.
                return (GameBase.canvas != null) && GameBase.canvas.hasPointerEvents();
        }
}
