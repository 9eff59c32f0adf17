/*
 * Turns java.io files, streams and sockets into io.buffer Sinks and Sources. Each factory asks
 * okio for its own sink or source and wraps it in OkioSink or OkioSource, which pass every call
 * straight through without buffering. Checked IOExceptions are caught in call and run and rethrown
 * through sneakyThrow. RealOkio imports these two helpers and reuses OkioSink.
 */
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
    /**
     * Okio.sink(File) opens the file without append, so it truncates the file, and a
     * FileNotFoundException surfaces through call.
     */
    public static final Sink sink(File file) {
        return new OkioSink(call(() -> Okio.sink(file)));
    }

    /**
     * Bit 0 of mask set means append was omitted, and it becomes false.
     */
    public static Sink sinkWithAppend$default(File file, boolean append, int mask, Object marker) {
        // Example: mask 1 with append true still writes from the start of the file, while mask 0
        // keeps whatever append was passed.
        if ((mask & 1) != 0) {
            append = false;
        }
        return sinkWithAppend(file, append);
    }

    public static final Sink sinkWithAppend(File file, boolean append) {
        return new OkioSink(call(() -> Okio.sink(file, append)));
    }

    /**
     * Bytes written go after the file's existing content.
     */
    public static final Sink appendingSink(File file) {
        return new OkioSink(call(() -> Okio.appendingSink(file)));
    }

    public static final Source source(File file) {
        return new OkioSource(call(() -> Okio.source(file)));
    }

    /**
     * Not wrapped in call: okio's stream factories declare no IOException.
     */
    public static final Sink sink(OutputStream stream) {
        return new OkioSink(Okio.sink(stream));
    }

    /**
     * The socket factories declare IOException openly, unlike the File factories, which rethrow it
     * undeclared.
     */
    public static final Sink sink(Socket socket) throws IOException {
        return new OkioSink(Okio.sink(socket));
    }

    /**
     * Okio's own rule: an AssertionError with a cause whose message names a failed getsockname.
     */
    public static final boolean isAndroidGetsocketnameError(AssertionError error) {
        String message = error.getMessage();
        // Both parts are required: AssertionError("getsockname failed") with no cause gives false,
        // and so does an error that has a cause but a different message.
        return error.getCause() != null && message != null && message.contains("getsockname failed");
    }

    public static final Source source(InputStream stream) {
        return new OkioSource(Okio.source(stream));
    }

    public static final Source source(Socket socket) throws IOException {
        return new OkioSource(Okio.source(socket));
    }

    /**
     * An okio call that returns a value and may throw IOException.
     */
    @FunctionalInterface
    interface IoCall<T> {
        T call() throws IOException;
    }

    /**
     * An okio call that returns nothing and may throw IOException.
     */
    @FunctionalInterface
    interface IoRun {
        void run() throws IOException;
    }

    // Runs the call; an IOException from it is rethrown unchanged, undeclared
    static <T> T call(IoCall<T> call) {
        // Only IOException is caught; RuntimeExceptions and Errors from the call pass through
        // untouched.
        try {
            return call.call();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Runs the call; an IOException from it is rethrown unchanged, undeclared
    static void run(IoRun run) {
        // Same as call but for void okio methods such as close and flush.
        try {
            run.run();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so no ClassCastException occurs and the original
        // exception object is thrown. At each call site T is inferred as RuntimeException, and the
        // return type lets callers write throw, so the compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * An io.buffer Sink that hands each call to an okio Sink.
     */
    static final class OkioSink implements Sink {
        /**
         * The okio sink that every call goes to.
         */
        final okio.Sink sink;

        OkioSink(okio.Sink sink) {
            this.sink = sink;
        }

        @Override
        public void writeFrom(Buffer source, long byteCount) {
            // okio's write removes byteCount bytes from source.
            run(() -> sink.write(source, byteCount));
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void close() {
            run(sink::close);
        }

        @Override
        public void flush() {
            run(sink::flush);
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
            // Returns the number of bytes added to sink, or -1 once the okio source is exhausted.
            return call(() -> source.read(sink, byteCount));
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public void close() {
            run(source::close);
        }
    }
}
