/*
 * Checks that long2Bytes and each bytes2Long variant rebuild the same long, timing a million
 * decodes per test; setUp records the start time and tearDown prints the elapsed milliseconds.
 */
package midi.util;

import junit.framework.TestCase;

/**
 *
 * test class for byte-related methods
 */
public class TestByteUtil extends TestCase{
	
	private long time;

	protected void setUp() throws Exception {
		time = System.currentTimeMillis();
	}
	

	public void testLong2BytesRecursive() {
		long l = 1714604556l;

		byte[] bytes = ByteUtil.long2Bytes(l);

		System.out.println(l);
		System.out.println((bytes[0] & 0xFF) + ", " + (bytes[1] & 0xFF) + ", " 
				+ (bytes[2] & 0xFF) + ", " + (bytes[3] & 0xFF));

		// The loop only adds work for the timing printed in tearDown; the assertion below checks a
		// single call.
		for(int i = 0; i < (int)1e6; i++){
			ByteUtil.bytes2LongRecursive(bytes);
		}

		assertEquals(l, ByteUtil.bytes2LongRecursive(bytes));
	}
	
	public void testLong2Bytes() {
		long l = 1714604556l;

		byte[] bytes = ByteUtil.long2Bytes(l);

		System.out.println(l);
		System.out.println((bytes[0] & 0xFF) + ", " + (bytes[1] & 0xFF) + ", " 
				+ (bytes[2] & 0xFF) + ", " + (bytes[3] & 0xFF));

		for(int i = 0; i < (int)1e6; i++){
			ByteUtil.bytes2Long(bytes);
		}

		assertEquals(l, ByteUtil.bytes2Long(bytes));
	}
	
	

	protected void tearDown() throws Exception {
		System.out.println("Total time: " + (System.currentTimeMillis() - time));
	}

}
