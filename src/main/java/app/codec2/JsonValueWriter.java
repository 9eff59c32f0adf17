/*
 * Output sink accepting single chars, longs, names and strings from callers.
 */
package app.codec2;

public interface JsonValueWriter {
    void writeChar(char ch);

    void writeLong(long value);

    void writeName(String str);

    void writeString(String str);
}
