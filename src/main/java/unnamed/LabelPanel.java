/*
 * Shows one block of text through a LayoutBox whose row height is the font height. layout hands
 * the view's bounds to the box, lets it arrange the text, then shrinks the view to the box's
 * content size; paint moves the box to the view's current position, not its size, and draws only
 * while visible is true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LabelPanel extends View
{
    public LayoutBox panel;
    public boolean visible;
    
    public LabelPanel(final int alignFlags, final Font font, final String text) {
        this.panel = new LayoutBox();
        this.visible = true;
        this.panel.alignFlags = alignFlags;
        this.panel.fixedRowHeight = font.getHeight();
        this.panel.addText(font, text);
    }
    
    @Override
    public final void layout() {
        this.panel.bounds.x = this.bounds.x;
        this.panel.bounds.y = this.bounds.y;
        this.panel.bounds.width = this.bounds.width;
        this.panel.bounds.height = this.bounds.height;
        this.panel.layoutItems();
        this.bounds.width = this.panel.contentBounds.width;
        this.bounds.height = this.panel.contentBounds.height;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
        if (this.visible) {
            this.panel.bounds.x = this.bounds.x;
            this.panel.bounds.y = this.bounds.y;
            this.panel.paint(graphics);
        }
    }
}
