package unnamed;

import com.dorbeno.j2me.game.GameApp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LevelProgress {
   private int[] currentValues = new int[12];
   private int[] valueLimits = new int[12];
   private static final int[] maxValues = new int[]{0, 5, 10, 15, 20, 25, 30, 30, 25, 30, 30, 35};

   public LevelProgress() {
      this.reset();
   }

   public final void reset() {
      for (int i = 0; i < 12; i++) {
         this.currentValues[i] = maxValues[i];
         this.valueLimits[i] = WorldMapScreen.slotOrder[i / 4][i % 4];
      }

   }

   public final int validateIndex(int index) {
      if (this.currentValues[index] > maxValues[index]) {
         index = 0;
      }

      return index;
   }

   public final int getValue(int index) {
      return this.currentValues[index];
   }

   public final boolean canUpgrade(int index, int value) {
      return this.currentValues[index] < value && value >= 0;
   }

   public final void setValue(int index, int value, int limit) {
      this.currentValues[index] = value;
      this.valueLimits[index] = limit;
      GameApp.saveRecords();
   }

   public final void save(DataOutputStream stream) {
      try {
         int i = 0;
         while (i < this.currentValues.length) {
            stream.writeInt(this.currentValues[i]);
            stream.writeInt(this.valueLimits[i]);
            i += 1;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void load(DataInputStream dataStream) throws IOException {
      try {
         int i = 0;

         while (i < this.currentValues.length) {
            this.currentValues[i] = dataStream.readInt();
            this.valueLimits[i] = dataStream.readInt();
            i += 1;
         }
      } catch (Exception loadException) {
         loadException.printStackTrace();
      }

   }
}
