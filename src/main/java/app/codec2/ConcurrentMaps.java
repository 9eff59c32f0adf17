/*
 * Creates thread-safe maps backed by ConcurrentHashMap with a caller-chosen initial capacity.
 */
package app.codec2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMaps {

    public static final <K, V> Map<K, V> newConcurrentMap(int initialCapacity) {
        return new ConcurrentHashMap<>(initialCapacity);
    }
}
