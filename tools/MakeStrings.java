// Build tool: turns the text strings source (src/main/strings/ml.txt) into the /ml.bin resource that unnamed.Localizer.loadStrings reads.
//
// Usage: java tools/MakeStrings.java <ml.txt> <ml.bin>
//
// Source format (UTF-8):
//   # comment                      lines starting with '#' and blank lines are skipped
//   [en English]                   starts a locale: its code, a space, then the label shown in the menu
//   12<TAB>Some text\nmore text    one string: its id, a TAB, the text (\n newline)
// Ids not listed are empty strings; every locale must list the same ids.
//
// Output (java.io.DataOutputStream): short localeCount, short stringCount, (UTF code, UTF label) per locale,
// then for each locale stringCount UTF strings, id 0 first.

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MakeStrings {

    public static void main(String[] args) throws IOException {
        List<String> headers = new ArrayList<>();
        List<TreeMap<Integer, String>> locales = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            // Only lines beginning with '#' are comments; a '#' later in a line is kept as text.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                headers.add(line.substring(1, line.indexOf(']')));
                locales.add(new TreeMap<Integer, String>());
                continue;
            }
            int tab = line.indexOf('\t');
            // Every string line needs a locale header before it and a TAB; only the two characters
            // backslash and n become a newline.
            locales.get(locales.size() - 1).put(Integer.valueOf(line.substring(0, tab)), line.substring(tab + 1).replace("\\n", "\n"));
        }

        // The count comes from the first locale's highest id, so ids up to 139 give 140; missing
        // ids are written as "" and higher ids in other locales are dropped.
        int stringCount = locales.get(0).lastKey() + 1;
        new File(args[1]).getAbsoluteFile().getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(args[1]))) {
            out.writeShort(locales.size());
            out.writeShort(stringCount);
            for (String header : headers) {
                // The code ends at the first space; the label keeps any later spaces.
                int space = header.indexOf(' ');
                out.writeUTF(header.substring(0, space));
                out.writeUTF(header.substring(space + 1));
            }
            for (TreeMap<Integer, String> strings : locales) {
                for (int id = 0; id < stringCount; id++) {
                    // writeUTF takes at most 65535 encoded bytes per string.
                    out.writeUTF(strings.getOrDefault(id, ""));
                }
            }
        }
    }
}
