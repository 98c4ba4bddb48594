/*
 * Keeps a ten-entry high-score table in the record store "puzzle": record ids 1 to 10 hold names
 * written with writeUTF, and ids 11 to 20 hold scores as ASCII decimal digits. The constructor
 * seeds the store when it has fewer than 20 records, then loads both arrays. insertScore edits the
 * arrays in memory and marks changed entries in dirty, and save or close writes only the marked
 * records back.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {

  private RecordStore store = null;
  /**
   * Indexes 0 to 9 flag names and 10 to 19 flag scores; entry k maps to record id k+1.
   */
  private boolean[] dirty;
  public String[] names = new String [10];
  public int[] scores = new int[10];

  public HighScores() {

    try {
      store = RecordStore.openRecordStore("puzzle", true);
      if (store.getNumRecords() < 20) {
        // Each seed record is the single digit '0', which loadScore reads as 0, so unseeded score
        // slots start at zero.
        byte[] b = {'0'};
        for (int i = 0; i <= 20; i++) {
          store.addRecord(b, 0, 1);
        }
        for (int i = 0; i < 10; ++i) {
          saveName(i + 1, "AAAA");
        }
      }
    } catch (Exception e) {
      System.out.println("Exception (cnstrctr):" + e);
    }

    int loadId = 1;
    for (int i = 0; i < 10; ++i) {
      names[i] = loadName(loadId++);
    }
    for (int i = 0; i < 10; ++i) {
      scores [i] = loadScore(loadId++);
    }
    dirty = new boolean[20];
    for (int i = 0; i < 20; ++i) {
      dirty[i] = false;
    }
  }

  public final boolean insertScore(String name, int score) {

    if(score > scores[9]) {
      int i;
      // Finds the first slot holding a lower score, so a new score ranks below equal ones; for
      // example, scores 50,40,30,... with score 35 give i=2. The loop stops before index 10
      // because score > scores[9].
      for (i = 0; scores[i] >= score; ++i)
        ;

      // Shifts entries i..8 down one place and drops the old tenth entry, marking both the name
      // and score records of each moved slot.
      for (int j = 9 - 1; j >= i; --j) {
        names[j + 1] = names[j];
        dirty[j + 1] = true;
        scores[j + 1] = scores[j];
        dirty[j + 10 + 1] = true;
      }
      names[i] = name;
      dirty[i] = true;
      scores[i] = score;
      dirty[i +10] = true;
      return true;
    }
    return false;
  }

  public final void close() {
    save();
    if (store == null) {
      return;
    }
    try {
      store.closeRecordStore();
      store = null;
      System.gc();
    } catch (Exception e) {
    }
  }

  private int loadScore(int id) {

    int num = 0;
    String str = "";
    byte[] b = null;
    try {
      if ((b = store.getRecord(id)) != null) {
        for (int i = 0; i < b.length; i++) {
          str += (char) b[i];
        }
      }
      // Builds the value one digit at a time; an empty record yields 0.
      int k = 0;
      while (k < str.length()) {
        num *= 10;
        int c = str.charAt(k) - '0';
        num += c;
        ++k;
      }
    } catch (RecordStoreException e) {
      System.out.println("Exception (load): " + e + " ID=" + id);
      num = 0;
    }
    return num;
  }

  /** load a high score name */
  private String loadName(int id) {
    try {
      String str = null;
      byte[] b = null;

      if ((b = store.getRecord(id)) == null)
        return "0";// return 0 string;

      ByteArrayInputStream byteInput = new ByteArrayInputStream(b);
      DataInputStream input = null;
      input = new DataInputStream(byteInput);
      str = input.readUTF();
      input.close();
      byteInput.close();
      return str.toString();
    } catch (Exception e) {
      return null;
    }
  }

  public final void save() {//sync
    int j = 0;
    for (int i = 0; i < 10; ++i) {
      // j is incremented before use, so name slot i is saved to record id i+1 and score slot i to
      // id i+11.
      if (dirty[j++] == true) {
        saveName(j, names[i]);
      }
    }
    for (int i = 0; i < 10; ++i) {
      if (dirty[j++] == true) {
        String tmp = "" + scores[i];

        int id = j;

            byte[] buffer = tmp.getBytes();
            try {
                store.setRecord(id, buffer, 0, buffer.length);
            } catch(RecordStoreException e) {
                System.out.println("Exception (save): " + e + " ID=" + id);
            }
      }
    }
    for (int i = 0; i < 20; ++i) {
      dirty[i] = false;
    }
  }

  /** save high score name */
  private void saveName(int id, String str) {
    ByteArrayOutputStream byteOut = null;
    DataOutputStream output = null;
    try {
      byteOut = new ByteArrayOutputStream();
      output = new DataOutputStream(byteOut);
      output.writeUTF(str);
      byte[] b = byteOut.toByteArray();
      store.setRecord(id, b, 0, b.length);
    } catch (Exception e) {
    }
  }
}
