// Colour helpers: blending two 0xRRGGBB colours by a 16.16 fraction, and setting a Graphics colour.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorUtil
{
        // Returns the colour 't' (16.16, 0 = 'from', 65536 = 'to') of the way from 'from' to 'to', per channel
        public static final int lerpColor (int t, int from, int to)
        {
                int             r = (from >> 16) & 0xff;
                int             gr = (from >> 8) & 0xff;
                int             b = from & 0xff;

                r += (((to >> 16) & 0xff) - r) * t >> 16;
                gr += (((to >> 8) & 0xff) - gr) * t >> 16;
                b += ((to & 0xff) - b) * t >> 16;

                return (r << 16) | (gr << 8) | b;
        }

        // Sets the drawing colour (0xRRGGBB) of the graphics
        public static final void setColor (Graphics g, int color)
        {
                g.setColor (color);
        }
}
