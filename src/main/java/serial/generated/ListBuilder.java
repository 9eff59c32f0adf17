package serial.generated;

/**
 * Builder which could be converted to a backing array instance
 */
public abstract class ListBuilder<Array> {
    /**
     * Bit 0 of mask set means capacity was omitted, and capacity becomes size + 1; size 4 gives 5. A
     * non-null marker always throws.
     */
    public static void ensureCapacity$default(ListBuilder listBuilder, int capacity, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        listBuilder.setCapacity((mask & 1) != 0 ? listBuilder.getSize() + 1 : capacity);
    }

    public abstract Array getArray();

    public abstract void setCapacity(int capacity);

    public abstract int getSize();
}
