/*
 * Holds the score, high score and per-type progress tables, and writes them as one flat run of
 * ints to a single RecordStorage record. Player changes levels and counts and calls markDirty;
 * save writes only when that flag is set and then clears it.
 */
package cn.valnevel.app;

import data.DataStream;
import data.RecordStorage;

public final class GameSave {
   public int score;
    public int hiScore;
    public int[][] levelData;
    public int[] counts;
    public int[] levels;
    public int[][] records;
    private boolean dirty;

    public GameSave() {
        records = new int[2][5]; 
        levelData = new int[3][12];
        levels = new int[3];
        counts = new int[3];
    }

    /**
     * Marks the save data as modified so it gets written out.
     */
    public final void markDirty() {
        this.dirty = true;
    }




    /**
     * The flag is cleared even when writing throws, so a failed write is not attempted again until
     * the next markDirty call.
     */
    public final void save(boolean dirty) {
        if (!this.dirty) {
            return;
        }
        try {
            byte[] recordData = new byte[256];

            DataStream recordStream = new DataStream(recordData);
            // The order here is the record layout: a leading 0, score, hiScore, 10 record values,
            // 36 level values, then 2 levels and 2 counts, 53 ints in all; a reader must take them
            // in the same order.
            recordStream.writeInt(0);
            recordStream.writeInt(this.score);
            recordStream.writeInt(this.hiScore);

           
            
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 5; j++)
                recordStream.writeInt(this.records[i][j]);
            }

             for (int i = 0; i < 3; i++) {
                 for (int j = 0; j < 12; j++)
                    recordStream.writeInt(this.levelData[i][j]);
            }

             for (int i = 0; i < 2; i++) 
                 recordStream.writeInt(this.levels[i]);
             for (int i = 0; i < 2; i++) 
                 recordStream.writeInt(this.counts[i]);

            RecordStorage.write("RECORD_MACROSS_TRAVELLER_FLY", recordData); 
        } catch (Exception eex) {
            eex.printStackTrace();
        }
        this.dirty = false;
    }

}
