// A font for the menus and the game: a system font drawn in one colour, or a bitmap font whose glyphs are the frames of an atlas sheet.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Font
{
        // System font path
        public javax.microedition.lcdui.Font    systemFont;
        public int              color;

        // Bitmap font path: glyph i is frame i of 'sheet' and shows the character chars.charAt(i)
        public AtlasSheet       sheet;
        public String           chars;

        public int              height;
        public int              letterSpacing = 0;      // Pixels added after each glyph of a bitmap font
        public int              spaceWidth;             // Advance of a space in a bitmap font

        /**
         * Shared by all fonts, so drawing has to stay on one thread.
         */
        private static int[]    clip = new int[4];

        // A system font drawn in the colour 0xRRGGBB
        public Font (javax.microedition.lcdui.Font systemFont, int color)
        {
                this.systemFont = systemFont;
                this.color = color;
                height = systemFont.getHeight();
                spaceWidth = systemFont.charWidth (' ');
        }

        // A bitmap font from the sheet 'sheetName' of an atlas just loaded with collectText = true: the glyph order
        // is the order of the characters in ImageAtlas.charBuffer
        public Font (ImageAtlas atlas, String sheetName)
        {
                sheet = atlas.getSheet (sheetName);
                // charBuffer is read now, so the atlas must be the one loaded last.
                chars = ImageAtlas.charBuffer;
                height = 0;
                for (int i = 0; i < sheet.frameCount; i++)
                {
                        // The font's height is that of its tallest glyph.
                        if (sheet.frameHeight (i) > height) height = sheet.frameHeight (i);
                }
                int             space = glyphIndex (' ');
                // Without a space glyph, a space is a third of the height: a height of 12 gives 4.
                spaceWidth = (space >= 0 ? sheet.frameWidth (space) : height / 3);
        }

        public final short getHeight()
        {
                return (short) height;
        }

        // Width of the text drawn on one line (a newline takes no room)
        public final short stringWidth (String text)
        {
                return (short) lineWidth (text, 0, text.length());
        }

        // Width of the widest line of the text
        public final short textWidth (String text)
        {
                int             widest = 0;
                int             start = 0;
                int             end;

                // '<=' makes text that ends in '\n' measure an empty last line, and empty text one
                // line of width 0. The loop ends because start passes the length.
                while (start <= text.length())
                {
                        end = text.indexOf ('\n', start);
                        if (end < 0) end = text.length();
                        int     width = lineWidth (text, start, end);
                        if (width > widest) widest = width;
                        start = end + 1;
                }
                return (short) widest;
        }

        // Draws the text on one line with its top left corner at x, y, clipped to the rect 'clipRect'
        public final void drawString (Graphics g, String text, int x, int y, Rect clipRect)
        {
                int             length = text.length();

                if (systemFont != null)
                {
                        g.setClip (clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                        // Marks the clip as changed, so the next backdrop drawing (Game.render,
                        // drawBackdrop) resets it.
                        AtlasSheet.clipDirty = true;
                        g.setFont (systemFont);

                        int     start = 0;
                        int     end;
                        while (start < length)
                        {
                                end = text.indexOf ('\n', start);
                                if (end < 0) end = length;
                                if (end > start)
                                {
                                        // a dark shadow keeps the text readable on light and dark backgrounds alike
                                        g.setColor (0);
                                        // The shadow is drawn first, one pixel right and down, so
                                        // the coloured text covers all but its edge.
                                        g.drawSubstring (text, start, end - start, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
                                        g.setColor (color);
                                        g.drawSubstring (text, start, end - start, x, y, Graphics.TOP | Graphics.LEFT);
                                        x += systemFont.substringWidth (text, start, end - start);
                                }
                                // A newline does not start a new line. The text goes on at the
                                // same y, after the previous part.
                                start = end + 1;
                        }
                        return;
                }

                clip[0] = clipRect.x;
                clip[1] = clipRect.y;
                clip[2] = clipRect.width;
                clip[3] = clipRect.height;

                for (int i = 0; i < length; i++)
                {
                        char    ch = text.charAt (i);
                        if (ch == '\n') continue;
                        int     glyph = (ch == ' ' ? -1 : glyphIndex (ch));
                        if (glyph < 0)
                        {
                                // Spaces and characters with no glyph both advance by spaceWidth,
                                // without letterSpacing.
                                x += spaceWidth;
                        }
                        else
                        {
                                sheet.drawFrameClipped (g, glyph, x, y, clip);
                                x += sheet.frameWidth (glyph) + letterSpacing;
                        }
                }
        }


// Internal methods

        // Width of the characters start..end-1 on one line
        private int lineWidth (String text, int start, int end)
        {
                if (systemFont != null)
                {
                        int     width = 0;
                        int     stop;
                        while (start < end)
                        {
                                stop = text.indexOf ('\n', start);
                                // A newline beyond 'end' belongs to later text, so the run stops
                                // at end.
                                if (stop < 0 || stop > end) stop = end;
                                width += systemFont.substringWidth (text, start, stop - start);
                                start = stop + 1;
                        }
                        return width;
                }

                // The right edge of the last glyph, or the pen position after a trailing space
                int             x = 0;
                int             extent = 0;
                for (int i = start; i < end; i++)
                {
                        char    ch = text.charAt (i);
                        if (ch == '\n') continue;
                        int     glyph = (ch == ' ' ? -1 : glyphIndex (ch));
                        if (glyph < 0)
                        {
                                x += spaceWidth;
                                if (x > extent) extent = x;
                        }
                        else
                        {
                                if (x + sheet.frameWidth (glyph) > extent) extent = x + sheet.frameWidth (glyph);
                                x += sheet.frameWidth (glyph) + letterSpacing;
                        }
                }
                // The spacing after the last glyph is not counted. Glyphs 5 and 6 wide with
                // letterSpacing 1 give 12, not 13. A trailing space of width 3 would make it 16.
                return extent;
        }

        // The frame of the character in the bitmap font, trying its other case when the font lacks it; -1 if none
        private int glyphIndex (char ch)
        {
                if (chars == null) return -1;
                int             index = chars.indexOf (ch);
                if (index < 0) index = chars.indexOf (Character.toUpperCase (ch));
                if (index < 0) index = chars.indexOf (Character.toLowerCase (ch));
                // Characters found beyond the sheet's frame count are treated as missing.
                return (index < sheet.frameCount ? index : -1);
        }
}
