/*
 * Appends to a file, creating missing parent directories first. Mode 0 opens a character writer,
 * mode 1 a byte stream, and any other mode opens nothing. write goes only to the byte stream, so
 * it does nothing unless the mode was 1. close shuts whichever handle is open.
 */
package com.elvetia.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileSink {
    private FileWriter writer = null;
    private FileOutputStream stream = null;
    private String path;
    private int mode;

    public FileSink(String path, int mode) throws IOException {
        this.path = path;
        if (!new File(this.path).getParentFile().exists()) {
            // If mkdirs fails, opening the file below throws IOException out of the constructor.
            new File(this.path).getParentFile().mkdirs();
        }
        this.mode = mode;
        switch (this.mode) {
            case 0:
                this.writer = new FileWriter(this.path, true);
                break;
            case 1:
                this.stream = new FileOutputStream(this.path, true);
                break;
            default:
                break;
        }
    }

    // opening the file without append truncates it
    public synchronized void clear() {
        FileOutputStream out = null;
        try {
            // Opening without append empties the file, and the handle held since construction
            // stays open; because it is in append mode, it goes on writing at the new end.
            out = new FileOutputStream(this.path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void write(byte[] data, int offset, int size) {
        if (this.stream != null) {
            try {
                this.stream.write(data, offset, size);
            } catch (IOException e) {
                // A failed write is printed and dropped.
                e.printStackTrace();
            }
        }
    }

    public void close() {
        try {
            if (this.writer != null) {
                this.writer.close();
            }
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
