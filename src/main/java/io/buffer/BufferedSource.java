/*
 * Declares a buffered byte source that is both a Source and an NIO ReadableByteChannel. It offers
 * reads of bytes, numbers, strings and lines, byte searches, peek, and access to its okio Buffer
 * and an InputStream.
 */
package io.buffer;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

public interface BufferedSource extends Source, ReadableByteChannel {
    public long indexOf(ByteString byteString);
    public byte[] readByteArray();
    /**
     * Declares EOFException, as do the number reads, readByteArrayOf, readFully, require,
     * readFullyTo and readUtf8Prefix. readUtf8, readString, readByteArray, readAll, skip and the
     * line reads declare no checked exception.
     */
    public ByteString readByteString(long byteCount) throws EOFException;
    public byte[] readByteArrayOf(long byteCount) throws EOFException;
    public boolean exhausted();
    public long readAll(Sink sink);
    public int select(Options options);
    public byte readByte() throws EOFException;
    public void readFully(byte[] sink) throws EOFException;
    public void require(long byteCount) throws EOFException;
    public long readDecimalLong() throws EOFException;
    public long readHexLong() throws EOFException;
    public int readInt() throws EOFException;
    public void readFullyTo(Buffer sink, long byteCount) throws EOFException;

    public short readShort() throws EOFException;
    public String readString(Charset charset);
    public String readUtf8();
    public long readLong() throws EOFException;
    /**
     * Returns a boolean and declares no exception, unlike require, which takes the same count but
     * declares EOFException.
     */
    public boolean request(long byteCount);
    public short readShortLe() throws EOFException;
    public long readLongLe() throws EOFException;
    public String readUtf8Line(long limit);
    public String readUtf8LineStrict();
    public int readIntLe() throws EOFException;
    public boolean rangeEquals(long offset, ByteString bytes);
    public long indexOfElement(ByteString targetBytes);
    public String readUtf8Prefix(long byteCount) throws EOFException;
    public void skip(long byteCount);
    public Buffer getBuffer();
    public Buffer getBufferRaw();
    public InputStream inputStream();
    public BufferedSource peek();
}
