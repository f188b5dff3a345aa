/*
 * Byte-level helpers for socket data: reading an exact number of bytes from a stream, joining byte
 * arrays, and converting 32-bit values to and from 4-byte arrays in high-byte-first (network) or
 * low-byte-first order. The methods are static, hold no state and do not depend on each other.
 */
package com.valriren.smartphone.im.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;

/**
 * @Title: WayAboutSocket.java
 * @Package com.valriren.smartphone.im.util
 * @Description: Socket通信数据转换
 */
public class WayAboutSocket {
	
	/**
	 * Blocks until exactly n bytes have arrived, looping because one read may return fewer than
	 * asked. For example, n=10 with reads of 6 then 4 fills positions 0-5, then 6-9. n=0 returns
	 * an empty array, and a negative n is logged and returns null.
	 */
	static byte[] readInputStream(InputStream inputStream, int n) throws Exception
	{
		if(n>=0)
		{
			byte[] buffer = new byte[n]; 
			int nReadLen;
			//读取数据，并赋值给buffer数组
			for(int nIdx=0; nIdx < n;) 
			{
				nReadLen=inputStream.read(buffer,nIdx,n-nIdx); 
                                
				// read returns -1 at end of stream and cannot return 0 here, since n-nIdx is
				// always positive. So a non-positive result means the stream ended before n bytes
				// arrived.
				if(nReadLen <= 0)
				{
					//通信异常
					throw new EOFException();
				}
				nIdx=nIdx+nReadLen; 
			}
			// The ByteArrayOutputStream hands back a new array with the same contents as buffer.
			ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
			outSteam.write(buffer);    
			outSteam.close();    
			return outSteam.toByteArray();  
		}
		//通信异常
		Log.e("WaySocket", " n :" + n);
		return null;
    }    
	
	//将两个二进制包组合起来到1个二进制包 
	public static byte[] arraycat(byte[] buf1, byte[] buf2) { 
		// Null arguments count as empty, so {1,2} with null gives {1,2}. Two null or empty arrays
		// give null rather than an empty array.
		byte[] bufret = null; 
		int len1 = 0; 
		int len2 = 0; 
  
		if (buf1 != null) { 
			len1 = buf1.length; 
		} 
		if (buf2 != null) { 
			len2 = buf2.length; 
		} 
		if (len1 + len2 > 0) 
			bufret = new byte[len1 + len2]; 
		if (len1 > 0) 
			System.arraycopy(buf1, 0, bufret, 0, len1); 
		if (len2 > 0) 
			System.arraycopy(buf2, 0, bufret, len1, len2); 
		return bufret; 
	}
	
    /** 
     * 将long转换为byte数组,高位在前 
     */  
    public static byte[] uintToNetBytes(long n) {  
        // Only the low 32 bits of n are kept; e.g. 0x01020304 gives {1,2,3,4}.
        byte[] b = new byte[4];  
        b[3] = (byte) (n & 0xff);  
        b[2] = (byte) (n >> 8 & 0xff);  
        b[1] = (byte) (n >> 16 & 0xff);  
        b[0] = (byte) (n >> 24 & 0xff);  
        return b;  
    }  
    
 
    /** 
     * 将long转换为byte数组,低位在前 
     */  
    public static byte[] uintToLocalBytes(long n) {  
        // Same bytes in reverse order, so 0x01020304 gives {4,3,2,1}.
        byte[] b = new byte[4];  
        b[0] = (byte) (n & 0xff);  
        b[1] = (byte) (n >> 8 & 0xff);  
        b[2] = (byte) (n >> 16 & 0xff);  
        b[3] = (byte) (n >> 24 & 0xff);  
        return b;  
    }  
    
    /** 
     * 将网络中获取的byte[]转换为 int型数据。传入的byte[]是高位在前。 
     * @param bytes 
     * @return 
     */  
    public static int netByteArray2Int(byte[] bytes)  
    {  
        // The first byte is the most significant. Masking with 0xFF makes a byte like 0xFF add 255
        // instead of -1, so {0,0,1,2} gives 258. Only arrays of up to four bytes fit in an int.
        int value=0;
        int offset = bytes.length;
        for(int i = 0; i < offset; i++) {
            int shift= (offset-1-i)*8;
            value +=(bytes[i] & 0x000000FF) << shift;//往高位游   
        }
        return value;  
    } 
    
    /** 
     * 将本地系统中获取的byte[]转换为 int型数据。传入的byte[]是低位在前。 
     * @param bytes 
     * @return 
     */  
    public static int localByteArray2Int(byte[] bytes)  
    {  
        // Needs at least four bytes and reads only the first four. Reversing them turns
        // low-byte-first input into high-byte-first, which is then decoded as above, so {2,1,0,0}
        // gives 258.
        int value=0;
        byte[] data = new byte[4];
        data[0] = bytes[3];
        data[1] = bytes[2];
        data[2] = bytes[1];
        data[3] = bytes[0];
        int offset = data.length;
        for(int i = 0; i < offset; i++) {
            int shift= (offset-1-i)*8;
            value +=(data[i] & 0x000000FF) << shift;//往高位游   
        }
        return value;  
    }
    
    /** 
     * 将byte[]转换为 int型数据。高位在前。 
     * @param bytes 
     * @param offset
     * @return 
     */  
    public static int byteArray2Int(byte[] bytes, int offset)  
    {  
        // offset is the number of leading bytes decoded, not a start index. For example, {1,2,9}
        // with offset 2 gives 0x0102 = 258 and ignores the 9.
        int value=0;  
        for(int i = 0; i < offset; i++) {  
            int shift= (offset-1-i)*8;  
            value +=(bytes[i] & 0x000000FF) << shift;//往高位游   
        }
        return value;  
    }
    
}
