/*
 * Checks shared defaults in the serializer code. The empty child-serializer array must be one
 * shared instance, and Sentinel must return one non-null object.
 * ListBuilder.ensureCapacity$default must fill in an omitted capacity argument.
 */
package serial.generated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GeneratedSerializerTest {
    /**
     * A minimal ListBuilder whose size is fixed at 4 and which records the capacity it is given,
     * so the tests can read what ensureCapacity$default passed on.
     */
    static final class Builder extends ListBuilder<Object> {
        int capacity;

        public Object getArray() {
            return null;
        }

        public void setCapacity(int i) {
            capacity = i;
        }

        public int getSize() {
            return 4;
        }
    }

    @Test
    public void defaultsShareOneEmptyArrayAndSentinelIsOne() {
        assertEquals(0, GeneratedSerializer.Defaults.emptyChildSerializers(null).length);
        assertSame(EmptySerializers.EMPTY, GeneratedSerializer.Defaults.emptyChildSerializers(null));
        assertNotNull(Sentinel.getSentinel());
        assertSame(Sentinel.getSentinel(), Sentinel.getSentinel());
    }

    @Test
    public void omittedCapacityIsSizePlusOne() {
        Builder builder = new Builder();
        // Bit 1 of the mask marks the capacity as omitted, so the 0 given is ignored and getSize()
        // + 1 = 5 is used.
        ListBuilder.ensureCapacity$default(builder, 0, 1, null);
        assertEquals(5, builder.capacity);
    }

    @Test
    public void givenCapacityIsKept() {
        Builder builder = new Builder();
        // A mask of 0 means nothing was omitted, so the 9 given passes through unchanged.
        ListBuilder.ensureCapacity$default(builder, 9, 0, null);
        assertEquals(9, builder.capacity);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void markerThrows() {
        // A non-null last argument is rejected with UnsupportedOperationException.
        ListBuilder.ensureCapacity$default(new Builder(), 0, 1, new Object());
    }
}
