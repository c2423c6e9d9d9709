// Build tool: turns the text strings source (src/main/strings/ml.txt) into the /ml.bin resource that unnamed.Localizer.loadStrings reads.
//
// Usage: java tools/MakeStrings.java <ml.txt> <ml.bin>
//
// Source format (UTF-8):
//   # comment                      lines starting with '#' and blank lines are skipped
//   [en English]                   starts a locale: its code, a space, then the label shown in the menu
//   12<TAB>Some text\nmore text    one string: its id, a TAB, the text (\n newline, \t tab, \\ backslash)
// Ids not listed are empty strings; every locale must list the same ids.
//
// Output (java.io.DataOutputStream): short localeCount, short stringCount, (UTF code, UTF label) per locale,
// then for each locale stringCount UTF strings, id 0 first.

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MakeStrings {

    static final class Locale {
        final String code;
        final String label;
        final TreeMap<Integer, String> strings = new TreeMap<>();

        Locale(String code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java tools/MakeStrings.java <ml.txt> <ml.bin>");
            System.exit(2);
        }
        List<Locale> locales = read(args[0]);
        byte[] data = build(locales, args[0]);

        File out = new File(args[1]);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(data);
        }
        System.out.println("MakeStrings: " + locales.size() + " locale(s), "
                + (locales.get(0).strings.isEmpty() ? 0 : locales.get(0).strings.lastKey() + 1)
                + " strings -> " + out + " (" + data.length + " bytes)");
    }

    static List<Locale> read(String path) throws IOException {
        List<Locale> locales = new ArrayList<>();
        Locale current = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            int lineNumber = 0;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (lineNumber == 1 && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    int close = line.indexOf(']');
                    int space = line.indexOf(' ');
                    if (close < 0 || space < 0 || space > close) {
                        fail(path, lineNumber, "a locale header is \"[code Label]\"");
                    }
                    current = new Locale(line.substring(1, space).trim(), line.substring(space + 1, close).trim());
                    if (current.code.isEmpty() || current.label.isEmpty()) {
                        fail(path, lineNumber, "a locale needs a code and a label");
                    }
                    for (Locale other : locales) {
                        if (other.code.equals(current.code)) {
                            fail(path, lineNumber, "locale " + current.code + " appears twice");
                        }
                    }
                    locales.add(current);
                    continue;
                }
                if (current == null) {
                    fail(path, lineNumber, "a string before the first [code Label] line");
                }
                int tab = line.indexOf('\t');
                String idText = tab < 0 ? line.trim() : line.substring(0, tab).trim();
                int id;
                try {
                    id = Integer.parseInt(idText);
                } catch (NumberFormatException e) {
                    fail(path, lineNumber, "expected <id><TAB><text>, got \"" + line + "\"");
                    return null;
                }
                if (id < 0 || id > Short.MAX_VALUE - 1) {
                    fail(path, lineNumber, "id " + id + " out of range");
                }
                if (current.strings.containsKey(id)) {
                    fail(path, lineNumber, "id " + id + " appears twice in locale " + current.code);
                }
                String text = tab < 0 ? "" : unescape(line.substring(tab + 1), path, lineNumber);
                current.strings.put(id, text);
            }
        }
        if (locales.isEmpty()) {
            fail(path, 0, "no locale");
        }
        Locale first = locales.get(0);
        for (Locale locale : locales) {
            if (!locale.strings.keySet().equals(first.strings.keySet())) {
                TreeMap<Integer, String> missing = new TreeMap<>(first.strings);
                missing.keySet().removeAll(locale.strings.keySet());
                TreeMap<Integer, String> extra = new TreeMap<>(locale.strings);
                extra.keySet().removeAll(first.strings.keySet());
                fail(path, 0, "locale " + locale.code + " differs from " + first.code
                        + ": missing ids " + missing.keySet() + ", extra ids " + extra.keySet());
            }
        }
        return locales;
    }

    static String unescape(String text, String path, int lineNumber) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (i + 1 >= text.length()) {
                fail(path, lineNumber, "a lone backslash at the end of the text");
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n':
                    out.append('\n');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case '\\':
                    out.append('\\');
                    break;
                default:
                    fail(path, lineNumber, "unknown escape \\" + next + " (use \\n, \\t or \\\\)");
            }
        }
        return out.toString();
    }

    static byte[] build(List<Locale> locales, String path) throws IOException {
        int stringCount = locales.get(0).strings.isEmpty() ? 0 : locales.get(0).strings.lastKey() + 1;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(locales.size());
        out.writeShort(stringCount);
        for (Locale locale : locales) {
            out.writeUTF(locale.code);
            out.writeUTF(locale.label);
        }
        for (Locale locale : locales) {
            for (int id = 0; id < stringCount; id++) {
                String text = locale.strings.get(id);
                out.writeUTF(text == null ? "" : text);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    static void fail(String path, int lineNumber, String message) {
        System.err.println(path + (lineNumber > 0 ? ":" + lineNumber : "") + ": " + message);
        System.exit(1);
    }
}
