/*
 * Sequential little-endian reader over a byte array. Each Get call reads at the cursor m_ipos and
 * advances it, so callers must read fields in their stored order. Reading past the array end
 * throws ArrayIndexOutOfBoundsException.
 */
package com.fenvalio.maps.offline.DownLoaded;

import java.io.UnsupportedEncodingException;

public class ByteArrayParse {
    int m_ipos;
    byte[] m_data;

    public ByteArrayParse(byte[] data) {
        m_data = data;
        m_ipos = 0;
    }

    public short GetShort() {
        // Low byte comes first: bytes 0x34, 0x12 give 0x1234. The cast to short makes sums above
        // 32767 negative.
        short wData = (short) ((m_data[m_ipos] & 0xFF) + (m_data[m_ipos + 1] & 0xFF) * 256);
        m_ipos += 2;
        return wData;
    }

    public byte GetByte() {
        byte bData = m_data[m_ipos++];
        return bData;
    }

    public void GetByte(byte[] data, int len) {

        for (int i = 0; i < len; i++) {
            data[i] = m_data[m_ipos++];
        }
    }

    /**
     * Same byte order over four bytes: 01 00 00 80 gives 0x80000001, which is negative as an int.
     */
    public int Getint() {
        int iData = 0;
        iData += m_data[m_ipos++] & 0XFF;
        iData += (m_data[m_ipos++] & 0XFF) << 8;
        iData += (m_data[m_ipos++] & 0XFF) << 16;
        iData += (m_data[m_ipos++] & 0XFF) << 24;
        return iData;
    }

    /**
     * Assembles the little-endian int and then reinterprets its bits as an IEEE 754 float.
     */
    public float GetFloat() {
        int iData = 0;
        iData = ((m_data[m_ipos + 3] & 0xFF) << 24)
                + ((m_data[m_ipos + 2] & 0xFF) << 16)
                + ((m_data[m_ipos + 1] & 0xFF) << 8) + (m_data[m_ipos] & 0xFF);
        m_ipos += 4;
        return Float.intBitsToFloat(iData);
    }

    /**
     * Decodes the bytes up to the first zero within the len-byte field as GB2312. It always
     * advances by the full len, so fixed-width fields stay aligned. Returns null if the charset is
     * unavailable.
     */
    public String GetString(int len) {
        int stringLen = this.GetStringLen(m_data, len);
        String szValue = null;
        try {
            szValue = new String(m_data, m_ipos, stringLen, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        m_ipos += len;
        return szValue;
    }

    /**
     * Counts bytes before a zero, capped at len. An 8-byte field holding "abc" then a zero gives
     * 3.
     */
    private int GetStringLen(byte[] m_szString, int len) {
        int strlen = 0;
        int len2 = 0;
        while (strlen < m_data.length && m_data[m_ipos + strlen] != 0) {
            len2++;
            if (len2 >= len)
                return len;
            strlen++;
        }
        return len2;
    }

    public String GetUnicodeString(int len) {
        char[] buff = new char[len];
        int j = 0;
        int i = 0;
        while (i < len) {
        	int v=GetShort();
            buff[j] = (char)v;
            i += 2;
            j++;
        }
        String string = String.copyValueOf(buff).trim();
        return string;
    }
}
