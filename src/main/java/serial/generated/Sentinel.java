/*
 * getSentinel returns one private Object, created once and the same on every call.
 */
package serial.generated;

public final class Sentinel {

    private final static Object SENTINEL = new Object();

    public final static Object getSentinel() {
        return SENTINEL;
    }
}
