/*
 * Keeps one settings string in record 1 of the "GameSettings" record store and caches it in the
 * static settings field. openStore creates or reads the store once, guarded by initialized, and
 * saveSettings writes record 1, opening and closing the store around the write when no handle is
 * open. getSettings runs the first load on demand, and GameMidlet.destroyApp writes the sound
 * volume here as a decimal string when it is above zero.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsStore {
    private SettingsStore() {
    } // Class should not be instantiatable

    public static RecordStore store;
    public static boolean initialized = false;
    public static String settings;

    /**
     * Seeds record 1 with volume "3", the highest level.
     */
    private static void writeInitialRecord() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] record;

        try {
            try {

                // The cache is set here as well, so a fresh store still gives getSettings a value.
                settings = "3";
                dos.writeUTF(settings);
                record = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                System.out.println(e);
                throw new RecordStoreException();
            }
            // The first record added gets ID 1, which every later getRecord and setRecord uses.
            store.addRecord(record, 0, record.length);
        } catch (RecordStoreException ex) {
            closeStore();
            System.out.println(ex);
        }
    }

    private static void openStore() {

        try {
            byte[] recordTemp;
            store = RecordStore.openRecordStore("GameSettings", true);
            // Once loaded, later calls only reopen the handle and return without rereading record
            // 1.
            if (initialized) {
                return;
            }

            if (store.getNumRecords() == 0) {
                writeInitialRecord();
            } else {
                if ((recordTemp = store.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(recordTemp);
                        DataInputStream dis = new DataInputStream(bais);
                        settings = dis.readUTF();
                        dis.close();
                        // An empty stored string is replaced with a fixed default and written
                        // back. The store is still open here, so saveSettings takes its
                        // direct-write branch and leaves the handle open.
                        if(settings.equals("")) {
                            settings = "Easy*On:On";
                            saveSettings(settings);
                        }
                    } catch (IOException ioexception) {
                    }
                }

            }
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
     * A string longer than writeUTF's 65535-byte limit, or any store error, is dropped silently,
     * and the cache below still takes the new value.
     */
    public static void saveSettings(String settingString) {
        byte[] record;
        try {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeUTF(settingString);
                record = baos.toByteArray();
                dos.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }
            // Without an open handle, openStore also does the one-time load or seeding, and the
            // finally block closes the store even if setRecord fails.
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
        
        settings = settingString;
    }

    public static String getSettings() {
        // Only the first call touches the store; later calls return the cache, which saveSettings
        // keeps current.
        if(!initialized) {
            openStore();
            closeStore();
        }
            
        return settings;
    }
}
