/*
 * Keeps a best run count and a venue for each of 12 slots, seeded from fixed defaults and the
 * world map's slot order. The slots are saved or loaded as 12 interleaved int pairs, and setBest
 * asks the app to save records after every change.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LevelProgress {
   private int[] bestRuns = new int[12];
   private int[] venues = new int[12];
   private static final int[] defaultBests = new int[]{0, 5, 10, 15, 20, 25, 30, 30, 25, 30, 30, 35};

   public LevelProgress() {
      this.reset();
   }

   public final void reset() {
      for (int i = 0; i < 12; i++) {
         this.bestRuns[i] = defaultBests[i];
         // Slot i takes its venue from row i/4, column i%4, so slots 0-3 use row 0, 4-7 row 1 and
         // 8-11 row 2.
         this.venues[i] = WorldMapScreen.slotOrder[i / 4][i % 4];
      }

   }

   public final int validateIndex(int index) {
      // Returns 0 when the slot's stored best is above its default; otherwise the index is
      // returned unchanged.
      if (this.bestRuns[index] > defaultBests[index]) {
         index = 0;
      }

      return index;
   }

   public final int getBest(int index) {
      return this.bestRuns[index];
   }

   public final boolean isNewBest(int index, int runs) {
      // Equal or negative runs never count as a new best.
      return this.bestRuns[index] < runs && runs >= 0;
   }

   public final void setBest(int index, int runs, int venue) {
      this.bestRuns[index] = runs;
      this.venues[index] = venue;
      GameApp.saveRecords();
   }

   public final void save(DataOutputStream stream) {
      try {
         int i = 0;
         while (i < this.bestRuns.length) {
            stream.writeInt(this.bestRuns[i]);
            stream.writeInt(this.venues[i]);
            i += 1;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void load(DataInputStream dataStream) throws IOException {
      try {
         int i = 0;

         // A read failure is printed and ends the loop, and later slots keep their previous
         // values.
         while (i < this.bestRuns.length) {
            this.bestRuns[i] = dataStream.readInt();
            this.venues[i] = dataStream.readInt();
            i += 1;
         }
      } catch (Exception loadException) {
         loadException.printStackTrace();
      }

   }
}
