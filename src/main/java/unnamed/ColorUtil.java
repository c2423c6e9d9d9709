// Colour helpers: blending two 0xRRGGBB colours by a 16.16 fraction, and setting a Graphics colour.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ColorUtil
{
        // Returns the colour 't' (16.16, 0 = 'from', 65536 = 'to') of the way from 'from' to 'to', per channel
        public static final int lerpColor (int t, int from, int to)
        {
                int             red = (from >> 16) & 0xff;
                int             green = (from >> 8) & 0xff;
                int             blue = from & 0xff;

                // Channel differences may be negative, and >> 16 rounds them toward minus
                // infinity. From 0x000000 to 0xff0000 at t 32768: red = 255 * 32768 >> 16 = 127.
                red += (((to >> 16) & 0xff) - red) * t >> 16;
                green += (((to >> 8) & 0xff) - green) * t >> 16;
                blue += ((to & 0xff) - blue) * t >> 16;

                return (red << 16) | (green << 8) | blue;
        }

        // Sets the drawing colour (0xRRGGBB) of the graphics
        public static final void setColor (Graphics g, int color)
        {
                g.setColor (color);
        }
}
