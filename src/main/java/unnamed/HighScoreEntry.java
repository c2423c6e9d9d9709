/*
 * One name and score; compareTo is negative when this entry scores higher, so sorting ascending
 * lists the highest first.
 */
package unnamed;

public final class HighScoreEntry {
    
    public int score;
    public String name;

    public HighScoreEntry(int score) {
        this.name = "NAME";
        this.score = score;
    }

    public final int compareTo(Object o) {
        return ((HighScoreEntry) o).score - this.score;
    }
}
