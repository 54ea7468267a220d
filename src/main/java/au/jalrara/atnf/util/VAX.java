/*
 * Turns VAX binary words into Java numbers: F-floating floats, singly or as arrays, and
 * little-endian 32-bit ints; main prints alternating int and float words from a file.
 */
package au.jalrara.atnf.util;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class VAX {

	public static void main(String[] args){
		
		byte[] buffer = new byte[4];
		RandomAccessFile in;
		try {
			in = new RandomAccessFile("d:\\tmp\\floats.dat", "r");
			try {
				while((in.read(buffer)) == 4 ){
					int i = _int(buffer, 0);
					in.read(buffer);
					float f = _float(buffer, 0);
					
					System.out.println(i + " " + Math.round(f*10.0F)/10.0);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
			System.exit(1);
		}
	}
	
	/**
	 * Converts a VAX F-floating value to a java float.
	 */
	public static float _float(byte[] bytes, int index){
		
		byte [] b = new byte[4];

		// swap bytes.
		b[0] = bytes[index+1];
		b[1] = bytes[index]; 
		b[2] = bytes[index+3]; 
		b[3] = bytes[index+2]; 
		
		// Sign set with a zero exponent becomes the bytes FF FF 00 00, a NaN.
		if(b[0] == -128 && b[1] >= 0){
			b[1] = (byte)255;
			b[0] = (byte)255;
			b[3] = (byte)0;
			b[2] = (byte)0;
		} else if(b[1] < 0 && (b[0] == 127 || b[0] == (byte)255)){
			b[1] = (byte)128;
			b[3] = (byte)0;
			b[2] = (byte)0;
		} else if(b[0] == 0 && b[1] >= 0){
			b[3] = (byte)0;
			b[2] = (byte)0;
			b[1] = (byte)0;
			b[0] = (byte)0;
		} else {
			// Subtracting one from the high byte lowers the exponent by two, converting VAX's bias
			// 128 and 0.1f form to IEEE's bias 127 and 1.f form.
			b[0] = (byte)(b[0]-1);
		}

		return ByteBuffer.wrap(b).getFloat();
	}
	
	public static float _float(byte[] bytes){
		
		return _float(bytes, 0);
	}
	
	/**
	 * Converts 32 bit little endian integer to java int.
	 * @param bytes the source bytes
	 * @param index the offset of the first byte
	 * @return the integer value
	 */
	public static int _int(byte[] bytes, int index){

		int b0 = bytes[index];
		int b1 = bytes[index+1];
		int b2 = bytes[index+2];
		int b3 = bytes[index+3];
		
		// Masking stops sign extension, so bytes FF 00 00 00 give 255, not -1.
		return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
	}
	
	public static float[] _floats(byte[] bytes){
		
		int s = bytes.length/4;
		if(s == 0){
			// Fewer than four bytes gives null; bytes past the last whole word are ignored.
			return null;
		}
		float[] ar = new float[s];
		
		int j = 0;
		
		for (int i = 0; i < bytes.length-3; i+=4) {
		    
			ar[j] = _float(bytes, i);
			j++;
		}
		return ar;
		
	}
}
