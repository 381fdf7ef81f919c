/*
 * Converts between short, int and long values and byte arrays in little-endian and big-endian
 * order. It can return new arrays or write into a caller's array at an offset, and it also
 * extracts subarrays and zero-terminated strings. Readers build the value one byte at a time from
 * the most significant end, masking each byte with 0xFF so sign bits do not spill into higher
 * bits. The fixed-width readers and writers do not check bounds, so an array that is too short
 * raises ArrayIndexOutOfBoundsException.
 */
package com.evvidor.llyr;

public class ByteArrayConverter
{
// Little-endian and big-endian conversions
public static final short le2short(byte[] bytearray,int offset)
    {
    short s = 0;
    // Walks from the highest-addressed byte down: for {0x34, 0x12}, s becomes 0x12 and then
    // 0x1234.
    for(int i = 1;i>=0;i--)
        s = (short)((s<<8)|(bytearray[offset+i]&0xFF));
    return s;
    }

public static final int le2int(byte[] bytearray,int offset)
    {
    int i = 0;
    for(int j = 3;j>=0;j--)
        i = (i<<8)|(bytearray[offset+j]&0xFF);
    return i;
    }

public static final long le2long(byte[] bytearray,int offset)
    {
    long l = 0L;
    for(int i = 7;i>=0;i--)
        l = (l<<8)|(bytearray[offset+i]&0xFF);
    return l;
    }

public static final short be2short(byte[] bytearray,int offset)
    {
    short s = 0;
    // Reads the bytes in array order: {0xFF, 0xFE} gives 0xFFFE, which the short cast turns into
    // -2.
    for(int i = 0;i<2;i++)
        s = (short)((s<<8)|(bytearray[offset+i]&0xFF));
    return s;
    }

public static final int be2int(byte[] bytearray,int offset)
    {
    int i = 0;
    for(int j = 0;j<4;j++)
        i = (i<<8)|(bytearray[offset+j]&0xFF);
    return i;
    }

public static final long be2long(byte[] bytearray,int offset)
    {
    long l = 0L;
    for(int i = 0;i<8;i++)
        l = (l<<8)|(bytearray[offset+i]&0xFF);
    return l;
    }

public static final byte[] short2le(short s)
    {
    byte[] bytearray = new byte[2];
    for(int i = 0;i<bytearray.length;i++)
        {
        bytearray[i] = (byte)(s&0xFF);
        // The short is sign-extended before the shift, but each pass stores only the low byte, so
        // negative values still encode correctly: -2 gives {0xFE, 0xFF}.
        s = (short)(s>>>8);
        }
    return bytearray;
    }

public static final byte[] int2le(int i)
    {
    byte[] bytearray = new byte[4];
    for(int j = 0;j<bytearray.length;j++)
        {
        bytearray[j] = (byte)(i&0xFF);
        // Emits the lowest byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
        i >>>=8;
        }
    return bytearray;
    }

public static final byte[] long2le(long l)
    {
    byte[] bytearray = new byte[8];
    for(int i = 0;i<bytearray.length;i++)
        {
        bytearray[i] = (byte)(l&0xFFL);
        l >>>=8;
        }
    return bytearray;
    }

public static final byte[] short2be(short s)
    {
    byte[] bytearray = new byte[2];
    // Fills from the last index backwards, so the least significant byte lands at the end: 0x1234
    // gives {0x12, 0x34}.
    for(int i = bytearray.length-1;i>=0;i--)
        {
        bytearray[i] = (byte)(s&0xFF);
        s = (short)(s>>>8);
        }
    return bytearray;
    }

public static final byte[] int2be(int i)
    {
    byte[] bytearray = new byte[4];
    for(int j = bytearray.length-1;j>=0;j--)
        {
        bytearray[j] = (byte)(i&0xFF);
        i >>>=8;
        }
    return bytearray;
    }

public static final byte[] long2be(long l)
    {
    byte[] bytearray = new byte[8];
    for(int i = bytearray.length-1;i>=0;i--)
        {
        bytearray[i] = (byte)(l&0xFFL);
        l >>>=8;
        }
    return bytearray;
    }

/**
 * Writes the same byte layout as short2le(short), but into an existing array at offset, with no
 * allocation.
 */
public static final void short2le(byte[] bytearray,int offset,short s)
    {
    for(int i = 0;i<2;i++)
        {
        bytearray[offset+i] = (byte)(s&0xFF);
        s = (short)(s>>>8);
        }
    }

public static final void int2le(byte[] bytearray,int start,int i)
    {
    for(int j = 0;j<4;j++)
        {
        bytearray[start+j] = (byte)(i&0xFF);
        i >>>=8;
        }
    }

public static final void long2le(byte[] bytearray,int start,long l)
    {
    for(int i = 0;i<8;i++)
        {
        bytearray[start+i] = (byte)(l&0xFFL);
        l >>>=8;
        }
    }

/**
 * Fills offset+1 first and then offset, giving the big-endian layout of short2be(short) in place.
 */
public static final void short2be(byte[] bytearray,int offset,short s)
    {
    for(int i = 1;i>=0;i--)
        {
        bytearray[offset+i] = (byte)(s&0xFF);
        s = (short)(s>>>8);
        }
    }

public static final void int2be(byte[] bytearray,int offset,int i)
    {
    for(int j = 3;j>=0;j--)
        {
        bytearray[offset+j] = (byte)(i&0xFF);
        i >>>=8;
        }
    }

public static final void long2be(byte[] bytearray,int offset,long l)
    {
    for(int i = 7;i>=0;i--)
        {
        bytearray[offset+i] = (byte)(l&0xFFL);
        l >>>=8;
        }
    }

public static final byte[] subarray(byte[] source,int offset,int length)
    {
    byte[] subarray;
    // Returns an empty array when offset lies past the end or length exceeds the whole array. A
    // negative offset or length still reaches the copy and throws.
    if(offset>source.length)
        subarray = new byte[0];
    else if(length>source.length)
        subarray = new byte[0];
    else
        {
        // Clips length to what remains after offset. For a 10-byte source, offset 6 and length 8
        // copy only the last 4 bytes.
        if(offset+length>source.length)
            length = source.length-offset;
        subarray = new byte[length];
        System.arraycopy(source,offset,subarray,0,length);
        }
    return subarray;
    }

// Reads a zero-terminated string of at most length bytes
public static final String substring(byte[] source,int offset,int length)
    {
    String re = "";
    // Uses the same range rules as subarray, but yields an empty string where subarray yields an
    // empty array.
    if(offset>source.length)
        ;
    else if(length>source.length)
        ;
    else
        {
        if(offset+length>source.length)
            length = source.length-offset;
        // Stops at the first zero byte within the clipped length, or uses all length bytes if none
        // is found. For {'a','b',0,'c'} with offset 0 and length 4, the result is "ab".
        int i = 0;
        for(;i<length;i++)
            if(source[offset+i]==0x00)
                break;
        // A zero byte at offset, or a length of 0, leaves the result empty.
        if(i>=1)
            {
            byte[] subarray = new byte[i];
            System.arraycopy(source,offset,subarray,0,subarray.length);
            // Decodes with the platform default charset.
            re = new String(subarray);
            }
        }
    return re;
    }

public static final void fill(byte[] bytearray,byte b,int offset,int length)
    {
    // Covers offset up to offset+length exclusive, and a zero or negative length writes nothing.
    int end = offset+length;
    for(int i = offset;i<end;i++)
        bytearray[i] = b;
    }

// Copies the string bytes and pads with zeros up to length
public static final void fillstring(byte[] bytearray,int index_start,int length,String s)
    {
    // Encodes with the platform default charset, so the byte count can exceed the character count.
    byte[] temp = s.getBytes();
    int i = 0;
    // A shorter encoding is zero-padded up to length, while a longer one is cut at length with no
    // terminator. With length 5, "abc" writes a,b,c,0,0, and with length 2 it writes a,b.
    if(temp.length<length)
        {
        for(;i<temp.length;i++)
            bytearray[index_start+i] = temp[i];
        for(;i<length;i++)
            bytearray[index_start+i] = 0;
        }
    else
    for(;i<length;i++)
        bytearray[index_start+i] = temp[i];
    }
}
