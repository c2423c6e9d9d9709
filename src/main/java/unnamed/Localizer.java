/*
 * Holds the string table for one locale, read from a bundled resource, along with the list of
 * available locales. loadStrings reads the header and locale list and picks a locale from the
 * device setting if none is chosen yet. It then reads the locale tables in order and keeps only
 * the chosen one. setLocale switches by rereading the resource, and readLocale and writeLocale
 * store the chosen index as a short.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Localizer {
    public static int currentIndex = -1;
    public static int localeCount = 0;
    public static int stringCount = 0;
    public static String[] localeCodes;
    public static String[] localeLabels;
    public static String[] strings;
    public static String resourcePath;

    // Resource layout: locale count, string count, (code, label) per locale, then one string table per locale
    public static final void loadStrings(String path) {
        resourcePath = path;
        InputStream resource = Application.instance.getClass().getResourceAsStream(path);
        DataInputStream stream = new DataInputStream(resource);

        try {
            localeCount = stream.readShort();
            stringCount = stream.readShort();
            // The arrays are sized only on the first load; later loads reuse them, so the resource
            // must keep the same locale and string counts.
            if (localeCodes == null) {
                localeCodes = new String[localeCount];
                localeLabels = new String[localeCount];
                strings = new String[stringCount];
            }

            int index;
            for (index = 0; index < localeCodes.length; ++index) {
                localeCodes[index] = stream.readUTF();
                localeLabels[index] = stream.readUTF();
            }

            // A locale restored by readLocale before loading skips detection.
            if (currentIndex == -1) {
                detectLocale();
            }

            index = 0;

            // The tables lie one after another, so each table before the chosen one is read and
            // discarded, and reading stops once the chosen table is filled.
            while (true) {
                if (index > currentIndex) {
                    return;
                }

                for (int stringIndex = 0; stringIndex < stringCount; ++stringIndex) {
                    String value = stream.readUTF();
                    if (index == currentIndex) {
                        strings[stringIndex] = value;
                    }
                }

                ++index;
            }
        } catch (IOException e) {
        } finally {
            // A read error ends loading silently and keeps the strings stored so far; the stream
            // is closed either way.
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

    }

    public static final void detectLocale() {
        String locale = System.getProperty("microedition.locale");

        // Matching is by prefix and the first match wins, e.g. a device locale "en-GB" matches a
        // code "en"; a null locale or no match falls back to index 0.
        for (int index = 0; locale != null && index < localeCount; ++index) {
            if (locale.startsWith(localeCodes[index])) {
                currentIndex = index;
                break;
            }
        }

        if (currentIndex == -1) {
            currentIndex = 0;
        }

    }

    public static final void setLocale(int index) {
        currentIndex = index;
        loadStrings(resourcePath);
    }

    public static final void readLocale(DataInputStream stream) throws IOException {
        try {
            currentIndex = stream.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final void writeLocale(DataOutputStream stream) {
        try {
            stream.writeShort(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static final String getString(int index) {
        // An index out of range returns a visible marker string instead of throwing.
        return index >= 0 && index < stringCount ? strings[index] : "XX LANGUAGE ERROR XX";
    }
}
