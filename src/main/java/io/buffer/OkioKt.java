/*
 * Gathers static factories for file, stream and socket sinks and sources, and for buffering
 * wrappers. Every method only passes its arguments to JvmOkio or RealOkio and returns the result
 * unchanged. The buffer overloads and blackholeSink go to RealOkio; the rest go to JvmOkio.
 */
package io.buffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class OkioKt {
    public static final Sink sink(File file) {
        return JvmOkio.sink(file);
    }

    /**
     * mask and marker are handed on exactly as given; this class never reads them.
     */
    public static Sink sinkWithAppend$default(File file, boolean append, int mask, Object marker) {
        return JvmOkio.sinkWithAppend$default(file, append, mask, marker);
    }

    public static final Sink sinkWithAppend(File file, boolean append) {
        return JvmOkio.sinkWithAppend(file, append);
    }

    public static final Sink appendingSink(File file) {
        return JvmOkio.appendingSink(file);
    }

    public static final Source source(File file) {
        return JvmOkio.source(file);
    }

    public static final Sink sink(OutputStream stream) {
        return JvmOkio.sink(stream);
    }

    /**
     * Only the two Socket overloads declare IOException, passing it on from JvmOkio.
     */
    public static final Sink sink(Socket socket) throws IOException {
        return JvmOkio.sink(socket);
    }

    public static final BufferedSink buffer(Sink sink) {
        return RealOkio.buffer(sink);
    }

    public static final boolean isAndroidGetsocketnameError(AssertionError error) {
        return JvmOkio.isAndroidGetsocketnameError(error);
    }

    public static final Source source(InputStream stream) {
        return JvmOkio.source(stream);
    }

    public static final Source source(Socket socket) throws IOException {
        return JvmOkio.source(socket);
    }

    public static final Sink blackholeSink() {
        return RealOkio.blackholeSink();
    }

    public static final BufferedSource buffer(Source source) {
        return RealOkio.buffer(source);
    }
}
