package serial.generated;

import serialization.Serializer;

/**
 * Shared empty serializer array.
 */
public final class EmptySerializers {
    /**
     * Zero-length, so one instance can be shared: it has no slots to change.
     */
    public static final Serializer<?>[] EMPTY = new Serializer[0];
}
