/*
 * Keeps one saved-game string in record 1 of the "MotherLoadSave" record store and caches it in
 * the static savedData field. openStore opens or creates the store, and it reads or seeds the
 * record only once, guarded by initialized. saveData overwrites record 1, opening and closing the
 * store around the write when no handle is open. getSavedData runs the first load on demand, and
 * every caller shares the one static handle and cached string.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameSaveStore {
    private GameSaveStore() {
    } // Class should not be instantiatable

    public static RecordStore store;
    public static boolean initialized = false;
    public static boolean newSave = false;
    public static String savedData;

    /**
     * Runs only on an empty store, so addRecord creates the first record, which RMS numbers 1;
     * every later getRecord and setRecord depends on that ID. An encoding failure becomes a
     * RecordStoreException, so either failure closes the store and is only logged.
     */
    private static void writeInitialRecord() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] record;

        try {
            try {

                dos.writeUTF("0#20!0@0$0^0&0*0/0|0[0]0:0;0<0>0+0#0!0@0$0^0&0*0/0|0[0]0:0;0(0)0%0-0A0B0");
                record = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                System.out.println(e);
                throw new RecordStoreException();
            }
            store.addRecord(record, 0, record.length);
        } catch (RecordStoreException ex) {
            closeStore();
            System.out.println(ex);
        }
    }

    public static void openStore() {

        try {
            byte[] recordTemp;
            store = RecordStore.openRecordStore("MotherLoadSave", true);
            // Once loaded, later calls only reopen the handle and return without rereading record
            // 1, which leaves the caller holding an open store.
            if (initialized) {
                return;
            }

            // An empty store marks a new save; the seed string is written, but savedData is not
            // set from it and stays null until saveData runs.
            if (store.getNumRecords() == 0) {
                newSave = true;
                System.out.println("..Initializing Game..");
                writeInitialRecord();
            } else {
                System.out.println("..Opening Game..");
                newSave = false;
                if ((recordTemp = store.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(recordTemp);
                        DataInputStream dis = new DataInputStream(bais);
                        savedData = dis.readUTF();
                        dis.close();
                        if(savedData.equals("")) {
                            savedData = "";
                            saveData(savedData);
                        }
                    } catch (IOException ioexception) {
                    }
                }

            }
            // A swallowed decode error still reaches this line, so that read is not retried, while
            // a RecordStoreException skips it and lets the next call try again.
            initialized = true;
        } catch (RecordStoreException ex) {
            System.out.println(ex);
        }
    }

    /**
     * Close the <code>RecordStore</code>. Release all the resources that we have used
     */
    private static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            store = null;
        }
    }

    /**
     * writeUTF's two-byte length prefix allows at most 65535 encoded bytes, and a longer string is
     * dropped like any store error. Without an open handle, openStore also does the one-time load
     * or seeding before the overwrite, and the finally block closes the store even if setRecord
     * fails.
     */
    public static void saveData(String dataString) {
        byte[] record;
        try {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(dataString);
                record = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
            if (store == null) {
                openStore();
                // A store that could not be opened fails like a failed write.
                if (store == null) {
                    throw new RecordStoreException();
                }
                try {
                    store.setRecord(1, record, 0, record.length);
                } finally {
                    closeStore();
                }
            } else {
                store.setRecord(1, record, 0, record.length);                
            }
        } catch (RecordStoreException re) {
        }
        
        // The cache takes the new string whether or not the record write succeeded.
        savedData = dataString;
    }

    /**
     * The first call opens and closes the store just to fill the cache. Later calls clear newSave
     * once the cache is non-null, so after a new game's first saveData, the next call reports an
     * existing save.
     */
    public static String getSavedData() {
        if(!initialized) {
            System.out.println("..gameHaveBeenInit.."+initialized);
            openStore();
            closeStore();
        } else {
            if(savedData != null)
                newSave = false;
        }
            
        return savedData;
    }
}
