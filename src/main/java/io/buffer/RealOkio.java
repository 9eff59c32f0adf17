package io.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Okio;
import okio.Options;
import okio.Timeout;

/**
 * Buffered sinks and sources over io.buffer ones: okio's buffered sink or source over an okio
 * view of the given one, each call handed on. An IOException from okio is rethrown unchanged,
 * undeclared.
 */
public final class RealOkio {
    public static final BufferedSink buffer(Sink sink) {
        return new RealBufferedSink(Okio.buffer(new ForwardingSink(sink)));
    }

    public static final Sink blackholeSink() {
        return new JvmOkio.OkioSink(Okio.blackhole());
    }

    public static final BufferedSource buffer(Source source) {
        return new RealBufferedSource(Okio.buffer(new ForwardingSource(source)));
    }

    private static RuntimeException sneakyThrow(IOException e) {
        return JvmOkio.sneakyThrow(e);
    }

    /**
     * An okio Sink that hands each call to an io.buffer Sink.
     */
    static final class ForwardingSink implements okio.Sink {
        final Sink sink;

        ForwardingSink(Sink sink) {
            this.sink = sink;
        }

        @Override
        public void write(Buffer source, long byteCount) {
            sink.writeFrom(source, byteCount);
        }

        @Override
        public void flush() {
            sink.flush();
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void close() {
            sink.close();
        }
    }

    /**
     * An okio Source that hands each call to an io.buffer Source.
     */
    static final class ForwardingSource implements okio.Source {
        final Source source;

        ForwardingSource(Source source) {
            this.source = source;
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            return source.read(sink, byteCount);
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public void close() {
            source.close();
        }
    }

    static final class RealBufferedSink implements BufferedSink {
        final okio.BufferedSink sink;

        RealBufferedSink(okio.BufferedSink sink) {
            this.sink = sink;
        }

        @Override
        public BufferedSink emitCompleteSegments() {
            try {
                sink.emitCompleteSegments();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public Buffer getBuffer() {
            return sink.getBuffer();
        }

        @Override
        public long writeAll(Source source) {
            try {
                return sink.writeAll(new ForwardingSource(source));
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public BufferedSink writeUtf8(String string) {
            try {
                sink.writeUtf8(string);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeUtf8Range(String string, int beginIndex, int endIndex) {
            try {
                sink.writeUtf8(string, beginIndex, endIndex);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeDecimalLong(long value) {
            try {
                sink.writeDecimalLong(value);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeHexLong(long value) {
            try {
                sink.writeHexadecimalUnsignedLong(value);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink write(byte[] source) {
            try {
                sink.write(source);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink write(byte[] source, int offset, int byteCount) {
            try {
                sink.write(source, offset, byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public int write(ByteBuffer source) throws IOException {
            return sink.write(source);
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
        public void flush() {
            try {
                sink.flush();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean isOpen() {
            return sink.isOpen();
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
        public BufferedSink writeByte(int b) {
            try {
                sink.writeByte(b);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeShort(int s) {
            try {
                sink.writeShort(s);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeInt(int i) {
            try {
                sink.writeInt(i);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink writeByteString(ByteString byteString) {
            try {
                sink.write(byteString);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public BufferedSink emit() {
            try {
                sink.emit();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
            return this;
        }

        @Override
        public OutputStream getOutputStream() {
            return sink.outputStream();
        }
    }

    static final class RealBufferedSource implements BufferedSource {
        final okio.BufferedSource source;

        RealBufferedSource(okio.BufferedSource source) {
            this.source = source;
        }

        @Override
        public long indexOf(ByteString byteString) {
            try {
                return source.indexOf(byteString);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public byte[] readByteArray() {
            try {
                return source.readByteArray();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public ByteString readByteString(long byteCount) throws EOFException {
            try {
                return source.readByteString(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public byte[] readByteArrayOf(long byteCount) throws EOFException {
            try {
                return source.readByteArray(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean exhausted() {
            try {
                return source.exhausted();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long readAll(Sink sink) {
            try {
                return source.readAll(new ForwardingSink(sink));
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public int select(Options options) {
            try {
                return source.select(options);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public byte readByte() throws EOFException {
            try {
                return source.readByte();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void readFully(byte[] sink) throws EOFException {
            try {
                source.readFully(sink);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void require(long byteCount) throws EOFException {
            try {
                source.require(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long readDecimalLong() throws EOFException {
            try {
                return source.readDecimalLong();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long readHexLong() throws EOFException {
            try {
                return source.readHexadecimalUnsignedLong();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public int readInt() throws EOFException {
            try {
                return source.readInt();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void readFullyTo(Buffer sink, long byteCount) throws EOFException {
            try {
                source.readFully(sink, byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public short readShort() throws EOFException {
            try {
                return source.readShort();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public String readString(Charset charset) {
            try {
                return source.readString(charset);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public String readUtf8() {
            try {
                return source.readUtf8();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long readLong() throws EOFException {
            try {
                return source.readLong();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean request(long byteCount) {
            try {
                return source.request(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public short readShortLe() throws EOFException {
            try {
                return source.readShortLe();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long readLongLe() throws EOFException {
            try {
                return source.readLongLe();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * okio's only line read with a limit is the strict one.
         */
        @Override
        public String readUtf8Line(long limit) {
            try {
                return source.readUtf8LineStrict(limit);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public String readUtf8LineStrict() {
            try {
                return source.readUtf8LineStrict();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public int readIntLe() throws EOFException {
            try {
                return source.readIntLe();
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public boolean rangeEquals(long offset, ByteString bytes) {
            try {
                return source.rangeEquals(offset, bytes);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public long indexOfElement(ByteString targetBytes) {
            try {
                return source.indexOfElement(targetBytes);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public String readUtf8Prefix(long byteCount) throws EOFException {
            try {
                return source.readUtf8(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public void skip(long byteCount) {
            try {
                source.skip(byteCount);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public Buffer getBuffer() {
            return source.getBuffer();
        }

        @Override
        public Buffer getBufferRaw() {
            return source.buffer();
        }

        @Override
        public InputStream inputStream() {
            return source.inputStream();
        }

        @Override
        public BufferedSource peek() {
            return new RealBufferedSource(source.peek());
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
        public int read(ByteBuffer sink) throws IOException {
            return source.read(sink);
        }

        @Override
        public Timeout timeout() {
            return source.timeout();
        }

        @Override
        public boolean isOpen() {
            return source.isOpen();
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
