/*
 * Zero-argument callback whose invoke returns an R.
 */
package function;

/**
 * No-argument function returning R, one of the Function<R> family.
 */
public interface Action<R> extends app.base.Function<R> {
    R invoke();
}
