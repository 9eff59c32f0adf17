/*
 * Declares an empty final class with no fields or methods.
 */
package io.buffer;

public final class BufferMarker {}
