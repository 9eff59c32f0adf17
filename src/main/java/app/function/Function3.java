/*
 * Generic callback taking three typed arguments and returning R, extending base Function.
 */
package app.function;

import app.base.Function;

public interface Function3<T1, T2, T3, R> extends Function<R> {
    R invoke(T1 arg1, T2 arg2, T3 arg3);
}
