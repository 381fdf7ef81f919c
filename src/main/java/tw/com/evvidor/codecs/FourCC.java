/*
 * Packs four characters into one int with the first in the top byte, and turns an int back into
 * text from its four bytes, top byte first.
 */
package tw.com.evvidor.codecs;

public class FourCC
{
    static final int fourcc(char c0, char c1, char c2, char c3)
    {
        return ((((byte) c0) << 24) |
                (((byte) c1) << 16) |
                (((byte) c2) << 8) |
                ((byte) c3));
    }

    static final String fourcc(int fourcc)
    {
        return "" + ((byte) (fourcc >>> 24))
                + ((byte) (fourcc >>> 16))
                + ((byte) (fourcc >>> 8))
                + ((byte) fourcc);
    }
}
