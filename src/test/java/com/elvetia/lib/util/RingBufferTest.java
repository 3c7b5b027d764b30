/*
 * Exercises a RingBuffer of capacity 10 through reads that cross the end of the array, a writer
 * that overruns unread data, and draining after close. Each test traces the exact positions of the
 * read and write indexes.
 */
package com.elvetia.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reads and writes of the byte ring across its end. */
@RunWith(RobolectricTestRunner.class)
public class RingBufferTest {

    @Test
    public void readsAcrossTheWrapInOrder() {
        RingBuffer ring = new RingBuffer(10);
        byte[] out = new byte[8];
        ring.write(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, 8);
        assertEquals(6, ring.read(out, 1, 6));                   // count read, not out.length
        ring.write(new byte[]{9, 10, 11, 12}, 4);                 // 9, 10 at the end, 11, 12 at 0
        // Six bytes (7 to 12) are available, so asking for 5 returns 5. These are 7 and 8 from
        // indexes 6 and 7, 9 and 10 from 8 and 9, and 11 from index 0, written into out[2..6],
        // while out[1] keeps the 1 from the first read.
        assertEquals(5, ring.read(out, 2, 5));
        assertArrayEquals(new byte[]{0, 1, 7, 8, 9, 10, 11, 0}, out);
    }

    @Test
    public void writerPassingTheReaderSkipsIt() {
        RingBuffer ring = new RingBuffer(10);
        byte[] out = new byte[2];
        ring.write(new byte[8], 8);
        ring.read(new byte[5], 0, 5);
        ring.write(new byte[4], 4);                               // wraps, ends at 2
        ring.write(new byte[]{1, 2, 3, 4}, 4);                    // from 2 to 6, over the reader at 5
        ring.write(new byte[]{5, 6}, 2);
        // The overrun drops the unread backlog. The read returns only 5 and 6, written at indexes
        // 6 and 7 after the writer passed the reader, so the reader is expected to continue at 6.
        assertEquals(2, ring.read(out, 0, 2));
        assertArrayEquals(new byte[]{5, 6}, out);
    }

    @Test
    public void closeDrainsBothPartsOfAWrap() {
        RingBuffer ring = new RingBuffer(10);
        byte[] out = new byte[4];
        ring.write(new byte[8], 8);
        ring.read(new byte[8], 0, 8);
        ring.write(new byte[]{1, 2, 3, 4}, 4);                    // 1, 2 at the end, 3, 4 at 0
        ring.close();
        // After close, each read returns one contiguous stretch even though 6 bytes are asked for.
        // The first read gets the two bytes at indexes 8 and 9, the second the two at 0 and 1, and
        // the third -1 once the buffer is empty.
        assertEquals(2, ring.read(out, 0, 6));
        assertEquals(2, ring.read(out, 2, 6));
        assertEquals(-1, ring.read(out, 0, 6));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, out);
    }
}
