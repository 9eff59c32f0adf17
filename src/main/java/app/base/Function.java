package app.base;

/**
 * Function returning R, the base of the Function family.
 */
public interface Function<R> {}
