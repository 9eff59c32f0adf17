/*
 * The private constructor keeps INSTANCE the only object, so results can be compared by identity.
 */
package app;

/**
 * The result of a call that has no value. Only one instance exists.
 */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {}
}
