package midi.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Observable;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

import midi.util.ByteUtil;

/**
 * Receive datagrams and send them to the external device port(receiver port).
 * 
 */
@SuppressWarnings("deprecation")
public class ClientReceiver extends Observable{
    /**
     * Shared with the singleton: getInstance keeps this socket unless it is null, closed or bound
     * to a different local port.
     */
    private DatagramSocket socket;
    private MidiDevice outDevice;
    /**
     * Static, so the "first message arrived" notice fires once per getInstance call, not once per
     * object.
     */
    private static boolean notified;
    /**
     * Public and static so any thread can end the start loop; it is only checked between
     * datagrams, so a blocked receive still waits for the next packet or the socket timeout.
     */
    public static volatile boolean stop;
    
    private static ClientReceiver instance;
    
    /**
     * constructor.
     */
    private ClientReceiver() {}
    
    /**
     * constructor.
     * @param socket DatagramSocket used to receive packets
     * @param outDevice MidiDevice to transmit data
     */
    private ClientReceiver(DatagramSocket socket, MidiDevice outDevice){
    	this.socket = socket;
    	this.outDevice = outDevice;
    }
    
    
    /**
     * Get the instance of a ClientReceiver.
     * @param socket DatagramSocket used to receive packets
     * @param outDevice MidiDevice to transmit data
     * @return a ClientReceiver instance
     */
    public static ClientReceiver getInstance(DatagramSocket socket, 
    		MidiDevice outDevice){
    	if(instance == null)
    		return instance = new ClientReceiver(socket, outDevice);
    	else{
    		// Reusing the instance resets both flags, so a new session notifies observers again
    		// and start runs until stop is called.
    		notified = false;
    		stop = false;
    		
    		// The new socket is adopted when the old one is unusable or bound elsewhere; a socket
    		// on the same open port is kept even if it is a different object.
    		if(instance.socket == null || instance.socket.isClosed()
    				|| instance.socket.getLocalPort() != socket.getLocalPort()){
    			instance.socket = socket;
    		}
    		
    		if(instance.outDevice != outDevice){
    			instance.outDevice = outDevice;
    		}
    		
    		return instance;
    	}
    }

    
    /**
     * Start the client receiver.
     * @throws Exception exception happend when sending and receiving data
     */
    public void start() throws Exception{
    	// One receiver serves the whole session; closing outDevice closes it too.
    	Receiver receiver = outDevice.getReceiver();
    	while(!stop){
    		byte[] data = receiveData();
    		// a datagram carries at least one midi byte and the 8 time stamp bytes
    		if(data.length <= 8){
    			continue;
    		}
    		MidiMessage msg = getMessage(data);
    		long l = getTimeStamp(data);
    		
    		// Observers hear no argument, and only on the first valid datagram after getInstance.
    		if(!notified){
    			setChanged();
    			notifyObservers();
    			notified = true;
    		}
    		
    		// After stop closes outDevice, a message already in the loop may fail here and leave
    		// start with an exception.
    		receiver.send(msg, l);
    	}
    }
    
    
    /**
     * Stop the client receiver.
     */
    public void stop(){
    	// Closing the device also makes an in-flight send in start fail, which ends the loop by
    	// exception.
    	stop = true;
    	if(outDevice != null)
    		outDevice.close();
    }
    
    
    
    /**
     * Read the time stamp as a long from the datagram's content.
     * The bytes of a long are at the tail of the content.
     * @return long the time stamp of the midi message 
     */
    private long getTimeStamp(byte[] data) {
        byte[] lBytes = new byte[8];
        // The last 8 bytes hold the time stamp, low byte first, as written by ByteUtil.long2Bytes.
        System.arraycopy(data, data.length - 8, lBytes, 0, 8);
        return ByteUtil.bytes2Long(lBytes);
    }
    
    
    /**
     * Read the midi message's bytes from the datagram's content.
     * The bytes of a midi message are at the head of the content.
     * @return MidiMessage
     */
    private MidiMessage getMessage(byte[] data) {
        // Callers ensure data.length > 8, so the message gets at least one byte.
        byte[] message = new byte[data.length - 8];
        System.arraycopy(data, 0, message, 0, message.length);
        // MidiMessage is abstract; this anonymous subclass only wraps the raw bytes and is not
        // meant to be cloned.
        return new MidiMessage(message) {
			
			@Override
			public Object clone() {
				return null;
			}
		};
    }
    
    
    /**
     * Receive data contents from datagrams.
     * @return byte[] the contents of a datagram
     * @throws Exception exception happen when receiving data 
     */
    private byte[] receiveData()                 
                    throws Exception {
        // Datagrams longer than 512 bytes are cut to 512 by the socket, which would put message
        // bytes in the place of the time stamp.
        byte[] data = new byte[512];
        DatagramPacket packet = 
                new DatagramPacket(data, data.length);
        socket.receive(packet);
        // Copy only the received length so the 8-byte tail lines up with the real end of the
        // datagram.
        byte[] message = new byte[packet.getLength()];
        System.arraycopy(data, 0, message, 0, message.length);
        return message;
    }
}
