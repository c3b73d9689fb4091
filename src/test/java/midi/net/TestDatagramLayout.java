/*
 * Joins a ServerReceiver and a ClientReceiver on one socket bound to a free local port, so each
 * datagram is sent back to that same socket. The test then checks what the output device prints
 * for one note message and its time stamp.
 */
package midi.net;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;

import junit.framework.TestCase;

/**
 * ServerReceiver and ClientReceiver on one socket, as MidiEth joins them, played on the stand-in
 * MIDI OUT device of stubs/.
 */
public class TestDatagramLayout extends TestCase {

	public void testMessageAndTimeStampArriveAndShortDatagramIsSkipped() throws Exception {
		MidiDevice outDevice = null;
		for (final MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			if (info.getName().equals("MIDI OUT stand-in")) {
				outDevice = MidiSystem.getMidiDevice(info);
			}
		}
		outDevice.open();
		final DatagramSocket socket = new DatagramSocket(0);
		final InetAddress host = InetAddress.getByName("localhost");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			// The 8-byte datagram sent first must be skipped by the client receiver, so only the
			// note sent after it gets printed.
			socket.send(new DatagramPacket(new byte[8], 8, host, socket.getLocalPort()));
			ServerReceiver.getInstance(socket, host, socket.getLocalPort())
					.send(new ShortMessage(ShortMessage.NOTE_ON, 60, 100), 0x0102030405060708L);
			final ClientReceiver clientReceiver = ClientReceiver.getInstance(socket, outDevice);
			final Thread receiving = new Thread(() -> {
				try {
					clientReceiver.start();
				} catch (final Exception e) {
				}
			});
			receiving.start();
			// Waits up to ten seconds for the first printed line. Closing the socket then makes a
			// blocked receive throw, which lets the thread end before join times out.
			for (int i = 0; i < 200 && out.size() == 0; i++) {
				Thread.sleep(50);
			}
			socket.close();
			receiving.join(5000);
		} finally {
			System.setOut(stdout);
			outDevice.close();
		}
		// NOTE_ON is 0x90, note 60 is 0x3C and velocity 100 is 0x64, and the time stamp must
		// arrive unchanged.
		assertEquals("MIDI OUT stand-in: 90 3C 64 (time stamp " + 0x0102030405060708L + ")\n", out.toString());
	}
}
