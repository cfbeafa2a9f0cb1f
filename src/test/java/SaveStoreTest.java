/*
 * Checks SaveStore's numbered records. Each test uses a store named with System.nanoTime, so
 * records from earlier tests or runs do not show up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class SaveStoreTest {
    private SaveStore store;

    @Before
    public void setUp() {
        Emu.init();
        store = new SaveStore("test_" + System.nanoTime());
    }

    @Test
    public void absentRecordReadsAsNull() {
        assertNull(store.readRecord(1));
    }

    @Test
    public void writingARecordCreatesTheOnesBeforeItEmpty() {
        // Writing record 3 first creates records 1 and 2 as empty, and they read back as null.
        store.writeRecord(3, new byte[] { 7, 8 });
        assertNull(store.readRecord(1));
        assertNull(store.readRecord(2));
        assertArrayEquals(new byte[] { 7, 8 }, store.readRecord(3));

        store.writeRecord(1, new byte[] { 1 });
        // Rewriting an existing record replaces its bytes, and the other records are left alone.
        store.writeRecord(3, new byte[] { 9 });
        assertArrayEquals(new byte[] { 1 }, store.readRecord(1));
        assertArrayEquals(new byte[] { 9 }, store.readRecord(3));
    }
}
