// A view that shows one frame of an atlas sheet at its bounds, clipped to the current clip region.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite extends View
{
        public AtlasSheet       sheet;
        public int              frame;

        // The clip region as x, y, width, height for AtlasSheet.drawFrameClipped
        public static int[]     clipBuffer = new int[4];

        public Sprite (AtlasSheet sheet, int frame)
        {
                this.sheet = sheet;
                this.frame = frame;
                // The view is sized from its frame when it is made.
                layout();
        }

        // The view takes the size of its frame; a frame past the sheet's last (VersusScreen's "vs" before it shows) draws
        // nothing and keeps the size
        public void layout()
        {
                if (frame >= sheet.frameCount) return;
                bounds.width = sheet.frameWidth (frame);
                bounds.height = sheet.frameHeight (frame);
        }

        public void paint (Graphics g)
        {
                // One buffer serves every sprite and is refilled on each paint, so its contents
                // hold only for this call.
                clipBuffer[0] = GameBase.clipRegion.x;
                clipBuffer[1] = GameBase.clipRegion.y;
                clipBuffer[2] = GameBase.clipRegion.width;
                clipBuffer[3] = GameBase.clipRegion.height;
                sheet.drawFrameClipped (g, frame, bounds.x, bounds.y, clipBuffer);
        }
}
