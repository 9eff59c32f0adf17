package io.buffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import okio.Buffer;
import okio.Okio;
import okio.Timeout;

/**
 * File, stream and socket sinks and sources, made by okio and handed back as io.buffer ones. An
 * IOException from okio is rethrown unchanged, undeclared.
 */
public final class JvmOkio {
    public static final Sink sink(File file) {
        try {
            return new OkioSink(Okio.sink(file));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Bit 0 of mask set means append was omitted, and it becomes false.
     */
    public static Sink sinkWithAppend$default(File file, boolean append, int mask, Object marker) {
        if ((mask & 1) != 0) {
            append = false;
        }
        return sinkWithAppend(file, append);
    }

    public static final Sink sinkWithAppend(File file, boolean append) {
        try {
            return new OkioSink(Okio.sink(file, append));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final Sink appendingSink(File file) {
        try {
            return new OkioSink(Okio.appendingSink(file));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final Source source(File file) {
        try {
            return new OkioSource(Okio.source(file));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static final Sink sink(OutputStream stream) {
        return new OkioSink(Okio.sink(stream));
    }

    public static final Sink sink(Socket socket) throws IOException {
        return new OkioSink(Okio.sink(socket));
    }

    /**
     * Okio's own rule: an AssertionError with a cause whose message names a failed getsockname.
     */
    public static final boolean isAndroidGetsocketnameError(AssertionError error) {
        String message = error.getMessage();
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }

    public static final Source source(InputStream stream) {
        return new OkioSource(Okio.source(stream));
    }

    public static final Source source(Socket socket) throws IOException {
        return new OkioSource(Okio.source(socket));
    }

    // Rethrows a checked exception without declaring it
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * An io.buffer Sink that hands each call to an okio Sink.
     */
    static final class OkioSink implements Sink {
        final okio.Sink sink;

        OkioSink(okio.Sink sink) {
            this.sink = sink;
        }

        @Override
        public void writeFrom(Buffer source, long byteCount) {
            try {
                sink.write(source, byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void close() {
            try {
                sink.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void flush() {
            try {
                sink.flush();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * An io.buffer Source that hands each call to an okio Source.
     */
    static final class OkioSource implements Source {
        final okio.Source source;

        OkioSource(okio.Source source) {
            this.source = source;
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            try {
                return source.read(sink, byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public void close() {
            try {
                source.close();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }
    }
}
