/*
 * Loads a map's record table from the resource /map/da/<mapId>.s, for example /map/da/7.s. The
 * file holds a big-endian int count followed by count groups of four bytes.
 */
package cn.valnevel.app;

import java.io.DataInputStream;
import java.io.InputStream;

public class MapData {

    public byte[][] records;

    public MapData(int mapId) {
        String path = "/map/da/" + String.valueOf(mapId) + ".s";
        try {
            InputStream is = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            int count = dis.readInt();
            records = null;
            records = new byte[count][4];
            for (int i = 0; i < records.length; i++) {
                for (int j = 0; j < 4; j++) {
                    records[i][j] = dis.readByte();
                }
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes come back signed, from -128 to 127.
     */
    public final int getRecordType(int idx) { return records[idx][0]; }
    public final int getRecordFlags(int idx) { return records[idx][3]; }
}
