/*
 * Sends MIDI from a chosen input device over UDP and back to a chosen output device on the same
 * machine. setUp binds one socket to port 9000, and the test gives it to ServerReceiver as sender
 * and to ClientReceiver as listener, so each message leaves and returns through localhost.
 * ClientReceiver.start blocks the test until an exception ends its loop, then both devices close
 * and tearDown closes the socket.
 */
package midi.net;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JOptionPane;

import junit.framework.TestCase;

/**
 * test class for ServerReceiver and ClientReceiver
 *
 */
public class TestNetReceiver extends TestCase{
	private DatagramSocket socket;
	private InetAddress host;

	protected void setUp() throws Exception {
		socket = new DatagramSocket(9000);
		// The test never calls stop, so this timeout is what ends start: 20000 ms without a
		// datagram throws from receive.
		socket.setSoTimeout(20000);
		host = InetAddress.getByName("localhost");
	}
	
	
	public void testNetReceiver() throws Exception{
		MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		List<MidiDevice.Info> inDevices = new ArrayList<MidiDevice.Info>();
		List<MidiDevice.Info> outDevices = new ArrayList<MidiDevice.Info>();
		
		for(MidiDevice.Info info : infos){
			MidiDevice device = MidiSystem.getMidiDevice(info);			
			// A device with no receivers can only transmit, so it is a source; of the rest, those
			// with no transmitters are destinations, and devices with both go in neither list.
			if(device.getMaxReceivers() == 0){
				// source device
				inDevices.add(info);
			}else{
				if(device.getMaxTransmitters() == 0){
					// destination device
					outDevices.add(info);
				}
			}
		}
		
		
		// just for demonstrating by a simple way, JOptionPane is used
		MidiDevice.Info inInfo = (MidiDevice.Info) JOptionPane.showInputDialog(
				null, 
				"choose an input midi port:", 
				"input midi port", 
				JOptionPane.ERROR_MESSAGE, 
				null, 
				inDevices.toArray(), 
				null);
		
		MidiDevice.Info outInfo = (MidiDevice.Info) JOptionPane.showInputDialog(
				null, 
				"choose an output midi port:",
				"output midi port",  
				JOptionPane.ERROR_MESSAGE, 
				null, 
				outDevices.toArray(), 
				null);
		
		System.out.println("\n" + inInfo + " --> " + outInfo);
		// a cancelled dialog ends the test
		if(inInfo == null || outInfo == null){
			return;
		}
		
		MidiDevice inDevice = MidiSystem.getMidiDevice(inInfo);
		MidiDevice outDevice = MidiSystem.getMidiDevice(outInfo);
		
		// open the ports
		inDevice.open();
		outDevice.open();
		
		ServerReceiver sr = ServerReceiver.getInstance(socket, host, 9000);
		inDevice.getTransmitter().setReceiver(sr);
		
		ClientReceiver cReceiver = ClientReceiver.getInstance(socket, outDevice);
		try{
			cReceiver.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		inDevice.close();
		outDevice.close();
	}
	
	
	protected void tearDown() throws Exception {
		socket.close();
	}

}
