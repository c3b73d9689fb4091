/*
 * Runs a small Swing window that forwards MIDI over UDP. One panel connects a chosen device to a
 * ServerReceiver aimed at a host and port. The other binds a local port and has a ClientReceiver
 * pass incoming data to a second chosen device. Both directions share one DatagramSocket, bound to
 * the number in the receive-port field and created or reused by initSocket, so that field is
 * locked while either side runs. Each button's label doubles as its on/off state, and the handlers
 * read it to decide between starting and stopping. The sender and receiver report back through
 * Observer callbacks, which recolour the two small indicator panels.
 */
package midi.app;

import java.awt.Color;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import midi.net.ClientReceiver;
import midi.net.ServerReceiver;

/**
 * Serves as the window and as the Observer registered on both network handlers; of the action
 * handlers, only Start receiving starts a thread of its own.
 */
public class MidiEth extends JFrame implements Observer {
	/**
	 * The handlers compare these labels with the buttons' current text to tell whether a direction
	 * is running, so any text put on the buttons must match them exactly.
	 */
	private static final String START_SEND = "Start sending";
	private static final String STOP_SEND = "Stop sending";
	private static final String START_RECEIVE = "Start receiving";
	private static final String STOP_RECEIVE = "Stop receiving";
	private JButton bExit;
	private JComboBox comboDeviceIn;
	private JComboBox comboDeviceOut;
	private JPanel pSendDel;
	private JPanel pReceiveDel;
	private JTextField host;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;

	private JPanel mainPanel;
	private JPanel pReceive;
	private JPanel pSend;
	private JTextField portReceive;
	private JTextField portSend;
	private JButton startReceive;
	private JButton startSend;
	/**
	 * The single socket handed to both ClientReceiver and ServerReceiver; it is always bound to
	 * the receive-port number, never to portSend.
	 */
	private DatagramSocket socket;
	/**
	 * Port the current socket was bound to; initSocket compares it with the field so the socket
	 * can be kept when the number is unchanged.
	 */
	private int socketPort;
	/**
	 * Thread running ClientReceiver.start(); it is joined when receiving stops so the port is free
	 * before a new socket is bound on it.
	 */
	private Thread receiving;

	public MidiEth() throws MidiUnavailableException {
		try {
			  // If this look-and-feel class cannot be loaded, the stack trace is printed and Swing
			  // keeps its default look, so the window still opens.
			  UIManager.setLookAndFeel("com.jgoodies.looks.plastic.PlasticXPLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.initComponents();
	}

	private void initComponents() throws MidiUnavailableException {

		this.mainPanel = new javax.swing.JPanel();
		this.pSend = new javax.swing.JPanel();
		this.comboDeviceIn = new javax.swing.JComboBox();
		this.comboDeviceIn.setSize(150, 23);
		// The literal must equal START_SEND, because the send handler compares the button text
		// with that constant to choose start or stop.
		this.startSend = new javax.swing.JButton("Start sending");
		this.jLabel1 = new javax.swing.JLabel("To Host");
		this.host = new javax.swing.JTextField("localhost");
		this.jLabel2 = new javax.swing.JLabel("Port");
		this.portSend = new javax.swing.JTextField("4000");
		this.portSend.setSize(44, 23);
		this.pSendDel = new javax.swing.JPanel();
		this.pSendDel.setBackground(Color.gray);
		this.pSendDel.setBorder(BorderFactory
				.createEtchedBorder());
		this.jLabel3 = new javax.swing.JLabel("MIDI IN Port to send");
		this.jLabel6 = new javax.swing.JLabel("Click here to");
		this.pReceive = new javax.swing.JPanel();
		this.startReceive = new javax.swing.JButton("Start receiving");
		this.comboDeviceOut = new javax.swing.JComboBox();
		this.comboDeviceOut.setSize(150, 23);
		this.pReceiveDel = new javax.swing.JPanel();
		this.pReceiveDel.setBackground(Color.gray);
		this.pReceiveDel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder());
		this.jLabel4 = new javax.swing.JLabel("From Port");
		this.portReceive = new javax.swing.JTextField("4000");
		this.jLabel5 = new javax.swing.JLabel("MIDI OUT Port to receive in");
		this.jLabel7 = new javax.swing.JLabel("Click here to");
		this.bExit = new javax.swing.JButton();

		// Closing the window this way exits without running close(), which only the Exit button
		// calls.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		this.mainPanel.setBorder(javax.swing.BorderFactory
				.createEtchedBorder(
						javax.swing.border.EtchedBorder.RAISED));

		this.pSend.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		// Only devices reporting zero receivers are offered here, and the selected one has its
		// transmitter wired to the network sender.
		this.comboDeviceIn.setModel(new javax.swing.DefaultComboBoxModel(
				this.getDevices(true)));

		this.startSend.setSize(100, 23);
		this.startSend.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MidiEth.this.startSendActionPerformed(evt);
			}
		});

		final org.jdesktop.layout.GroupLayout pSendLayout = new org.jdesktop.layout.GroupLayout(
				this.pSend);
		this.pSend.setLayout(pSendLayout);
		this.pReceive
				.setBorder(javax.swing.BorderFactory.createEtchedBorder());

		this.startReceive.setSize(100, 23);
		this.startReceive.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MidiEth.this
						.startReceiveActionPerformed(evt);
			}
		});

		// Only devices reporting zero transmitters are offered here, as destinations for data
		// coming in from the network.
		this.comboDeviceOut.setModel(new javax.swing.DefaultComboBoxModel(
				this.getDevices(false)));

		final org.jdesktop.layout.GroupLayout pReceiveLayout = new org.jdesktop.layout.GroupLayout(
				this.pReceive);
		this.pReceive.setLayout(pReceiveLayout);

		this.bExit.setText("Exit");
		this.bExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MidiEth.this.bExitActionPerformed(evt);
			}
		});

		final org.jdesktop.layout.GroupLayout mainPanelLayout = new org.jdesktop.layout.GroupLayout(
				this.mainPanel);
		this.mainPanel.setLayout(mainPanelLayout);

		final org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				this.getContentPane());
		this.getContentPane().setLayout(layout);
		// The main panel is pinned at 594 by 203 pixels; with the fixed setSize below and
		// setResizable(false) in main, the window never changes size.
		layout
				.setHorizontalGroup(layout
						.createSequentialGroup()
						.add(this.mainPanel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								594,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE));
		layout
				.setVerticalGroup(layout
						.createSequentialGroup()
						.add(this.mainPanel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								203,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE));

		// Across the panel: 7-pixel margins on both sides, the send and receive panels stretching
		// to fill, and the Exit button offset 253 pixels from the left edge.
		mainPanelLayout
				.setHorizontalGroup(mainPanelLayout
						.createSequentialGroup()
						.add(7)
						.add(mainPanelLayout
								.createParallelGroup()
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										this.pSend,
										0,
										576, Short.MAX_VALUE)
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										mainPanelLayout
												.createSequentialGroup()
												.add(this.pReceive,
														0,
														571,
														Short.MAX_VALUE)
												.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										mainPanelLayout.createSequentialGroup()
												.add(253).add(this.bExit)))
						.add(7));
		// Down the panel: send and receive panels at 71 pixels each, then a flexible gap of at
		// least 12 pixels that pushes Exit to the bottom.
		mainPanelLayout
				.setVerticalGroup(mainPanelLayout
						.createSequentialGroup()
						.add(6)
						.add(this.pSend,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								71,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(this.pReceive,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								71,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(0,
								12, Short.MAX_VALUE).add(this.bExit)
						.addContainerGap()

				);
		// Receive row left to right: start button, 12-pixel indicator, port field, then the device
		// list, with fixed gaps of 5, 141 and 74 pixels between them.
		pReceiveLayout
				.setHorizontalGroup(pReceiveLayout
						.createSequentialGroup()
						.addContainerGap()
						.add(pReceiveLayout
								.createParallelGroup()
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										this.jLabel7)
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										this.startReceive,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										112,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(5)
						.add(this.pReceiveDel,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								12,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(141)
						.add(pReceiveLayout
								.createParallelGroup()
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										this.jLabel4)
								.add(org.jdesktop.layout.GroupLayout.LEADING,
										this.portReceive,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										44,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(74)
						.add(
								pReceiveLayout
										.createParallelGroup()
										.add(
												org.jdesktop.layout.GroupLayout.LEADING,
												this.jLabel5,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												151,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(
												org.jdesktop.layout.GroupLayout.LEADING,
												this.comboDeviceOut,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												157,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap());
		pReceiveLayout
				.setVerticalGroup(
								pReceiveLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												pReceiveLayout
														.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
														.add(org.jdesktop.layout.GroupLayout.BASELINE,
																this.jLabel5)
														.add(org.jdesktop.layout.GroupLayout.BASELINE,
																this.jLabel4)
														.add(org.jdesktop.layout.GroupLayout.BASELINE,
																this.jLabel7))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												pReceiveLayout
														.createParallelGroup()
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																pReceiveLayout
																		.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
																		.add(
																				org.jdesktop.layout.GroupLayout.BASELINE,
																				this.comboDeviceOut,
																				0,
																				25,
																				Short.MAX_VALUE)
																		.add(
																				org.jdesktop.layout.GroupLayout.BASELINE,
																				this.startReceive,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				22,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																		.add(
																				org.jdesktop.layout.GroupLayout.BASELINE,
																				this.portReceive,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				23,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																pReceiveLayout
																		.createSequentialGroup()
																		.add(
																				1)
																		.add(
																				this.pReceiveDel,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																				22,
																				org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
										.add(10));
		// Send row left to right: device list, host field, port field, 12-pixel indicator and
		// start button, with fixed gaps of 35, 107 and 6 pixels.
		pSendLayout
			.setHorizontalGroup(
		 		pSendLayout.createSequentialGroup()
				.addContainerGap()
				.add(
					pSendLayout.createParallelGroup()
						.add(org.jdesktop.layout.GroupLayout.LEADING, this.jLabel3,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 142, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(org.jdesktop.layout.GroupLayout.LEADING, this.comboDeviceIn,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 142, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.add(35)
				.add(
					pSendLayout.createParallelGroup()
						.add(org.jdesktop.layout.GroupLayout.LEADING, this.jLabel1)
						.add(org.jdesktop.layout.GroupLayout.LEADING, this.host,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 90, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(pSendLayout
					.createParallelGroup()
					.add(org.jdesktop.layout.GroupLayout.LEADING, this.jLabel2)
					.add(org.jdesktop.layout.GroupLayout.LEADING, this.portSend,
							org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.add(107)
				.add(this.pSendDel,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 12, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.add(6)
				.add(
					pSendLayout.createParallelGroup()
					.add(org.jdesktop.layout.GroupLayout.LEADING, this.jLabel6,
							org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, this.startSend,
							org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 110, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.add(11));
	pSendLayout
			.setVerticalGroup(
							pSendLayout.createSequentialGroup()
									.addContainerGap()
							.add(pSendLayout.createParallelGroup()
								.add(org.jdesktop.layout.GroupLayout.LEADING, pSendLayout
									.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.jLabel3)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.jLabel1)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.jLabel2))
								.add(org.jdesktop.layout.GroupLayout.LEADING,
								pSendLayout
									.createSequentialGroup()
									.add(3)
									.add(this.jLabel6))
							)
							.add(3)
							.add(pSendLayout.createParallelGroup()
								.add(org.jdesktop.layout.GroupLayout.LEADING,
									pSendLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.comboDeviceIn,
											org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.host,
											org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
									.add(org.jdesktop.layout.GroupLayout.BASELINE, this.portSend,
											org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 23, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(pSendLayout.createSequentialGroup()
									.add(3)
									.add(
										pSendLayout.createParallelGroup()
										.add(org.jdesktop.layout.GroupLayout.LEADING, this.startSend)
										.add(org.jdesktop.layout.GroupLayout.LEADING, this.pSendDel,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										)
									)
							)
							.add(10));

		// pack() lays out the components, and setSize then replaces the packed size with a fixed
		// 602 by 230.
		pack();
		this.setSize(602, 230);
	}

	// Inputs are devices without receivers, outputs are devices without transmitters.
	private Vector<MidiDevice.Info> getDevices(final boolean input)
			throws MidiUnavailableException {
		// getMaxReceivers and getMaxTransmitters return -1 for an unlimited count, so only devices
		// reporting exactly zero pass. A device reporting zero for both appears in both lists. A
		// MidiUnavailableException from any device aborts the whole listing and reaches the
		// constructor.
		final Vector<MidiDevice.Info> devices = new Vector<MidiDevice.Info>();
		final MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		for (final MidiDevice.Info info : infos) {
			final MidiDevice device = MidiSystem.getMidiDevice(info);
			if (input && device.getMaxReceivers() == 0) {
				devices.add(info);
			} else if (!input && device.getMaxTransmitters() == 0) {
				devices.add(info);
			}
		}
		return devices;
	}

	private void startReceiveActionPerformed(final java.awt.event.ActionEvent evt) {
		try {
			// On a stop click the port field has been locked since the start, so this call keeps
			// the current socket instead of binding a new one.
			this.initSocket();
			final MidiDevice outDevice = MidiSystem
					.getMidiDevice((MidiDevice.Info) this.comboDeviceOut
							.getSelectedItem());
			if (outDevice != null) {
				// Observable.addObserver skips an observer that is already registered, so repeated
				// clicks on the same instance do not stack notifications.
				final ClientReceiver clientReceiver = ClientReceiver.getInstance(socket, outDevice);
				clientReceiver.addObserver(this) ;
				if (START_RECEIVE.equals(startReceive.getText())) {
					// The output device is opened before the receiving thread starts, so incoming
					// data has a destination, and before the button changes, so that a failure
					// leaves the button as it was.
					outDevice.open();
					System.out.println(START_RECEIVE);
					startReceive.setText(STOP_RECEIVE);
					this.setDisabled(true, comboDeviceOut);
					pReceiveDel.setBackground(Color.red);
					
					// start() runs on its own thread so the Swing event thread stays responsive.
					// If it fails while the socket is still open, the failure is printed and the
					// button stops receiving; the exception that Stop receiving's socket.close()
					// causes stays quiet.
					receiving = new Thread(){
						@Override
						public void run() {
							try {clientReceiver.start();} catch (final Exception e) {
								if (!socket.isClosed()) {
									e.printStackTrace();
									java.awt.EventQueue.invokeLater(new Runnable() {
										public void run() {
											if (STOP_RECEIVE.equals(startReceive.getText())) {
												// doClick runs this handler again on the event
												// thread, where it takes the stop branch; the label
												// check keeps it from starting receiving anew if the
												// user already stopped it.
												startReceive.doClick();
											}
										}
									});
								}
							}
						}
					};
					receiving.start();
				} else {
					// Closing the socket ends the receiving thread's work, but the sender may
					// still be using this socket. A fresh one is bound below and handed to
					// ServerReceiver so sending can carry on. The port is only freed once the
					// receiving thread has left its blocked receive, so it is waited for.
					socket.close();
					if (receiving != null) {
						receiving.join();
					}
					System.out.println("Stop receiving");
					startReceive.setText(START_RECEIVE);
					this.setDisabled(false, comboDeviceOut);
					clientReceiver.stop();
					pReceiveDel.setBackground(Color.gray);
					// The port field is still locked, so this binds the same port number again now
					// that the old socket is closed and its thread has finished.
					this.initSocket();
					ServerReceiver.setSocket(socket);
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// The port field stays locked while either direction runs, because both use the socket
		// bound to it. For example, with sending on and receiving off it is still disabled.
		setDisabled(STOP_SEND.equals(startSend.getText())
				|| STOP_RECEIVE.equals(startReceive.getText()), portReceive);
	}

	private void startSendActionPerformed(final java.awt.event.ActionEvent evt) {
		try {
			// The list is locked while sending, so on a stop click this resolves to the same
			// device the start click opened.
			final MidiDevice inDevice = MidiSystem
					.getMidiDevice((MidiDevice.Info) this.comboDeviceIn
							.getSelectedItem());
			if (START_SEND.equals(startSend.getText())) {
				if (inDevice != null) {
					// The socket given to ServerReceiver is bound to the receive-port field;
					// portSend is passed separately as the destination port.
					this.initSocket();
					// A name that cannot be resolved throws here and is printed below, leaving the
					// button at Start sending while the socket stays bound.
					final InetAddress host = InetAddress.getByName(this.host.getText());
					final ServerReceiver serverReceiver = ServerReceiver.getInstance(socket,host ,Integer
								.valueOf(portSend.getText()));
					serverReceiver.addObserver(this) ;
					// Any failure up to this point skips the label change, so the button still
					// reads Start sending and the inputs stay editable.
					inDevice.open();
					pSendDel.setBackground(Color.red);
					// From here every message the device's transmitter sends is delivered to
					// serverReceiver.
					inDevice.getTransmitter().setReceiver(serverReceiver);
					System.out.println(START_SEND);
					startSend.setText(STOP_SEND);
					this.setDisabled(true, comboDeviceIn, this.host, portSend);
				}
			} else {
				if (inDevice != null) {
					inDevice.close();
				}
				// The shared socket is closed only when receiving is off, since otherwise the
				// receiving thread still reads from it.
				if (START_RECEIVE.equals(startReceive.getText())) {
					socket.close();
				}
				System.out.println(STOP_SEND);
				startSend.setText(START_SEND);
				this.setDisabled(false, comboDeviceIn, host, portSend);
				pSendDel.setBackground(Color.gray);
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		// Same locking rule as at the end of the receive handler.
		setDisabled(STOP_SEND.equals(startSend.getText())
				|| STOP_RECEIVE.equals(startReceive.getText()), portReceive);
	}

	private boolean initSocket() throws NumberFormatException, SocketException {
		// A non-numeric field throws NumberFormatException, which reaches the calling handler's
		// catch and is printed.
		final int port = Integer.valueOf(this.portReceive.getText());
		// The socket is kept when it is open on the same port: with a socket open on 4000 and the
		// field at 4000 this returns false; with the field at 4001 the old socket is closed and
		// 4001 is bound.
		if (this.socket != null && !socket.isClosed()
				&& port == this.socketPort) {
			return false;
		}
		if (this.socket != null) {
			this.socket.close();
		}
		// socketPort changes before the bind, so if binding throws, socket still refers to the
		// closed old one and the next call retries, because the reuse check fails on a closed
		// socket.
		this.socketPort = port;
		this.socket = new DatagramSocket(this.socketPort);
		return true;
	}

	private void setDisabled(final boolean disable,
			final JComponent... compos) {
		for (final JComponent compo : compos) {
			compo.setEnabled(!disable);
		}
	}

	private void bExitActionPerformed(final java.awt.event.ActionEvent evt) {
		// close() releases the socket and the MIDI devices that the handlers opened.
		this.close();
		System.exit(0);
	}

	private void close() {
		// Closing the socket ends any blocked receive, so the receiving thread stops before the
		// process exits.
		if (this.socket != null) {
			this.socket.close();
		}
		// The lists are locked while their devices run, so the selected ones are those opened.
		for (final JComboBox combo : new JComboBox[] { this.comboDeviceIn, this.comboDeviceOut }) {
			// getSelectedItem returns null when a list found no devices, and then nothing is
			// closed for it.
			if (combo.getSelectedItem() != null) {
				try {
					// A device that fails to resolve is printed and skipped, so the other list's
					// device is still closed.
					MidiSystem.getMidiDevice((MidiDevice.Info) combo.getSelectedItem()).close();
				} catch (final MidiUnavailableException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(final String args[]) {
		// The window is built on the Swing event thread; a MidiUnavailableException while listing
		// devices is printed and no window is shown.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					final JFrame mainFrame = new MidiEth();
					mainFrame.setResizable(false);
					mainFrame.setVisible(true);
				} catch (final MidiUnavailableException e) {
					e.printStackTrace();
				}
			}
		
		});
	}

	/**
	 * A Boolean argument from the sender turns its indicator gray, and any other argument turns it
	 * green. The receiver's indicator only ever turns green here; it returns to gray only when
	 * Stop receiving resets it, and the start handlers set red.
	 */
	public void update(final Observable o, final Object arg) {
		if (o instanceof ServerReceiver){
			if (arg instanceof Boolean) {
				pSendDel.setBackground(Color.gray);
			} else {
				pSendDel.setBackground(Color.green);
			}
		} else if (o instanceof ClientReceiver){
				pReceiveDel.setBackground(Color.green);
		}
		
	}

}
