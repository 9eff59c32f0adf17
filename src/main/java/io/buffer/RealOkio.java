/*
 * Adapts in both directions between io.buffer and okio types. buffer(Sink) wraps the sink in a
 * ForwardingSink so okio can drive it, lets Okio.buffer add its segment buffer, and wraps the
 * result in RealBufferedSink; buffer(Source) does the same with ForwardingSource and
 * RealBufferedSource. Written bytes wait in okio's buffer until emit, flush or close pushes them
 * through ForwardingSink.write into the io.buffer sink. Reads refill okio's buffer through
 * ForwardingSource.read. JvmOkio's call and run do the exception rethrowing.
 */
package io.buffer;

import static io.buffer.JvmOkio.call;
import static io.buffer.JvmOkio.run;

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
    /**
     * For a JvmOkio sink the chain is RealBufferedSink, okio's buffer, ForwardingSink, OkioSink,
     * then okio's file or stream sink, so each emitted segment crosses two adapters.
     */
    public static final BufferedSink buffer(Sink sink) {
        return new RealBufferedSink(Okio.buffer(new ForwardingSink(sink)));
    }

    /**
     * okio's blackhole discards every byte written to it. OkioSink turns it into an io.buffer
     * Sink, which buffer(Sink) can wrap in turn.
     */
    public static final Sink blackholeSink() {
        return new JvmOkio.OkioSink(Okio.blackhole());
    }

    /**
     * Reads reach the io.buffer source only when okio's buffer holds fewer bytes than a read
     * needs.
     */
    public static final BufferedSource buffer(Source source) {
        return new RealBufferedSource(Okio.buffer(new ForwardingSource(source)));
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
            // okio passes its own buffer as source, and the io.buffer sink must remove byteCount
            // bytes from it, as OkioSink does by handing them to okio's write.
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
            // Closing the buffered sink emits what is still buffered and then reaches here,
            // closing the io.buffer sink.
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
            // Returns the number of bytes appended to okio's buffer, or -1 at the end of the
            // source.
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

    /**
     * Each write hands the call to okio's buffered sink and returns this wrapper, not okio's sink.
     * A chain such as writeUtf8("a").writeByte(10).emit() therefore stays on the io.buffer type
     * throughout.
     */
    static final class RealBufferedSink implements BufferedSink {
        final okio.BufferedSink sink;

        RealBufferedSink(okio.BufferedSink sink) {
            this.sink = sink;
        }

        @Override
        public BufferedSink emitCompleteSegments() {
            // Pushes down only the bytes in full segments and keeps a partial segment buffered;
            // emit pushes everything, and flush also flushes downstream.
            run(sink::emitCompleteSegments);
            return this;
        }

        @Override
        public Buffer getBuffer() {
            // This is okio's own buffer: bytes written straight into it reach the sink only after
            // emit, emitCompleteSegments, flush or close.
            return sink.getBuffer();
        }

        @Override
        public long writeAll(Source source) {
            // The source is viewed through ForwardingSource so okio can read it to exhaustion; the
            // result is the total number of bytes read.
            return call(() -> sink.writeAll(new ForwardingSource(source)));
        }

        @Override
        public BufferedSink writeUtf8(String string) {
            run(() -> sink.writeUtf8(string));
            return this;
        }

        @Override
        public BufferedSink writeUtf8Range(String string, int beginIndex, int endIndex) {
            // endIndex is exclusive: ("hello", 1, 3) writes "el".
            run(() -> sink.writeUtf8(string, beginIndex, endIndex));
            return this;
        }

        @Override
        public BufferedSink writeDecimalLong(long value) {
            // Writes the value as ASCII decimal: -42 becomes the three bytes "-42".
            run(() -> sink.writeDecimalLong(value));
            return this;
        }

        @Override
        public BufferedSink writeHexLong(long value) {
            // Writes the value as unsigned hex with no leading zeros: 255 gives "ff", and -1 gives
            // sixteen f's.
            run(() -> sink.writeHexadecimalUnsignedLong(value));
            return this;
        }

        @Override
        public BufferedSink write(byte[] source) {
            run(() -> sink.write(source));
            return this;
        }

        @Override
        public BufferedSink write(byte[] source, int offset, int byteCount) {
            run(() -> sink.write(source, offset, byteCount));
            return this;
        }

        @Override
        public int write(ByteBuffer source) throws IOException {
            // Goes to okio directly, so its IOException is declared here rather than passed
            // through run. Returns the number of bytes taken from the ByteBuffer.
            return sink.write(source);
        }

        @Override
        public void writeFrom(Buffer source, long byteCount) {
            run(() -> sink.write(source, byteCount));
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void flush() {
            run(sink::flush);
        }

        @Override
        public boolean isOpen() {
            // False once close has run.
            return sink.isOpen();
        }

        @Override
        public void close() {
            run(sink::close);
        }

        @Override
        public BufferedSink writeByte(int b) {
            // Only the low 8 bits are written: 0x1FF becomes the single byte 0xFF.
            run(() -> sink.writeByte(b));
            return this;
        }

        @Override
        public BufferedSink writeShort(int s) {
            // Low 16 bits, big-endian: 0x1234 writes 0x12 and then 0x34.
            run(() -> sink.writeShort(s));
            return this;
        }

        @Override
        public BufferedSink writeInt(int i) {
            // Four bytes, big-endian: 1 writes 00 00 00 01.
            run(() -> sink.writeInt(i));
            return this;
        }

        @Override
        public BufferedSink writeByteString(ByteString byteString) {
            run(() -> sink.write(byteString));
            return this;
        }

        @Override
        public BufferedSink emit() {
            run(sink::emit);
            return this;
        }

        @Override
        public OutputStream getOutputStream() {
            // okio's OutputStream view writes into the same buffer; OutputStream already declares
            // IOException, so no run is needed.
            return sink.outputStream();
        }
    }

    /**
     * Each read hands the call to okio's buffered source, which refills from the ForwardingSource
     * when its buffer runs short. The EOFExceptions declared here come from okio through call or
     * run, which keep the exception's type.
     */
    static final class RealBufferedSource implements BufferedSource {
        final okio.BufferedSource source;

        RealBufferedSource(okio.BufferedSource source) {
            this.source = source;
        }

        @Override
        public long indexOf(ByteString byteString) {
            // Searches from the current position, reading more as needed, and returns -1 if the
            // bytes never appear; nothing is consumed.
            return call(() -> source.indexOf(byteString));
        }

        @Override
        public byte[] readByteArray() {
            // Reads to the end of the source and returns everything, or an empty array if nothing
            // is left.
            return call(source::readByteArray);
        }

        @Override
        public ByteString readByteString(long byteCount) throws EOFException {
            // Throws EOFException when the source ends before byteCount bytes are read.
            return call(() -> source.readByteString(byteCount));
        }

        @Override
        public byte[] readByteArrayOf(long byteCount) throws EOFException {
            return call(() -> source.readByteArray(byteCount));
        }

        @Override
        public boolean exhausted() {
            // May block to read more; returns true only when the buffer is empty and the source
            // has ended.
            return call(source::exhausted);
        }

        @Override
        public long readAll(Sink sink) {
            return call(() -> source.readAll(new ForwardingSink(sink)));
        }

        @Override
        public int select(Options options) {
            // Consumes the matching option's bytes and returns its index, or returns -1 and
            // consumes nothing.
            return call(() -> source.select(options));
        }

        @Override
        public byte readByte() throws EOFException {
            return call(source::readByte);
        }

        @Override
        public void readFully(byte[] sink) throws EOFException {
            // Fills the whole array, or throws EOFException if the source ends first.
            run(() -> source.readFully(sink));
        }

        @Override
        public void require(long byteCount) throws EOFException {
            // Throws EOFException when fewer than byteCount bytes can be buffered; request returns
            // false in the same case.
            run(() -> source.require(byteCount));
        }

        @Override
        public long readDecimalLong() throws EOFException {
            // Reads an optional '-' followed by digits: "-123x" yields -123 and leaves "x". A
            // missing digit or an overflow throws NumberFormatException.
            return call(source::readDecimalLong);
        }

        @Override
        public long readHexLong() throws EOFException {
            // Example: "ff" yields 255.
            return call(source::readHexadecimalUnsignedLong);
        }

        @Override
        public int readInt() throws EOFException {
            // Reads four bytes, big-endian.
            return call(source::readInt);
        }

        @Override
        public void readFullyTo(Buffer sink, long byteCount) throws EOFException {
            run(() -> source.readFully(sink, byteCount));
        }

        @Override
        public short readShort() throws EOFException {
            return call(source::readShort);
        }

        @Override
        public String readString(Charset charset) {
            return call(() -> source.readString(charset));
        }

        @Override
        public String readUtf8() {
            return call(source::readUtf8);
        }

        @Override
        public long readLong() throws EOFException {
            return call(source::readLong);
        }

        @Override
        public boolean request(long byteCount) {
            return call(() -> source.request(byteCount));
        }

        @Override
        public short readShortLe() throws EOFException {
            // Little-endian: the bytes 34 12 give 0x1234.
            return call(source::readShortLe);
        }

        @Override
        public long readLongLe() throws EOFException {
            return call(source::readLongLe);
        }

        /**
         * okio's only line read with a limit is the strict one.
         */
        @Override
        public String readUtf8Line(long limit) {
            // The line must end in "\n" or "\r\n" within limit bytes, or EOFException is thrown.
            // The terminator is dropped, and a last line with no terminator throws rather than
            // being returned.
            return call(() -> source.readUtf8LineStrict(limit));
        }

        @Override
        public String readUtf8LineStrict() {
            // No length limit, but the same end-of-line rule applies.
            return call(source::readUtf8LineStrict);
        }

        @Override
        public int readIntLe() throws EOFException {
            return call(source::readIntLe);
        }

        @Override
        public boolean rangeEquals(long offset, ByteString bytes) {
            // Compares the bytes at offset from the current position, reading more as needed,
            // without consuming them; returns false if the source ends first.
            return call(() -> source.rangeEquals(offset, bytes));
        }

        @Override
        public long indexOfElement(ByteString targetBytes) {
            // Returns the index of the first byte equal to any byte of targetBytes, or -1 if there
            // is none.
            return call(() -> source.indexOfElement(targetBytes));
        }

        @Override
        public String readUtf8Prefix(long byteCount) throws EOFException {
            // Reads exactly byteCount bytes and decodes them as UTF-8; throws EOFException if
            // fewer remain.
            return call(() -> source.readUtf8(byteCount));
        }

        @Override
        public void skip(long byteCount) {
            // Declares no exception, yet an EOFException from okio still surfaces through run when
            // the source ends before byteCount bytes are skipped.
            run(() -> source.skip(byteCount));
        }

        @Override
        public Buffer getBuffer() {
            return source.getBuffer();
        }

        /**
         * okio's older buffer() method, where getBuffer reads its buffer property: both give the
         * same buffer.
         */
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
            // Wraps okio's peek source, so reading from the result does not consume bytes from
            // this source.
            return new RealBufferedSource(source.peek());
        }

        @Override
        public long read(Buffer sink, long byteCount) {
            // Returns -1 at the end of the source.
            return call(() -> source.read(sink, byteCount));
        }

        @Override
        public int read(ByteBuffer sink) throws IOException {
            // Goes to okio directly, so its IOException is declared rather than passed through
            // call.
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
            // Closes okio's source, which in turn closes the io.buffer source through
            // ForwardingSource.
            run(source::close);
        }
    }
}
