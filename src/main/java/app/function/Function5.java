/*
 * Generic callback taking five typed arguments and returning R, extending base Function.
 */
package app.function;

import app.base.Function;

public interface Function5<T1, T2, T3, T4, T5, R> extends Function<R> {
    R invoke(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
}
