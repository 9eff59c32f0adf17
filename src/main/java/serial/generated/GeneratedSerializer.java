/*
 * Extends Serializer with arrays of child and type-parameter serializers.
 * Defaults.emptyChildSerializers ignores its argument and returns the single shared
 * EmptySerializers.EMPTY array.
 */
package serial.generated;

import serialization.Serializer;

public interface GeneratedSerializer<T> extends Serializer<T> {

    /**
     * Child serializers
     */
    Serializer<?>[] childSerializers();

    Serializer<?>[] typeParametersSerializers();

    public static final class Defaults {
        public static <T> Serializer<?>[] emptyChildSerializers(GeneratedSerializer<T> serializer) {
            return EmptySerializers.EMPTY;
        }
    }
}
