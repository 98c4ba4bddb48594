package engine;

import java.io.InputStream;

import data.DataStream;
import data.RecordStorage;

/**
 * Reads single values of the game's saved record.
 */
public final class Storage {

    /** The int at the given index of the saved record (record 0 is the only one); 0 when none. */
    public static int read(int record, int index) {
        try {
            // Null means nothing has been saved yet, so 0 is returned.
            InputStream in = RecordStorage.openRead("RECORD_MACROSS_TRAVELLER_FLY");
            if (in != null) {
                DataStream data = new DataStream(in);
                int v = 0;
                // Reads index + 1 ints and keeps the last: index 2 reads three.
                for (int i = 0; i <= index; i++) {
                    v = data.readInt();
                }
                return v;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
