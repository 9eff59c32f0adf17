/*
 * Declares a buffered byte sink that is both a Sink and an NIO WritableByteChannel, and exposes
 * its okio Buffer and an OutputStream. Every write and emit method except writeAll returns
 * BufferedSink, so calls chain.
 */
package io.buffer;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

public interface BufferedSink extends Sink, WritableByteChannel {
    public BufferedSink emitCompleteSegments();
    public Buffer getBuffer();
    public long writeAll(Source source);
    public BufferedSink writeUtf8(String string);
    public BufferedSink writeUtf8Range(String string, int beginIndex, int endIndex);
    public BufferedSink writeDecimalLong(long value);
    public BufferedSink writeHexLong(long value);
    public BufferedSink write(byte[] source);
    public BufferedSink write(byte[] source, int offset, int byteCount);
    /**
     * Redeclared without a throws clause, so implementations cannot throw a checked IOException
     * from flush and callers need not catch one.
     */
    @Override
    public void flush();
    public BufferedSink writeByte(int b);
    public BufferedSink writeShort(int s);
    public BufferedSink writeInt(int i);
    public BufferedSink writeByteString(ByteString byteString);
    public BufferedSink emit();
    public OutputStream getOutputStream();
}
