/*
 * Keeps up to 25 name-and-score pairs in record 1 of the "dddd" record store. getInstance builds a
 * single instance, and its constructor runs load, which decodes the record and sorts the pairs by
 * descending score. addScore re-sorts the in-memory arrays, inserts or replaces one entry and
 * calls save, which rewrites the whole record. Both load and save open and close the store
 * themselves, so no handle is kept between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {
    private HighScores(MIDlet midlet) throws IOException, RecordStoreException {
        load();
    }
    
    /**
     * Synchronized so that two first calls cannot both construct the instance. If load throws,
     * instance stays null and the next call tries again.
     */
    public static synchronized HighScores getInstance(MIDlet midlet) throws IOException,
            RecordStoreException {
        if (instance == null) {
            instance = new HighScores(midlet);
        }
        return instance;
    }
    
    public int count  = 0;
    /**
     * Parallel with scores, so scores[i] belongs to names[i]. Entries are packed from index 0, and
     * the first null name ends the list for counting and sorting.
     */
    public String[] names = new String[25];
    public int[] scores = new int[25];
    public String text1;
    public String text2;
    public String text3;
    public int level  = 0;
    public boolean flag = true;

    private static HighScores instance;

    private synchronized void load()  throws IOException,
            RecordStoreException {
        DataInputStream dis = null;
        RecordStore rs = null;
        byte[] data = null;

        try {
            rs = RecordStore.openRecordStore("dddd", true);
            // A new store gets an empty record so that record 1 exists for save's setRecord, which
            // opens the store without creating it. getRecord returns null for that empty record,
            // and the check below skips it.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(null, 0, 0);
            } else {
                data = rs.getRecord(1);
                if (data != null) {
                    dis = new DataInputStream(new ByteArrayInputStream(data));
                    count = dis.readInt();
                    
                    int toRead = count;
                    int index = 0;
                    
                    while(toRead-- > 0) {
                        names[index] = dis.readUTF();
                        // Scores are stored as decimal strings, and a non-numeric one throws
                        // NumberFormatException out of load and getInstance.
                        scores[index] = Integer.parseInt(dis.readUTF());
                        index++;
                    }
                    
                    int nameCount = 0;
                    // Counts the leading non-null names and stops at 25, so names[25] is never
                    // read.
                    while (names[nameCount] != null) {
                            nameCount++;
                            if (nameCount == 25)break;
                    }
                    
                    // A pairwise swap sort into descending order that moves each name with its
                    // score. For scores 5, 9, 7, i=0 swaps in 9 to give 9, 5, 7, then i=1 swaps 7
                    // and 5 to give 9, 7, 5.
                    for(int i=0;i<nameCount-1;i++) {
                        for(int j=i+1;j<nameCount;j++) {
                            if(scores[j] > scores[i]) {
                                int tmpScore = scores[i];
                                scores[i] = scores[j];
                                scores[j] = tmpScore;
                                
                                String tmpName = names[i];
                                names[i] = names[j];
                                names[j] = tmpName;
                            }
                        }
                    }                    
                }
            }
        } finally {
            if (dis != null) {
                try {dis.close();} catch (Exception e) {}
            }
            if (rs != null) {
                try {rs.closeRecordStore();} catch (Exception e) {}
            }
        }
    }
    
    /**
     * Writes an int count, then a name and score string for each non-null name, then text1 to
     * text3 only when set, then an int level and a boolean flag.
     */
    private synchronized void save() throws IOException, 
            RecordStoreException {
        DataOutputStream dos = null;
        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        try {
            dos.writeInt(count);

            for (int i = 0; i < 25; i++) {
                if(names[i] != null) {
                    String name = names[i];
                    String score = Integer.toString(scores[i]); 
                    
                    dos.writeUTF(name);
                    dos.writeUTF(score);
                }
            }

            if(text1 != null)
                dos.writeUTF(text1);
            if(text2 != null)
                dos.writeUTF(text2);
            if(text3 != null)
                dos.writeUTF(text3);

            dos.writeInt(level);
            dos.writeBoolean(flag);
            byte[] rec = baos.toByteArray();
            rs = RecordStore.openRecordStore("dddd", false);
            rs.setRecord(1, rec, 0, rec.length);
        } finally {
            if (dos != null) {
                try {dos.close();} catch (Exception e) {}
            }
            if (rs != null) {
               try {rs.closeRecordStore();} catch (Exception e) {}
            }
        }
    }


    /**
     * Sorts first so that the lowest score sits at index 24 when the table is full.
     */
    public final synchronized void addScore(String name, int value) {
        System.out.println("setStringProp __ Called");
        int nameCount = 0;
        while (names[nameCount] != null) {
                nameCount++;
                if (nameCount == 25) break;
        }
        
        for(int i=0;i<nameCount-1;i++) {
            for(int j=i+1;j<nameCount;j++) {
                if(scores[j] > scores[i]) {
                    int tmpScore = scores[i];
                    scores[i] = scores[j];
                    scores[j] = tmpScore;

                    String tmpName = names[i];
                    names[i] = names[j];
                    names[j] = tmpName;
                }
            }
        }        
        
        count = nameCount;
        boolean isDone = false;
        // A full table takes a new score only if it beats the current lowest, which it overwrites
        // in place without re-sorting. With a lowest of 40, a value of 40 is dropped and 41
        // replaces it.
        if (count == 25 && value > scores[24]) {
            names[24] = name;
            scores[24] = value;
        } else if (count < 25) {
            for(int i=0;i<25;i++) {
                if(names[i] != null) {
                    if(names[i].equals(name) && scores[i] == value){
                        isDone = true;
                        break;
                    }
                }
            }

            if(!isDone) {
                names[count] = name;
                scores[count]= value;
                count++;
            }
            
        }
        // Save failures are swallowed, so the in-memory table can hold an entry the store lacks.
        // Save also runs when nothing changed.
        try {
            System.out.println("Save -- 1");
            save();
            System.out.println("Save -- 2");
        } catch (Exception ex) {
        }
    }
    
}
