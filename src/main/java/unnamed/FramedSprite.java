/*
 * Draws an atlas frame with a black drop shadow and a white one-pixel outline, either unclipped or
 * inside a clip rectangle, and wraps that in a sprite. Clip state is shared through
 * AtlasSheet.clipDirty: the clipped path sets it after changing the clip, and the unclipped path
 * resets the clip to twice the screen size and clears it. paint always takes the clipped path,
 * using GameBase.clipRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FramedSprite extends Sprite {

    /**
     * Adds 3 pixels to width and height to cover the outline and offset shadow that drawFramed
     * draws around the frame.
     */
    public FramedSprite(final AtlasSheet sheet, final int frame) {
        super(sheet, frame);
        this.bounds.width += 3;
        this.bounds.height += 3;
    }

    public static final void drawFramed(final Graphics graphics, final AtlasSheet atlasSheet, final int frame, final int x, final int y, final int[] clip) {
        if (clip == null) {
            if (AtlasSheet.clipDirty) {
                graphics.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                AtlasSheet.clipDirty = false;
            }
            graphics.setColor(0);
            graphics.fillRect(x + 2, y + 2, atlasSheet.frameWidth(frame) + 2, atlasSheet.frameHeight(frame) + 2);
            atlasSheet.drawFrame(graphics, frame, x + 1, y + 1);
            if (AtlasSheet.clipDirty) {
                graphics.setClip(0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                AtlasSheet.clipDirty = false;
            }
            graphics.setColor(16777215);
            graphics.drawRect(x, y, atlasSheet.frameWidth(frame) + 1, atlasSheet.frameHeight(frame) + 1);
        }
        else {
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            AtlasSheet.clipDirty = true;
            graphics.setColor(0);
            graphics.fillRect(x + 2, y + 2, atlasSheet.frameWidth(frame) + 2, atlasSheet.frameHeight(frame) + 2);
            atlasSheet.drawFrameClipped(graphics, frame, x + 1, y + 1, clip);
            // Re-applied after drawFrameClipped so the outline is clipped to the same rectangle as
            // the frame.
            graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            AtlasSheet.clipDirty = true;
            graphics.setColor(16777215);
            graphics.drawRect(x, y, atlasSheet.frameWidth(frame) + 1, atlasSheet.frameHeight(frame) + 1);
        }
    }

    public final void paint(final Graphics graphics) {
        // Fills the shared static clipBuffer, which every paint call overwrites before use.
        Sprite.clipBuffer[0] = GameBase.clipRegion.x;
        Sprite.clipBuffer[1] = GameBase.clipRegion.y;
        Sprite.clipBuffer[2] = GameBase.clipRegion.width;
        Sprite.clipBuffer[3] = GameBase.clipRegion.height;
        drawFramed(graphics, this.sheet, this.frame, this.bounds.x, this.bounds.y, Sprite.clipBuffer);
    }
}
