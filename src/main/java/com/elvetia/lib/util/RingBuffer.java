/*
 * A fixed-size byte ring that writers fill and readers drain under one lock. writePos is where the
 * next write starts and readPos where the next read starts, while writeMark is writePos as of the
 * last write. writeMark below readPos means the data has wrapped and runs from readPos to the end,
 * then from 0 to writeMark. Writes never block: overtaking the reader drops the oldest bytes by
 * moving readPos forward. read hands out exactly size bytes or 0 while open; after close it
 * returns what remains and then -1.
 */
package com.elvetia.lib.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;

public class RingBuffer {
    private final Object lock = new byte[0];
    private final ByteBuffer buffer;
    private int writePos = 0;
    private int readPos = 0;
    private int writeMark = 0;
    private boolean closed = false;

    public RingBuffer(int size) {
        this.buffer = ByteBuffer.allocate(size);
        Logger.debug(String.format(Locale.getDefault(),
                "mBaseByteBuffer position: %d, limit: %d",
                this.buffer.position(), this.buffer.limit())
        );
    }

    public int capacity() {
        return this.buffer.capacity();
    }

    public int read(byte[] target, int offset, int size) {
        int status = 0;
        synchronized (lock) {
            // A reader at the end of a wrapped ring goes on from 0, so a drain after close reaches
            // the data there.
            if (readPos == buffer.capacity() && writeMark < readPos) {
                readPos = 0;
            }
            // Example: capacity 10, readPos 7 and writeMark 3 is wrapped, so this first segment is
            // 7 to 10.
            int bufferMark = (writeMark < readPos) ? buffer.capacity() : writeMark;
            ((Buffer) buffer).position(readPos).limit(bufferMark);
            if (buffer.remaining() >= size) {
                buffer.get(target, offset, size);
                status = size;
            } else {
                // Continuing that example with size 5: 3 bytes come from 7 to 10 and 2 from 0 to
                // 2, leaving readPos 2.
                if (writeMark < readPos && buffer.remaining() + writeMark >= size) {
                    int mark = buffer.remaining();
                    buffer.get(target, offset, mark);
                    ((Buffer) buffer).position(0).limit(writeMark);
                    buffer.get(target, offset + mark, size - mark);
                    status = size;
                } else {
                    // When the ring is open and short of data, status stays 0 and readPos does not
                    // move, so the same bytes are offered again later.
                    if (closed) {
                        // Only the current segment is returned; a wrapped rest comes on the next
                        // call through the reset at the top.
                        size = buffer.remaining();
                        if (size > 0) {
                            buffer.get(target, offset, size);
                            status = size;
                        } else {
                            status = -1;
                        }
                    }
                }
            }
            readPos = buffer.position();
        }
        return status;
    }

    public void write(byte[] source, int size) {
        synchronized (lock) {
            // After close, writes are dropped without notice.
            if (!closed) {
                if (size <= buffer.capacity() - writePos) {
                    ((Buffer) buffer).position(writePos).limit(buffer.capacity());
                    buffer.put(source, 0, size);
                    // A writer that had wrapped behind the reader and now passes it skips the
                    // reader ahead, as the wrapped write below does.
                    if (writePos < readPos && writePos + size > readPos) {
                        Logger.warn("buffer consume two slow, discard data of byte: " + (writePos + size - readPos));
                        readPos = writePos + size;
                    }
                    writePos += size;
                } else {
                    ((Buffer) buffer).position(writePos).limit(buffer.capacity());
                    // Example: capacity 10, writePos 8, size 5: 2 bytes go to 8 and 9 and 3 to 0
                    // to 2, so writePos ends at 3.
                    int mark = buffer.capacity() - writePos;
                    buffer.put(source, 0, mark);
                    ((Buffer) buffer).position(0).limit(buffer.capacity());
                    // size - mark may not exceed capacity, or put throws BufferOverflowException.
                    buffer.put(source, mark, size - mark);
                    writePos = buffer.position();
                    if (writePos > readPos) {
                        Logger.warn("buffer consume two slow, discard data of byte: " + (writePos - readPos));
                        readPos = writePos;
                    }
                }
                writeMark = writePos;
                Logger.verbose(String.format(Locale.getDefault(),
                        "mBaseByteBuffer position: %d, limit: %d",
                        buffer.position(), buffer.limit())
                );
            }
        }
    }

    public void close() {
        synchronized (lock) {
            closed = true;
        }
    }
}
