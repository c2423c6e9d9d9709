// A box of text (a LayoutBox) with a vertical scroll bar: up/down scroll the text and the bar follows.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog extends Actor
{
        public LayoutBox        content = new LayoutBox();
        public ProgressBar      scrollBar = new ProgressBar (0);

        private static final int        padding = 4;            // Room between the box edge and the text
        private static final int        barWidth = 4;           // Width of the scroll bar
        private static final int        fillColor = 0x3d5b39;
        private static final int        borderColor = 0x1d2806;

        public final void layout()
        {
                layoutContent();
        }

        public final void onEnter()
        {
                layoutContent();
        }

        // Fits the text and the scroll bar into the box and scrolls back to the top; the bar's lengths are 16.16 pixels
        public final void layoutContent()
        {
                content.bounds.x = (short) (bounds.x + padding);
                content.bounds.y = (short) (bounds.y + padding);
                content.bounds.width = (short) (bounds.width - padding * 3 - barWidth);
                content.bounds.height = (short) (bounds.height - padding * 2);
                content.layoutItems();
                content.scroll (0);

                scrollBar.bounds.x = (short) (bounds.x + bounds.width - padding - barWidth);
                scrollBar.bounds.y = (short) (bounds.y + padding);
                scrollBar.bounds.width = (short) barWidth;
                scrollBar.bounds.height = (short) (bounds.height - padding * 2);
                scrollBar.max = content.contentBounds.height << 16;
                scrollBar.visibleLength = content.bounds.height << 16;
                scrollBar.setOffset (-content.scrollOffset);
        }

        // Up and down scroll the text by a line; true when the key was used
        public final boolean handleInput (int keys, int digit)
        {
                int             step = GameScreen.bodyFont.getHeight() << 16;

                if ((keys & 1) != 0)
                {
                        content.scroll (step);
                }
                else if ((keys & 8) != 0)
                {
                        content.scroll (-step);
                }
                else
                {
                        return false;
                }
                scrollBar.setOffset (-content.scrollOffset);
                return true;
        }

        public final boolean handleKey (int keyState, int digit)
        {
                return handleInput (keyState, digit);
        }

        public final void paint (Graphics g)
        {
                if (AtlasSheet.clipDirty)
                {
                        g.setClip (0, 0, GameBase.screenWidth * 2, GameBase.screenHeight * 2);
                        AtlasSheet.clipDirty = false;
                }

                g.setColor (fillColor);
                g.fillRect (bounds.x, bounds.y, bounds.width, bounds.height);
                g.setColor (borderColor);
                g.drawRect (bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

                // Follow the box if it was moved
                content.bounds.x = (short) (bounds.x + padding);
                content.bounds.y = (short) (bounds.y + padding);
                scrollBar.bounds.x = (short) (bounds.x + bounds.width - padding - barWidth);
                scrollBar.bounds.y = (short) (bounds.y + padding);

                content.paint (g);
                scrollBar.paint (g);
        }
}
