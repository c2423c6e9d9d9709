/*
 * Draws a proportional scroll indicator, where max is the full length, visibleLength is the shown
 * portion and offset is where that portion starts, all in the same units. setOffset keeps the
 * shown span inside 0..max, and paint maps it onto the area inside the border.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends View {

    private int orientation;
    public int max;
    public int offset;
    public int visibleLength;
    public int borderColor;
    public int trackColor;
    public int fillColor;
    public int borderWidth;

    public ProgressBar(final int orientation) {
        this.max = GameBase.screenHeight;
        this.offset = 0;
        this.visibleLength = GameBase.screenHeight;
        this.borderColor = -5263441;
        this.trackColor = -5263441;
        this.fillColor = -1;
        this.borderWidth = 1;
        this.orientation = orientation;
    }

    public final void setOffset(final int value) {
        // The value is clamped to 0..max-visibleLength; with max 200 and visibleLength 50, a value
        // of 180 becomes 150.
        this.offset = ((value < 0) ? 0 : ((value > this.max - this.visibleLength) ? (this.max - this.visibleLength) : value));
    }

    public final void paint(final Graphics graphics) {
        // Nothing is drawn when the visible span is longer than the total.
        if (this.max >= this.visibleLength) {
            graphics.setClip(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
            // A shared static flag records that the clip was changed here.
            AtlasSheet.clipDirty = true;
            graphics.setColor(this.borderColor);
            // Each pass insets the outline by one more pixel, so the border is borderWidth pixels
            // thick.
            for (int i = 0; i < this.borderWidth; ++i) {
                graphics.drawRect(this.bounds.x + i, this.bounds.y + i, this.bounds.width - 1 - i * 2, this.bounds.height - 1 - i * 2);
            }
            graphics.setColor(this.trackColor);
            graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth, this.bounds.width - this.borderWidth * 2, this.bounds.height - this.borderWidth * 2);
            graphics.setColor(this.fillColor);
            if (this.orientation == 1) {
                // Orientation 1 lays the thumb along the width, and the products use long to avoid
                // int overflow. With an inner width of 100, max 200, offset 150 and visibleLength
                // 50, the thumb starts 75 pixels in and is 25 pixels wide.
                graphics.fillRect(this.bounds.x + this.borderWidth + (int) ((long) this.offset * (this.bounds.width - this.borderWidth * 2) / this.max), this.bounds.y + this.borderWidth, (int) ((long) this.visibleLength * (this.bounds.width - this.borderWidth * 2) / this.max), this.bounds.height - this.borderWidth * 2);
            }
            else {
                // Any other orientation scales the thumb the same way along the height.
                graphics.fillRect(this.bounds.x + this.borderWidth, this.bounds.y + this.borderWidth + (int) ((long) this.offset * (this.bounds.height - this.borderWidth * 2) / this.max), this.bounds.width - this.borderWidth * 2, (int) ((long) this.visibleLength * (this.bounds.height - this.borderWidth * 2) / this.max));
            }
        }
    }
}
