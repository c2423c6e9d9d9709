/*
 * Holds a set of rectangular frames cut from one or more images and draws them. Each frame has
 * four shorts in regions. When the sheet uses several images, each frame also has a byte in
 * imageIndex that picks its image, and getImage joins the two. Sheets come from ImageAtlas
 * parsing, from fromFile for one whole image, or from createBlank plus copyFrame, which paints
 * other sheets' frames side by side into one mutable image. Both draw methods return silently when
 * the frame's image is not loaded and honour the static clipDirty flag, and drawFrameClipped
 * shares a static scratch array between calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AtlasSheet
{

// static variables
        public static boolean alwaysDraw = false;


// member variables
        public int		frameCount;
        /**
         * Fill cursor used while an ImageAtlas parses lines: it counts frames whose regions are
         * already set, so it ends equal to frameCount; fromFile and createBlank leave it at 0.
         */
        public int              count;

        /**
         * Four shorts per frame, so frame n starts at n * 4; setRegion casts to short, so values
         * outside the short range do not survive.
         */
        public short[]          regions;        // Packed as: left, top, width, height
        /**
         * Distinct image names, stored without a leading slash; slot i names images[i], and
         * addName keeps duplicates out.
         */
        public Vector           imageNames = new Vector();
        public Image[]          images;

        // IMPORTANT: only valid if 'images.length' > 1
        public byte[]           imageIndex;

        // ------------------------------------------------------

        // static temporary objects used throughout the classes
        private static int[] clipBounds = new int[4];

        // static variables
        /**
         * Set to true if you want the drawFrame() methods of the atlas sheet to reset the clip region
         * (this will take the dims from the GameBase to determine the size of the clip region).
         */
        public static boolean clipDirty = false;

// Methods
        public final short getX (int index)
        {
                // index << 2 is index * 4: frame 3 reads regions[12], and getY, frameWidth and
                // frameHeight read 13, 14 and 15.
                return regions[index << 2];
        }

        public final short getY (int index)
        {
                return regions[(index << 2) + 1];
        }

        public final short frameWidth (int index)
        {
                return regions[(index << 2) + 2];
        }

        public final short frameHeight (int index)
        {
                return regions[(index << 2) + 3];
        }

        public final void setRegion (int index, int left, int top, int width, int height)
        {
                // regions must hold at least (index + 1) * 4 entries, or these stores throw
                // ArrayIndexOutOfBoundsException.
                index <<= 2;
                regions[index + 0] = (short) left;
                regions[index + 1] = (short) top;
                regions[index + 2] = (short) width;
                regions[index + 3] = (short) height;
        }

        /**
         * Returns the slot of name and appends it only when absent, so adding "a", "b", "a"
         * returns 0, 1, 0 and leaves two names.
         */
        public final int addName (String name)
        {
                int             index;

                if ((index = indexOfName (name)) == -1)
                {
                        index = imageNames.size();
                        imageNames.addElement (name);
                }

                return index;
        }

        public final int indexOfName (String name)
        {
                // Linear search with equals; returns -1 when the name is not listed.
                for (int i = 0; i < imageNames.size(); i++)
                {
                        if (imageNames.elementAt (i).equals (name))
                        {
                                return i;
                        }
                }
                return -1;
        }

        public final Image getImage (int index)
        {
                // Without imageIndex every frame maps to images[0]; otherwise the frame's byte
                // picks the image slot.
                if (imageIndex == null) return images[0];
                return images[imageIndex[index]];
        }

        /**
         * Builds a one-frame sheet whose region covers the whole image; the name is stored without
         * a leading slash, as ImageAtlas stores names, and the slash is put back for loading.
         */
        public static final AtlasSheet fromFile (String filename)
        {

                AtlasSheet              sheet = new AtlasSheet();

                if (filename.startsWith ("/"))
                {
                        filename = filename.substring (1, filename.length());
                }

                sheet.addName (filename);
                sheet.images = new Image[1];
                sheet.regions = new short [4];
                // loadImage first returns a matching image already held by a registered atlas,
                // else reads the file; on failure it returns null and the region becomes 0 by 0 at
                // the origin.
                sheet.images[0] = ImageAtlas.loadImage ('/' + filename);
                if (sheet.images[0] != null) sheet.setRegion (0, 0, 0, sheet.images[0].getWidth(), sheet.images[0].getHeight());
                else sheet.setRegion (0, 0, 0, 0, 0);
                sheet.frameCount = 1;

                return sheet;

        }

        /**
         * Makes one mutable image of the given size in images[0]; imageIndex stays null, so every
         * frame draws from that image, which copyFrame fills. Returns null if the image cannot be
         * created, for example for a non-positive size.
         */
        public static final AtlasSheet createBlank (int imageWidth, int imageHeight, int frameCount)
        {

                try
                {
                        AtlasSheet              sheet = new AtlasSheet();
                        sheet.images = new Image[frameCount];
                        sheet.regions = new short [frameCount * 4];
                        sheet.frameCount = frameCount;
                        sheet.images[0] = Image.createImage (imageWidth, imageHeight);
                        return sheet;
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        return null;
                }
        }

        // Copies frame 'srcFrame' of 'source' into frame 'dstFrame' of this sheet, laid out side by side
        public final void copyFrame (AtlasSheet source, int srcFrame, int dstFrame)
        {

                try
                {

                        // Frames are placed in a row at dstFrame times the source width: copying
                        // frames 10 pixels wide, dstFrame 2 gets left 20, top 0. Frames of
                        // differing widths would overlap or leave gaps.
                        setRegion (dstFrame, dstFrame * source.frameWidth (srcFrame), 0, source.frameWidth (srcFrame), source.frameHeight (srcFrame));

                        // Drawing goes through drawFrame, so the target position must also pass
                        // its on-screen test against GameBase.clipRegion unless alwaysDraw is set.
                        if (source.getImage (srcFrame) != null) source.drawFrame (getImage (dstFrame).getGraphics(), srcFrame, getX (dstFrame), getY (dstFrame));

                }
                catch (Exception e)
                {

                        e.printStackTrace();

                }

        }

        public final void clearImages()
        {
                // Drops the references; getImage then returns null and both draw methods return
                // without drawing until reloadImages runs.
                for (int i = 0; i < images.length; i++) images[i] = null;
        }

        public final void reloadImages()
        {
                String atlas;

                for (int i = 0; i < images.length; i++)
                {
                        atlas = (String) imageNames.elementAt (i);
                        // Only empty slots are reloaded, each by its matching name, through
                        // loadImage and its atlas cache.
                        if (images[i] == null) images[i] = ImageAtlas.loadImage ('/' + atlas);
                }
        }

        // Draw a frame of the sheet to the specified graphics at position x,y
        public final void drawFrame (Graphics g, int frame, int x, int y)
        {
                Image image;
                try
                {
                        image = getImage (frame);
                        if (image == null)
                        {
                                return;
                        }
                        // Culls frames wholly outside the screen-sized window at
                        // GameBase.clipRegion: with clipRegion.x 0, screenWidth 240 and a frame 32
                        // wide, x from -31 to 239 passes.
                        if (alwaysDraw || ((x + frameWidth (frame) > GameBase.clipRegion.x)
                                        && (x - GameBase.clipRegion.x < GameBase.screenWidth)
                                        && (y + frameHeight (frame) > GameBase.clipRegion.y)
                                        && (y - GameBase.clipRegion.y < GameBase.screenHeight)))
                        {
                                // The clip is reset to twice the screen size once, then the flag
                                // is cleared, so later draws keep whatever clip is set.
                                if (clipDirty)
                                {
                                        g.setClip (0, 0, GameBase.screenWidth*2, GameBase.screenHeight*2);
                                        clipDirty = false;
                                }
                                // Source width is the frame width cut at the image's right edge:
                                // region x 100, width 40 in a 120-pixel image gives min(140, 120)
                                // - 100 = 20, so drawRegion never reads past the image.
                                int xmax = (getX (frame) + frameWidth (frame) < image.getWidth() ? getX (frame) + frameWidth (frame) : image.getWidth()) - getX (frame);
                                int ymax = (getY (frame) + frameHeight (frame) < image.getHeight() ? getY (frame) + frameHeight (frame) : image.getHeight()) - getY (frame);
                                g.drawRegion (image, getX (frame), getY (frame), xmax, ymax, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                        }
                }
                catch (Exception e)
                {
                }
        }

        // Draw a frame of the sheet to the specified graphics at position x,y, clipped to the rect clip[]
        public final void drawFrameClipped (Graphics g, int frame, int x, int y, int[] clip)
        {
                Image image;
                try
                {
                        image = getImage (frame);
                        if (image == null)
                        {
                                return;
                        }

                        // clip is {x, y, width, height}; the drawn area starts at the later of the
                        // frame's and the clip's left and top edges.
                        clipBounds[0] = (x > clip[0] ? x : clip[0]);
                        clipBounds[1] = (y > clip[1] ? y : clip[1]);

                        int             xmax = (getX (frame) + frameWidth (frame) < image.getWidth() ? getX (frame) + frameWidth (frame) : image.getWidth()) - getX (frame); // image right edge minus x
                        int             ymax = (getY (frame) + frameHeight (frame) < image.getHeight() ? getY (frame) + frameHeight (frame) : image.getHeight()) - getY (frame); // image bottom edge minus y

                        // Example: x 10, clip {20, 0, 50, 50}, frame 30 wide: clipBounds[0] is 20,
                        // the right edge is min(40, 70) = 40, width 20, and the source starts 10
                        // pixels into the frame.
                        clipBounds[2] = (x + xmax < clip[0] + clip[2] ? x + xmax : clip[0] + clip[2]) - clipBounds[0];  // longest drawable line is shortest of (image right line or clip region right line)
                        clipBounds[3] = (y + ymax < clip[1] + clip[3] ? y + ymax : clip[1] + clip[3]) - clipBounds[1];  // longest drawable line is shortest of (image bottom line or clip region bottom line)

                        // don't try drawing 0-width rect
                        if ((clipBounds[2] <= 0) || (clipBounds[3] <= 0)) return;

                        if (clipDirty)
                        {
                                g.setClip (0, 0, GameBase.screenWidth*2, GameBase.screenHeight*2);
                                clipDirty = false;
                        }

                        // find draw pt
                        g.drawRegion (image, getX (frame) + (clipBounds[0] - x), getY (frame) + (clipBounds[1] - y), clipBounds[2], clipBounds[3], Sprite.TRANS_NONE, clipBounds[0], clipBounds[1], Graphics.TOP | Graphics.LEFT);
                }
                catch (Exception e)
                {
                }
        }
}
