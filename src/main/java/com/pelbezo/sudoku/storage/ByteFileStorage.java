/*
 * Stores byte arrays in files in the app's private storage, each file holding a 4-byte length and
 * then the data. The int and long helpers write and read big-endian values at an offset, and both
 * GameSaver and the length prefix depend on that layout. Errors are printed rather than thrown: a
 * failed write returns false and a failed or mismatched read returns null.
 */
package com.pelbezo.sudoku.storage;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileStorage {

	// Writes the data prefixed with its length as a 4-byte big-endian int.
	public static boolean writeBytes(Context context, String fileName, byte[] bytes){
		boolean flag = true;
		FileOutputStream fos = null;
		try
		{
			// MODE_PRIVATE replaces any existing file of that name.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			
			int len = bytes.length;
			byte[] lens = new byte[4];
			// A 64-byte array, for example, gets the prefix 00 00 00 40.
			writeInt(len,lens,0);
			fos.write(lens, 0,lens.length);

			fos.write(bytes, 0, bytes.length);
		    // Flushes the data to the storage device before close, so a completed write is on
		    // disk.
		    fos.getFD().sync();
		}
		catch (Exception e)
		{
			flag = false;
			e.printStackTrace();
		}
		finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close returns false even when every write succeeded.
					return false;
				}
			}
		}
		return flag;
	}
	
	// Reads data written by writeBytes; returns null if the stored length does not match the file size.
	public static byte[] readBytes(Context context, String fileName){
		byte[] bytes = null;
		FileInputStream fis = null;
		try
		{
			fis = context.openFileInput(fileName);
			if( fis != null )
			{
				BufferedInputStream bis = new BufferedInputStream( fis );
				int i=0;
				byte[] lens = new byte[4];
				for(i =0; i < lens.length; i++){
					lens[i] = (byte) bis.read();
				}		
				// Same big-endian decoding as readInt, with each byte masked to keep sign
				// extension out.
				int len = (((int)lens[0] & 0xff) << 24) | (((int)lens[1] & 0xff) << 16) | (((int)lens[2] & 0xff) << 8) | ((int)lens[3] & 0xff);
				long check = context.getFileStreamPath(fileName).length();
				// The file must be exactly the prefix plus the data; a 64-byte record must be 68
				// bytes long, and any other size leaves bytes null.
				if(check == (len+4)){
					bytes = new byte[len];
					// Relies on a single read call filling the whole array.
					bis.read(bytes, 0, bytes.length);
				}
				bis.close();
				fis.close();
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bytes;
	}

	public static void writeInt(int val, byte[] buff, int offset) {
		// e.g. 300 is written as 00 00 01 2C.
		buff[offset + 0] = (byte) ((val >> 24) & 0xff);
		buff[offset + 1] = (byte) ((val >> 16) & 0xff);
		buff[offset + 2] = (byte) ((val >> 8) & 0xff);
		buff[offset + 3] = (byte) (val & 0xff);
	}

	public static int readInt(byte[] buff, int offset) {
		// Without the 0xff mask, a byte such as 0xFF would widen to -1 and spread its sign bits
		// into the higher bytes.
		return (((int) buff[offset] & 0xff) << 24) | (((int) buff[offset + 1] & 0xff) << 16)
				| (((int) buff[offset + 2] & 0xff) << 8) | ((int) buff[offset + 3] & 0xff);
	}

    public static void writeLong(long val, byte[] buff, int offset){
        buff[offset+0] = (byte)((val >> 56) & 0xff);
        buff[offset+1] = (byte)((val >> 48) & 0xff);
        buff[offset+2] = (byte)((val >> 40) & 0xff);
        buff[offset+3] = (byte)((val >> 32) & 0xff);
        buff[offset+4] = (byte)((val >> 24) & 0xff);
        buff[offset+5] = (byte)((val >> 16) & 0xff);
        buff[offset+6] = (byte)((val >> 8) & 0xff);
        buff[offset+7] = (byte)(val & 0xff);
    }

    public static long readLong(byte[] buff, int offset){
        // Masking with 0xffL makes each byte a long before shifting, since int shifts above 31
        // bits would wrap.
        return ((buff[offset] & 0xffL) << 56) | ((buff[offset+1] & 0xffL) << 48)  | ((buff[offset+2] & 0xffL) << 40) | ((buff[offset+3] & 0xffL) << 32)
                | ((buff[offset+4] & 0xffL) << 24) | ((buff[offset+5] & 0xffL) << 16) | ((buff[offset+6] & 0xffL) << 8)  | (buff[offset+7] & 0xffL);
    }

}
