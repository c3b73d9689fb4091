package midi.util;

/**
 * some utility methods(e.g., converting byte[] to long).
 *
 */
public class ByteUtil {
	
	
	/**
	 * Concatenate two byte arrays using System.arraycopy(...).
	 * @param b1 first byte array
	 * @param b2 second byte array
	 * @return a byte array that constructed by concatenating two arrays
	 */
	public static byte[] concaten(byte[] b1, byte[] b2){
    	int l1 = b1.length;
    	int l2 = b2.length;
    	
    	byte[] b = new byte[l1 + l2];
    	
    	System.arraycopy(b1, 0, b, 0, l1);
    	System.arraycopy(b2, 0, b, l1, l2);
    	
    	return b;
    }
	
	
	/**
	 * Convert a long to an array of bytes.
	 * @param n a long data to be converted to an array of bytes
	 * @return a byte array representing the input long
	 */
	public static byte[] long2Bytes(long n){
		byte[] b = new byte[8];
		for(int i = 0; i < 8; i++){
			// Little-endian: byte i holds bits 8i to 8i+7, e.g. 0x0102 gives {0x02, 0x01, 0, ...}.
			b[i] = (byte)(n >>> (i * 8));
		}
		return b;
	}
	
	
	/** 
	 * Convert an array of byte to a long value according to its length and sequences
	 * of elements. 
	 * @param b a byte array to be converted to long, length from 1 to 8
	 * @return long value that converted from byte array
	 */
	public static long bytes2Long(byte[] b){
		int n;
		// Bad input returns 0, which is indistinguishable from a real zero time stamp.
		if(b == null || (n = b.length) < 1 || n > 8){
			System.out.println("A wrong array of bytes is given: " + b);
			return 0;
		}
		
		// Masking with 0xFF stops sign extension of negative bytes.
		long l = b[0] & 0xFF;
		for(int i = 1; i < n; i++){
			// widen to long before shifting so the higher bytes are not lost
			l |= (((long)(b[i] & 0xFF)) << (8 * i));
		}
		return l;
	}
	
	
	/**
	 * Convert an array of bytes to a long value according to its length and sequences
	 * of elements. This method is recursive.
	 * @param b
	 * @return long value
	 */
	public static long bytes2LongRecursive(byte[] b){
		int n= b.length;
		// Arrays of length 1 or over 8 fall through and return only the first byte; an empty array
		// throws.
		if(1 < n && n < 9){
			return bytes2LongRecursive(b, b.length);
		}
		
		return b[0] & 0xFF;
	}
	
	/**
	 * Convert an array of bytes to a long value according to its length and sequences
	 * of elements.
	 * @param b, byte array, length from 1 to 8
	 * @param n the number of elements that a method processed
	 * @return long value that converted from byte array
	 */
	private static long bytes2LongRecursive(byte[] b, int n){
		int l = b.length;
		if(n < 2) return b[l - 1] & 0xFF;
		// Horner form from the last byte down: for {0x02, 0x01} this is 256 * 1 + 2 = 258.
		return (256 * bytes2LongRecursive(b, n - 1) + (b[l - n] & 0xFF));
	}
}
