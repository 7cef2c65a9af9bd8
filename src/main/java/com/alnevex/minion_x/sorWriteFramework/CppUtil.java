package com.alnevex.minion_x.sorWriteFramework;

public class CppUtil {
    public static byte getLowByte(short word){
        return (byte)(word & 0xFF);
    }

    public static byte getHighByte(short word){
        return (byte)((word >> 8) & 0xFF);
    }

    public static short getLowWord(int dWord) {
        return (short)(dWord & 0xFFFF);
    }

    public static short getHighWord(int dWord) {
        return (short)((dWord >> 16) & 0xFFFF);
    }

// byte
    public static int sizeof(byte type) {
        return 1;
    }

    public static int sizeof(byte[] type) {
        return type.length*sizeof((byte)0);
    }

// char
    public static int sizeof(char type) {
        return 1;
    }

    public static int sizeof(char[] type) {
        return type.length*sizeof('\u0000');
    }

// short
    public static int sizeof(short type) {
        return 2;
    }

    public static int sizeof(short[] type) {
        return type.length*sizeof((short)0);
    }

// dword
    public static int sizeof(int type) {
        return 4;
    }

    public static int sizeof(int[] type) {
        return type.length*sizeof(0);
    }

    public static int memcpy(byte[] dst, byte src, int dstPos) {
        dst[dstPos] = src;
        return sizeof(src);
    }

    public static int memcpy(byte[] dst, char src, int dstPos) {
        dst[dstPos] = (byte)src;
        return sizeof(src);
    }

    public static int memcpy(byte[] dst, char[] src, int dstPos) {
        for(int i=0; i<src.length; i++) {
            dst[dstPos + i] = (byte) src[i];
        }
        return src.length;
    }

    public static int memcpy(byte[] dst, short src, int dstPos) {
        dst[dstPos  ] = getLowByte(src);
        dst[dstPos+1] = getHighByte(src);
        return sizeof(src);
    }

    public static int memcpy(byte[] dst, short[] src, int dstPos) {
        int size = 0;
        for(int i=0; i<src.length; i++) {
            size += memcpy(dst, src[i], dstPos + size);
        }
        return size;
    }

    public static int memcpy(byte[] dst, int src, int dstPos) {
        dst[dstPos  ] = getLowByte(getLowWord(src));
        dst[dstPos+1] = getHighByte(getLowWord(src));
        dst[dstPos+2] = getLowByte(getHighWord(src));
        dst[dstPos+3] = getHighByte(getHighWord(src));
        return sizeof(src);
    }

    public static int memcpy(byte[] dst, int[] src, int dstPos) {
        int size = 0;
        for(int i=0; i<src.length; i++) {
            size += memcpy(dst, src[i], dstPos + size);
        }
        return size;
    }

    public static int memcpy(char[] dst, int dstPos, byte[] src, int srcPos, int len) {
        for(int i=0; i<len; i++) {
            dst[dstPos + i] = (char)src[srcPos + i];
        }
        return len;
    }

    public static int memcpy(byte[] dst, String src, int dstPos) {
        if(src.endsWith("\0")) {
            return memcpy(dst, src.toCharArray(), dstPos);
        } else {
            char[] temp = new char[src.length() + 1];
            System.arraycopy(src.toCharArray(), 0, temp, 0, src.length());
            temp[temp.length-1] = '\0';
            return memcpy(dst, temp, dstPos);
        }
    }

    public static int strlen(char[] str, int strPos) {
        for(int i=strPos; i<str.length; i++) {
            if(str[i] == '\0') {
                return i - strPos;
            }
        }
        return -1;
    }
}
