/*
 * Declares a byte sink written from an okio Buffer, with a timeout, and with close and flush that
 * declare no checked exception.
 */
package io.buffer;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    public void writeFrom(Buffer source, long byteCount);
    public Timeout timeout();
    @Override
    public void close();
    @Override
    public void flush();
}
