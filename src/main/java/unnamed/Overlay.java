// The touch-screen overlay (GameState.overlay, drawn over every frame by GameBase.renderFrame): shown when the screen takes pointer events.
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Overlay
{
        public static final boolean isEnabled()
        {
                return (GameBase.canvas != null) && ((Canvas) GameBase.canvas).hasPointerEvents();
        }
}
