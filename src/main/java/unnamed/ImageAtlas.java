/*
 * Reads a text atlas resource and builds one AtlasSheet per key. Each line names an image, a sheet
 * key, a character code and a frame rectangle. Parsing takes two passes: the first counts frames
 * and distinct image names per sheet so the arrays can be sized, and the second fills regions and
 * imageIndex and can preload images. Each constructed atlas joins a static list, which findImage
 * and loadImage search for an already loaded image before reading a file. loadAtlasImage keeps the
 * most recent atlas image in a one-entry cache, and unloadAll and loadAll drop and restore every
 * sheet's images.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageAtlas
{

// Variables
        private Hashtable           sheets     = new Hashtable();
        /**
         * One-entry cache for loadAtlasImage, keyed by lastName.
         */
        private static Image        lastImage  = null;
        private static String       lastName;
        /**
         * Each atlas whose file was found, in construction order, until unregister; findImage
         * searches them in this order.
         */
        private static Vector       atlases    = new Vector();

        // Temp lines buffer for loading
        private String[]            lines      = null;

        // If non-null, the character code of each frame is appended to this buffer as it is loaded
        public  static String       charBuffer;


// Methods

        // Loads the atlas information from the file specified; if 'loadFrames' is true then all frames are preloaded;
        // if 'collectText' is true then each frame's character code is appended to the static char buffer
        public ImageAtlas (String file, boolean createSheets, boolean loadFrames, boolean collectText)
        {

                // charBuffer is static, so each construction resets it; with collectText false it
                // becomes null and parseLine appends nothing.
                if (collectText) charBuffer = "";
                else charBuffer = null;

                int     charCount  = 0;
                int     lineCount  = 0;

                int     lineStart  = 0;
                int     lineIndex  = 0;

                InputStream     is;

                // A missing resource returns before registration, leaving an atlas with no sheets.
                if ((is = this.getClass().getResourceAsStream (file)) == null) return;

                InputStreamReader           isr     = new InputStreamReader (is);
                char                        buffer[]  = null;

                Application.beginLoading();

                try
                {
                        buffer = new char[16384];
                        // Read to the end, growing the buffer as needed
                        for (int read; (read = isr.read (buffer, charCount, buffer.length - charCount)) > 0; )
                        {
                                charCount += read;
                                // Doubling when full means read is never asked for zero chars,
                                // which would end the loop early, and leaves room for the newline
                                // added below: exactly 16384 chars grow the buffer to 32768.
                                if (charCount == buffer.length)
                                {
                                        char grown[] = new char[buffer.length * 2];
                                        System.arraycopy (buffer, 0, grown, 0, charCount);
                                        buffer = grown;
                                }
                        }
                        is.close();
                }
                catch (IOException e) {}

                // A last line without a newline still ends there
                if ((charCount > 0) && (buffer[charCount - 1] != '\n')) buffer[charCount++] = '\n';

                // Lines are counted by newline, and each is carved out without its '\n'.
                for (int i = 0; i < charCount; i++) if (buffer[i] == '\n') lineCount++;
                lines = new String[lineCount];

                // Carve up into separate lines
                for (int i = 0; i < charCount; i++)
                {
                        if (buffer[i] == '\n')
                        {
                                // Add line
                                lines[lineIndex] = new String (buffer, lineStart, i - lineStart);
                                lineIndex++;
                                lineStart = i + 1;
                        }
                }

                // Pre-parse lines to count number of frames-per-sheet
                Vector            sheetKeys = new Vector();
                AtlasSheet        sheet      = null;
                String            key;

                for (int i = 0; i < lineCount; i++)
                {
                        key = parseKey (lines[i]);
                        // A key seen for the first time gets a new sheet; frameCount becomes the
                        // total number of frames, while count stays 0 for parseLine to use as its
                        // fill cursor.
                        if ((sheet = (AtlasSheet) sheets.get (key)) == null)
                        {
                                // Create frame index vector and hashtable entry
                                sheet = new AtlasSheet();
                                sheet.frameCount = 0;
                                sheet.count = 0;
                                sheets.put (key, sheet);
                                sheetKeys.addElement (new String (key));
                        }
                        sheet.addName (parseImageName (lines[i]));
                        sheet.frameCount++;
                }

                // Allocate the regions[] and imageIndex[] arrays here
                for (int i = 0; i < sheetKeys.size(); i++)
                {
                        key = (String) sheetKeys.elementAt (i);
                        sheet = (AtlasSheet) sheets.get (key);
                        sheet.regions = new short [sheet.frameCount * 4];
                        // imageIndex exists only for sheets drawing from more than one image; a
                        // single-image sheet maps every frame to images[0].
                        if (sheet.imageNames.size() > 1) sheet.imageIndex = new byte [sheet.frameCount];
                        sheet.images = new Image [sheet.imageNames.size()];
                }

                // Registering before parseLine lets preloading find images this atlas has already
                // loaded, so frames sharing a file load it once.
                atlases.addElement (this);

                // Fill in the regions[] and imageIndex[] arrays here
                for (int i = 0; i < lineCount; i++)
                {
                        parseLine (lines[i], loadFrames);
                        // Each line is released once parsed, so it can be collected.
                        lines[i] = null;
                }

                // Free the line buffer
                lines = null;

                // Force garbage collect here
                lastImage = null;
                // With lastImage cleared, the sheets are the only holders here of loaded images
                // when garbage is collected.
                Application.collectGarbage();

        }

        public final void unregister()
        {
                // After this, findImage no longer searches the atlas, though its sheets keep their
                // images.
                atlases.removeElement (this);
        }

        // Loads the specified image
        public static final Image loadImage (String file)
        {
                Image   image = null;

                // Check cache
                if ((image = ImageAtlas.findImage (file)) != null) return image;

                // On a cache miss, garbage is collected before createImage; the loaded image is
                // returned but not cached by this method, and an unreadable file gives null.
                Application.collectGarbage();
                Application.beginLoading();
                try
                {
                        System.out.println ("Loading PNG " + file);
                        return Image.createImage (file);
                }
                catch (IOException e)
                {
                        System.out.println ("** Failed loading PNG " + file + " **");
                        return null;
                }

        }

        public final AtlasSheet getSheet (String name)
        {
                // Returns null for an unknown key.
                return (AtlasSheet) sheets.get (name);
        }



// ****************************** Internal methods ****************************************

        // Parse the sheet key (between the first '/' and the following '_') of given line
        private String parseKey (String line)
        {

                int   slash = line.indexOf ('/');
                // The underscore search starts at the slash, so underscores in the image name are
                // ignored.
                int   underscore = line.indexOf ('_', slash);

                return new String (line.substring (slash + 1, underscore));

        }

        // Parse the image name (before the first '/') of given line
        private String parseImageName (String line)
        {

                int   slash = line.indexOf ('/', 0);
                return new String (line.substring (0, slash));

        }


        // Parse the offset, width, and height from the provided line
        private void parseLine (String line, boolean preload)
        {

                // Example line "sheet.png/font_065:0,0,8,10": image name "sheet.png", key "font",
                // code "065", and region x 0, y 0, width 8, height 10.
                String          key        = parseKey (line);
                String          imageName  = parseImageName (line);
                int             underscore = line.indexOf ('_', line.indexOf ('/'));
                int             colon      = line.indexOf (':');
                int             comma1     = line.indexOf (',', colon + 1);
                int             comma2     = line.indexOf (',', comma1 + 1);
                int             comma3     = line.indexOf (',', comma2 + 1);
                int             end        = line.length();

                int             offsetX;
                int             offsetY;
                int             width;
                int             height;

                AtlasSheet      sheet;

                // Extract sub-image rect
                offsetX = Integer.parseInt (line.substring (colon + 1, comma1));
                offsetY = Integer.parseInt (line.substring (comma1 + 1, comma2));

                width = Integer.parseInt (line.substring (comma2 + 1, comma3));
                // height runs to the end of the line, so nothing may follow the last number.
                height = Integer.parseInt (line.substring (comma3 + 1, end));

                // Add frame to hashtable
                sheet = (AtlasSheet) sheets.get (key);

                // count is the next frame slot, so a sheet's frames are filled in file order.
                if (sheet.imageIndex != null) sheet.imageIndex[sheet.count] = (byte) sheet.indexOfName (imageName);

                sheet.setRegion (sheet.count, offsetX, offsetY, width, height);

                // Preload image
                if (preload) loadFrame (sheet, sheet.count);

                // If storing frame characters, add it here
                if (charBuffer != null)
                {
                        // The first three characters after the underscore are read as a decimal
                        // char code: "065" appends char 65.
                        String      code = line.substring (underscore + 1, colon);
                        int         ch = Integer.parseInt (code.substring (0, 3));
                        charBuffer += ((char) ch);
                }

                sheet.count++;

        }

        // Use this to load atlas images; the last one loaded is cached so repeated requests for it are cheap
        public static final Image loadAtlasImage (String atlas)
        {
                // Repeated requests for the same name return the cached image without reloading.
                if ((lastImage == null) || (lastName.compareTo (atlas) != 0))
                {
                        // The old image is released before loading, so it can be collected during
                        // loadImage's garbage collection.
                        lastImage = null;
                        lastImage = ImageAtlas.loadImage (('/') + atlas);
                        lastName = atlas;
                }
                return (lastImage);
        }

        // Loads an atlas frame
        public static final void loadFrame (AtlasSheet sheet, int frame)
        {

                // Frames sharing an image slot share one load.
                byte                    index = (sheet.imageIndex != null ? sheet.imageIndex[frame] : 0);

                // If needed, load the image
                if (sheet.images[index] == null)
                {
                        String atlas = (String) sheet.imageNames.elementAt (index);
                        sheet.images[index] = ImageAtlas.loadAtlasImage (atlas);
                }

        }

        public final void unloadAll()
        {

                Enumeration     enumeration = sheets.elements();
                AtlasSheet      sheet;

                while (enumeration.hasMoreElements())
                {
                        sheet = (AtlasSheet) enumeration.nextElement();
                        // clearImages empties every slot, so frames in these sheets draw nothing
                        // until loadAll.
                        sheet.clearImages();
                }

        }


        public final void loadAll()
        {

                Enumeration     enumeration = sheets.elements();
                AtlasSheet              sheet;

                while (enumeration.hasMoreElements())
                {
                        sheet = (AtlasSheet) enumeration.nextElement();
                        // Reloads go through loadImage, not loadAtlasImage, so each empty slot
                        // checks the atlas caches first and then the file.
                        sheet.reloadImages();
                }

        }

        public static final Image findImage (String name)
        {
                ImageAtlas      atlas;

                // The first atlas in registration order that holds a loaded match wins.
                for (int i = 0; i < atlases.size(); i++)
                {
                        atlas = (ImageAtlas) atlases.elementAt (i);
                        Image image = atlas.findCachedImage (name);
                        if (image != null)
                        {
                                return (image);
                        }
                }

                return null;
        }

        public final Image findCachedImage (String name)
        {

                AtlasSheet      sheet;
                String          atlas;
                Enumeration     enumeration = sheets.elements();

                while (enumeration.hasMoreElements())
                {

                        sheet = (AtlasSheet) enumeration.nextElement();
                        for (int i = 0; i < sheet.imageNames.size(); i++)
                        {
                                atlas = (String) sheet.imageNames.elementAt (i);
                                if (sheet.images[i] != null)
                                {
                                        // Names are stored without a slash, so the lookup name
                                        // must start with '/'; empty slots never match.
                                        if (name.equals ('/' + atlas))
                                        {
                                                System.out.println ("found image " + name + " in cache. matched:" + atlas);
                                                return sheet.images[i];
                                        }
                                }
                        }
                }
                return null;
        }

}
