/*
 * Both arrays are filled once when the class loads and are indexed directly by char value. They
 * are sized '~' and 'u', so their last indexes are '}' and 't', and '~', 'u' or any char beyond
 * falls outside them. Printable chars that are given no class keep 0.
 */
package app.codec2;

/**
 * Tables of the JSON lexer: the token class of each char below '~', and the char that each escape
 * letter up to 'u' stands for.
 */
public final class LookupTables {
    // Token classes: 0 other, 1 string, 2 escape, 3 whitespace, 4 comma, 5 colon, 6 begin object,
    // 7 end object, 8 begin list, 9 end list, 127 invalid.
    static final byte[] charToByte = new byte['~'];

    // Zero for a letter that stands for no char.
    static final char[] indexToChar = new char['u'];

    static {
        // This loop must run before the whitespace lines: tab, newline and CR are first set to 127
        // here and then overwritten to 3; in the reverse order they would stay invalid.
        for (int i = 0; i < 0x20; i++) {
            charToByte[i] = 127;
        }
        charToByte['\t'] = 3;
        charToByte['\n'] = 3;
        charToByte['\r'] = 3;
        charToByte[' '] = 3;
        charToByte['"'] = 1;
        charToByte['\\'] = 2;
        charToByte[','] = 4;
        charToByte[':'] = 5;
        charToByte['{'] = 6;
        charToByte['}'] = 7;
        charToByte['['] = 8;
        charToByte[']'] = 9;

        indexToChar['b'] = '\b';
        indexToChar['t'] = '\t';
        indexToChar['n'] = '\n';
        indexToChar['f'] = '\f';
        indexToChar['r'] = '\r';
        indexToChar['/'] = '/';
        indexToChar['"'] = '"';
        indexToChar['\\'] = '\\';
    }
}
