// A view that shows a line of text in a font, sized from the font and clipped to its bounds and the clip region.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Label extends View
{
        public Font             font;
        public String           text;
        public int              minWidth;       // If wider than the text, the width the label takes (LayoutBox: the whole text's width)

        /**
         * One rectangle shared by every label and refilled on each paint, so its contents are
         * valid only inside one paint call.
         */
        private static Rect     clip = new Rect (0, 0, 0, 0);

        public Label (Font font, String text)
        {
                this (font, text, 0);
        }

        public Label (Font font, String text, int minWidth)
        {
                this.font = font;
                this.text = text;
                this.minWidth = minWidth;
                layout();
        }

        public final void setText (String text)
        {
                this.text = text;
                layout();
        }

        public final void layout()
        {
                int             width = font.stringWidth (text);

                // With minWidth 0 the width is the text's own. For example, text 40 wide with
                // minWidth 60 gives 60.
                bounds.width = (short) (width > minWidth ? width : minWidth);
                bounds.height = font.getHeight();
        }

        public final void paint (Graphics g)
        {
                Rect            region = GameBase.clipRegion;
                // Intersect the bounds with the clip region. For example, bounds x=10 w=50 and
                // region x=30 w=100 give left 30, right 60, width 30.
                int             left = bounds.x > region.x ? bounds.x : region.x;
                int             top = bounds.y > region.y ? bounds.y : region.y;
                int             right = bounds.x + bounds.width < region.x + region.width ? bounds.x + bounds.width : region.x + region.width;
                int             bottom = bounds.y + bounds.height < region.y + region.height ? bounds.y + bounds.height : region.y + region.height;

                // No overlap: nothing is drawn and the shared clip is left untouched.
                if ((right <= left) || (bottom <= top)) return;

                clip.x = (short) left;
                clip.y = (short) top;
                clip.width = (short) (right - left);
                clip.height = (short) (bottom - top);
                // Drawn from the bounds origin rather than the clip origin, so a partly clipped
                // label keeps its text in place.
                font.drawString (g, text, bounds.x, bounds.y, clip);
        }
}
