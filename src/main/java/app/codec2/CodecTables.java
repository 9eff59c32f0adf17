/*
 * Bounds-checked lookups between chars and bytes in LookupTables, returning zero at or past the
 * upper guard.
 */
package app.codec2;

public final class CodecTables {

    public static final byte lookupByte(char ch) {
        if (ch < '~') {
            return LookupTables.charToByte[ch];
        }
        return 0;
    }

    public static final char lookupChar(int index) {
        if (index < 117) {
            return LookupTables.indexToChar[index];
        }
        return 0;
    }
}
