package app.codec2;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class CodecTablesTest {
    @Test
    public void tokenClassesEscapesAndMap() {
        assertEquals(1, CodecTables.lookupByte('"'));
        assertEquals(3, CodecTables.lookupByte('\n'));
        assertEquals(6, CodecTables.lookupByte('{'));
        assertEquals(9, CodecTables.lookupByte(']'));
        assertEquals(0, CodecTables.lookupByte('a'));
        assertEquals(127, CodecTables.lookupByte('\u0001'));
        assertEquals('\n', CodecTables.lookupChar('n'));
        assertEquals('\\', CodecTables.lookupChar('\\'));
        assertEquals(0, CodecTables.lookupChar('a'));
        Map<String, Integer> map = ConcurrentMaps.newConcurrentMap(4);
        map.put("k", 1);
        assertEquals(Integer.valueOf(1), map.get("k"));
    }

    @Test
    public void outsideTheTablesIsZero() {
        assertEquals(0, CodecTables.lookupByte('~'));
        assertEquals(0, CodecTables.lookupByte('\u00e9'));
        assertEquals(0, CodecTables.lookupChar('u'));
        assertEquals(0, CodecTables.lookupChar(1000));
    }
}
