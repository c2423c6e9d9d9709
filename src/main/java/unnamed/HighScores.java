/*
 * Keeps a high-score table of ten entries, highest first, filled with a fixed default list on
 * construction and on reset. submit adds an entry, re-sorts and drops the lowest, then asks the
 * app to save records. save and load move the table as score and name pairs in list order, and
 * load overwrites the existing entries in place.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class HighScores {
    
    /**
     * Ten entries, highest score first, after every reset, submit and load.
     */
    public Vector items = new Vector();
    /**
     * Default table; scores[i] pairs with names[i].
     */
    private static final int[] scores = new int[] {525, 500, 475, 450, 400, 350, 300, 250, 200, 150};
    private static final String[] names = new String[] {"MARTY", "KEV", "NEXTY", "IAN", "CHRIS", "MARK", "RJ", "JIM", "PAT", "JON"};
    
    // Shell sort with halving gaps
    public static final void sort(Vector vector) {
        // For ten entries the gaps are 5, 2 and 1; the last gap of 1 is a plain insertion sort,
        // which leaves the list fully ordered.
        int gap = vector.size() / 2;
        
        while (gap > 0) {
            for (int start = 0; start < gap; start++) {
                sortGap(vector, gap, start);
            }
            
            gap /= 2;
        }
    }
    
    /**
     * Insertion sort over the elements at start, start + gap, start + 2*gap and so on; each one
     * moves back while it scores at least as high as the element one gap before it. Equal scores
     * also swap, so ties keep no fixed order.
     */
    private static void sortGap(Vector v, int gap, int start) {
        for (int i = start + gap; i < v.size(); i += gap) {
            for (int j = i; (j >= gap) && (((HighScoreEntry) v.elementAt(j)).compareTo(v.elementAt(j - gap)) <= 0); j -= gap) {
                swap(v, j, j - gap);
            }
        }
    }
    
    private static void swap(Vector v, int i, int j) {
        Object tmp = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(tmp, j);
    }
    
    public HighScores() {
        reset();
    }
    
    /**
     * Replaces all current entries with the ten defaults.
     */
    public final void reset() {
        items.removeAllElements();
        
        for (int i = 0; i < 10; i++) {
            HighScoreEntry record = new HighScoreEntry(scores[i]);
            record.name = names[i];
            items.addElement(record);
        }
        
        sort(items);
    }
    
    /**
     * One line per entry in list order; toNameString gives matching lines, so the two columns line
     * up.
     */
    public final String toScoreString() {
        StringBuffer string = new StringBuffer();
        
        for (int i = 0; i < items.size(); i++) {
            HighScoreEntry record = (HighScoreEntry) items.elementAt(i);
            string.append(new StringBuffer().append("").append(record.score).append("\n").toString());
        }
        
        return string.toString();
    }
    
    public final String toNameString() {
        StringBuffer string = new StringBuffer();
        
        for (int i = 0; i < items.size(); i++) {
            HighScoreEntry record = (HighScoreEntry) items.elementAt(i);
            string.append(new StringBuffer().append(record.name).append("\n").toString());
        }
        
        return string.toString();
    }
    
    /**
     * Returns the 1-based place entry would take, or 0 if it does not beat the lowest score. With
     * the defaults, 460 beats the last score of 150, and the first lower entry is 450 at index 3,
     * so the result is 4; a tie with the lowest gives 0. The list must not be empty.
     */
    public final int rankOf(HighScoreEntry entry) {
        HighScoreEntry last = (HighScoreEntry) items.elementAt(items.size() - 1);
        
        if (last.compareTo(entry) <= 0) {
            return 0;
        }
        
        int size = items.size();
        
        for (int i = 0; i < size; i++) {
            HighScoreEntry record = (HighScoreEntry) items.elementAt(i);
            
            if (record.compareTo(entry) > 0) {
                return i + 1;
            }
        }
        
        return 0;
    }
    
    /**
     * Ignores an entry with the same score and name as one already listed. Otherwise it adds,
     * sorts and removes the lowest, so the size stays at ten and an entry that does not qualify
     * removes itself; it then saves.
     */
    public final void submit(HighScoreEntry entry) {
        int size = items.size();
        
        for (int i = 0; i < size; i++) {
            HighScoreEntry record = (HighScoreEntry) items.elementAt(i);
            
            if ((record.score == entry.score) && entry.name.equals(record.name)) {
                return;
            }
        }
        
        items.addElement(entry);
        sort(items);
        items.removeElementAt(items.size() - 1);
        GameApp.saveRecords();
    }
    
    /**
     * Writes each entry as an int score followed by a UTF name, in list order; an I/O error is
     * printed and the remaining entries are not written.
     */
    public final void save(DataOutputStream stream) {
        try {
            for (int i = 0; i < items.size(); i++) {
                HighScoreEntry entry = (HighScoreEntry) items.elementAt(i);
                stream.writeInt(entry.score);
                stream.writeUTF(entry.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads as many pairs as the list already holds, overwriting entries in place, so the stream
     * must come from save with the same count. On an error, entries not yet read keep their old
     * values, and the sort afterwards restores order.
     */
    public final void load(DataInputStream stream) throws IOException {
        try {
            for (int i = 0; i < items.size(); i++) {
                HighScoreEntry entry = (HighScoreEntry) items.elementAt(i);
                entry.score = stream.readInt();
                entry.name = stream.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        sort(items);
    }
    
}
