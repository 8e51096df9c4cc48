/*
 * Feeds hand-built device records to SyncDataParser.parseRecords and checks the string columns it
 * returns for each group. Malformed records are dropped, readings from several records are joined
 * by commas within a column, and long histories are split into groups.
 */
package com.valderel.asthma.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncDataParserTest {

    /**
     * Builds one record in which index and day are single bytes and the three readings are 16-bit,
     * high byte first; for example, 300 becomes 0x01, 0x2C.
     */
    private static byte[] peakFlowRecord(int index, int day, int v1, int v2, int v3) {
        return new byte[]{0x55, 17, 0x3a, 0, (byte) index, 24, 3, (byte) day, 8, 7, 9,
                (byte) (v1 >> 8), (byte) v1, (byte) (v2 >> 8), (byte) v2, (byte) (v3 >> 8), (byte) v3};
    }

    @Test
    public void turnsPeakFlowRecordsIntoSyncColumns() {
        List<byte[]> records = new ArrayList<>();
        records.add(peakFlowRecord(1, 5, 300, 310, 305));
        records.add(new byte[]{0x55, 99, 0x3a, 0, 2});   // a length byte that does not match: skipped
        records.add(peakFlowRecord(3, 6, 420, 0, 65535));

        List<String[]> groups = new SyncDataParser(RuntimeEnvironment.getApplication()).parseRecords(records, 30);

        // One group whose count is 2, not 3, because the mismatched record is skipped. The
        // expected 65535 shows readings are read unsigned: bytes 0xFF 0xFF give 65535, not -1.
        assertEquals(1, groups.size());
        assertArrayEquals(new String[]{"3", "2024-03-05 08:07:09,2024-03-06 08:07:09", "300-310-305,420-0-65535"},
                groups.get(0));
    }

    @Test
    public void splitsLongHistoriesIntoGroupsOfAHundredAndHalvesInhalerFlow() {
        List<byte[]> records = new ArrayList<>();
        for (int i = 0; i < 250; i++) {
            // Inhaler counter record: flow 0x012D = 301 is halved and rounded to 151.
            records.add(new byte[]{0x55, 12, 26, 0, 24, 3, 5, 8, 7, 9, 0x01, 0x2D});
        }
        List<String[]> groups = new SyncDataParser(RuntimeEnvironment.getApplication()).parseRecords(records, 10);

        // 250 records split 100, 100 and 50, so the last group holds the remaining 50.
        assertEquals(3, groups.size());
        assertEquals("100", groups.get(0)[0]);
        assertEquals("50", groups.get(2)[0]);
        assertEquals("151", groups.get(2)[2].split(",")[0]);
        assertEquals("", groups.get(2)[3]);   // records shorter than 18 bytes carry no volume
    }
}
