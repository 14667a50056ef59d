/*
 * Stores a few long values at fixed byte offsets in one file, inside the directory given by
 * LocationUtil.getStorageDirectory. Each value is written with magicNumber just before and just
 * after it. A read returns -1 when the directory is missing, when the file can't be read at that
 * offset, or when the two framing ints differ. Every call opens the file anew, so no handle is
 * held between calls.
 */
package com.baidu.location.data;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SlotStore {
    String fileName;
    int firstSlot;
    int fourthSlot;
    int magicNumber;
    int sixthSlot;
    int thirdSlot;
    static SlotStore instance = null;

    // A slot holds the magic number, the value and the magic number again; a mismatch means the slot is invalid
    private long readSlot(int n) {
        String dir = LocationUtil.getStorageDirectory();
        if (dir == null) {
            return -1L;
        }
        String path = dir + File.separator + this.fileName;
        RandomAccessFile file = null;
        long result;

        try {
            // Each slot is an int, a long and an int, 16 bytes in all; rw mode creates an empty
            // file if none exists, and reading that file then fails and yields -1.
            file = new RandomAccessFile(path, "rw");
            file.seek((long)n);
            int head = file.readInt();
            long value = file.readLong();
            int tail = file.readInt();
            // Validity rests only on the two framing ints matching; a stored value of -1 reads the
            // same as an invalid slot.
            if (head == tail) {
                result = value;
                return result;
            }

            result = -1L;
        } catch (Exception e) {
            return -1L;
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                ;
            }

        }

        return result;
    }

    static public SlotStore getInstance() {
        if (instance == null) {
            instance = new SlotStore();
        }

        return instance;
    }

    private void writeSlot(int n, long l) {
        String dir = LocationUtil.getStorageDirectory();
        if (dir != null) {
            String path = dir + File.separator + this.fileName;

            try {
                RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rw");
                // Seeking past the current end and writing extends the file, so slots can be
                // written in any order; failures are dropped silently.
                randomAccessFile.seek((long)n);
                randomAccessFile.writeInt(this.magicNumber);
                randomAccessFile.writeLong(l);
                randomAccessFile.writeInt(this.magicNumber);
                randomAccessFile.close();
            } catch (Exception e) {
                return;
            }

        }

    }

    public void setFirstSlot(long l) {
        this.writeSlot(this.firstSlot, l);
    }

    public void setFourthSlot(long l) {
        this.writeSlot(this.fourthSlot, l);
    }

    public long getFirstSlot() {
        return this.readSlot(this.firstSlot);
    }

    public long getFourthSlot() {
        return this.readSlot(this.fourthSlot);
    }

    /**
     * Offsets are 20 bytes apart while each slot takes 16, leaving 4 spare bytes between slots;
     * for example, the fourth slot spans bytes 60 to 75.
     */
    public SlotStore() {
        this.fileName = "firll.dat";
        this.magicNumber = 3164;
        this.firstSlot = 0;
        this.thirdSlot = 40;
        this.fourthSlot = 60;
        this.fifthSlot = 80;
        this.sixthSlot = 100;
    }

    public long getSecondSlot() {
        return this.readSlot(this.secondSlot);
    }

    public void setSecondSlot(long l) {
        this.writeSlot(this.secondSlot, l);
    }

    /**
     * Its initializer runs before the constructor body, so every instance uses offset 20 for the
     * second slot.
     */
    int secondSlot = 20;
    int fifthSlot;
};
