/*
 * Reads record 1 of the "Imperial" record store as a string, returning "000" if the store cannot
 * be opened or read.
 */
package cn.valnevel.app;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 读取存档
 * 
 */
public final class SaveStore {

  public RecordStore recordStore;

  public SaveStore() {
  }

  public final String readSave() {
    String data = "000";
    try {
      recordStore = RecordStore.openRecordStore("Imperial", false);
      data = new String(recordStore.getRecord(1));
      recordStore.closeRecordStore();
    } catch (RecordStoreException e) {
      e.printStackTrace();
    }
    return data;
  }
}
