package midi.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Observable;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

import midi.util.ByteUtil;

/**
 * Receive midi messages and send them with their time stamps as datagrams to a host.
 * 
 */
@SuppressWarnings("deprecation")
public class ServerReceiver extends Observable implements Receiver{
    private DatagramSocket socket;
    private InetAddress host;
    private int port;
    
    private static ServerReceiver instance;
    /**
     * The two flags make observers hear each change between "sending" (no argument) and "socket
     * unusable" (argument true) once, not on every message.
     */
    private static boolean notifiedGreen;
    private static boolean notifiedGray;
    
    /**
     * constructor.
     */
    private ServerReceiver() {}
    
    /**
     * constructor.
     * @param socket DatagramSocket used to send packets
     * @param host destination host of the packets
     * @param port destination port of the packets
     */
    private ServerReceiver(DatagramSocket socket, InetAddress host, int port){
    	this.socket = socket;
    	this.host = host;
    	this.port = port;
    }
    
    
    /**
     * Get the instance of a ServerReceiver.
     * @param socket DatagramSocket used to send packets
     * @param host destination host of the packets
     * @param port destination port of the packets
     * @return a ServerReceiver instance
     */
    public static ServerReceiver getInstance(DatagramSocket socket, 
    			InetAddress host, int port){
    	if(instance == null)
    		return instance = new ServerReceiver(socket, host, port);
    	else{
    		notifiedGreen = false;
    		notifiedGray = false;
    		
    		if(instance.socket == null || instance.socket.isClosed()
    				|| instance.socket.getLocalPort() != socket.getLocalPort()){
    			instance.socket = socket;
    		}
    		
    		// Hosts are compared by name, which may trigger a reverse lookup.
    		if(!instance.host.getHostName().equals(host.getHostName())){
    			instance.host = host;
    		}
    		
    		if(instance.port != port){
    			instance.port = port;
    		}
    		
    		return instance;
    	}
    }
    
    
    /**
     * Close the socket.
     */
    public void close(){
    	if(socket != null){
    		socket.close();
		}
    }
    
    
    /**
     * Send the packet containing midi signal and timeStamp to a single
     * client.
     */
    public void send(MidiMessage msg, long l) {
    	// When the socket is closed or not set, messages are dropped and only the gray notice is
    	// raised.
    	if(socket != null && !socket.isClosed()){
    		try {
    			// Wire format: raw MIDI bytes followed by the 8-byte little-endian time stamp that
    			// ClientReceiver splits off.
    			byte[] data = ByteUtil.concaten(msg.getMessage(), ByteUtil.long2Bytes(l));
    			DatagramPacket packet = new DatagramPacket(data, data.length, 
    					host, port);
    			socket.send(packet);
        	
    			if(!notifiedGreen){
    				setChanged();
    				notifyObservers();
    				notifiedGreen = true;
    				notifiedGray = false;
        		}	
    		} catch (Exception e) {
    			// A send failure is only printed, so one lost packet does not stop the MIDI
    			// transmitter thread.
    			e.printStackTrace();
    		}
    	}else{
    		if(!notifiedGray){
    			setChanged();
    			notifyObservers(true);
    			notifiedGray = true;
    			notifiedGreen = false;
    		}
    	}       
    }        
    
    /**
     * Hands the socket to the instance, if getInstance has made one yet; otherwise the next
     * getInstance takes its socket anyway.
     */
    public static void setSocket(DatagramSocket socket){
    	if(instance != null && (instance.socket == null || instance.socket.isClosed()
				|| instance.socket.getLocalPort() != socket.getLocalPort())){
			instance.socket = socket;
			notifiedGreen = false;
			notifiedGray = false;
		}
    }

}
