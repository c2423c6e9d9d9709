package unnamed;

public final class HighScoreEntry {
    
    public int score;
    public String name;

    public HighScoreEntry(int score) {
        this.name = "NAME";
        this.score = score;
    }

    public final int compareTo(Object o) {
        HighScoreEntry record2;

        record2 = (HighScoreEntry) o;
        return record2.score - this.score;
    }
}
