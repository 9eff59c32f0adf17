package serialization;

/**
 * Serializer of values of type T. Only its type is used.
 */
public interface Serializer<T> {}
