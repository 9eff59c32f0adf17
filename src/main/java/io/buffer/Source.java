/*
 * Declares a byte source that reads into an okio Buffer, with a timeout and close.
 */
package io.buffer;

import java.io.Closeable;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    public long read(Buffer sink, long byteCount);
    public Timeout timeout();
    @Override
    public void close();
}
