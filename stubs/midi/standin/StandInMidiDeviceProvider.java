// Stand-in for MIDI hardware, not part of MidiEth: these machines have no MIDI port that can send
// and no sound card to play on. It serves a MIDI IN device that plays the messages of the text
// file named by the system property midi.standin.notes (one message a line as hex bytes, such as
// "90 3C 64"), and a MIDI OUT device that prints each message it gets on standard output.
package midi.standin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

public class StandInMidiDeviceProvider extends MidiDeviceProvider {
	// Static, so every provider object that MidiSystem makes hands out the same two devices.
	private static final StandInDevice[] DEVICES = { new StandInDevice("MIDI IN stand-in", true),
			new StandInDevice("MIDI OUT stand-in", false) };

	@Override
	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { DEVICES[0].getDeviceInfo(), DEVICES[1].getDeviceInfo() };
	}

	@Override
	public MidiDevice getDevice(final MidiDevice.Info info) {
		for (final StandInDevice device : DEVICES) {
			if (device.getDeviceInfo().equals(info)) {
				return device;
			}
		}
		throw new IllegalArgumentException("Not a stand-in device: " + info);
	}

	private static class StandInDevice implements MidiDevice {
		private final Info info;
		private final boolean input;
		private final List<Receiver> receivers = new CopyOnWriteArrayList<Receiver>();
		private volatile boolean open;
		private long openedAt;

		StandInDevice(final String name, final boolean input) {
			this.info = new Info(name, "MidiEth", "Stand-in for MIDI hardware", "1.0") {};
			this.input = input;
		}

		public Info getDeviceInfo() {
			return this.info;
		}

		public void open() {
			if (!this.open) {
				this.openedAt = System.nanoTime();
				this.open = true;
			}
		}

		// Also closes the receivers it handed out, as a device does, and stops the MIDI IN
		// stand-in's playing at the next message.
		public void close() {
			this.open = false;
			this.receivers.clear();
		}

		public boolean isOpen() {
			return this.open;
		}

		public long getMicrosecondPosition() {
			return this.open ? (System.nanoTime() - this.openedAt) / 1000 : -1;
		}

		public int getMaxReceivers() {
			return this.input ? 0 : -1;
		}

		public int getMaxTransmitters() {
			return this.input ? -1 : 0;
		}

		public Receiver getReceiver() throws MidiUnavailableException {
			if (this.input) {
				throw new MidiUnavailableException(this.info.getName() + " has no receivers");
			}
			final Receiver receiver = new Receiver() {
				public void send(final MidiMessage message, final long timeStamp) {
					if (!StandInDevice.this.open) {
						throw new IllegalStateException(StandInDevice.this.info.getName() + " is closed");
					}
					final StringBuilder line = new StringBuilder(StandInDevice.this.info.getName() + ":");
					for (final byte b : message.getMessage()) {
						line.append(String.format(" %02X", b & 0xFF));
					}
					System.out.println(line + " (time stamp " + timeStamp + ")");
				}

				public void close() {
					StandInDevice.this.receivers.remove(this);
				}
			};
			this.receivers.add(receiver);
			return receiver;
		}

		// The receivers handed out and not yet closed.
		public List<Receiver> getReceivers() {
			return new ArrayList<Receiver>(this.receivers);
		}

		public Transmitter getTransmitter() throws MidiUnavailableException {
			if (!this.input) {
				throw new MidiUnavailableException(this.info.getName() + " has no transmitters");
			}
			return new Transmitter() {
				private Receiver receiver;

				public void setReceiver(final Receiver receiver) {
					this.receiver = receiver;
					// Setting a receiver here starts playing the notes file. A Java Sound
					// transmitter does not do this; it only forwards what its device produces.
					play(receiver);
				}

				public Receiver getReceiver() {
					return this.receiver;
				}

				public void close() {
				}
			};
		}

		public List<Transmitter> getTransmitters() {
			// This always gives an empty list, even for transmitters already handed out. A Java
			// Sound device lists its open transmitters here.
			return Collections.emptyList();
		}

		// Sends the notes file's messages to the receiver on a thread of its own, as a played
		// instrument would, until the file ends or the device is closed.
		private void play(final Receiver receiver) {
			new Thread("MIDI IN stand-in") {
				@Override
				public void run() {
					try {
						for (final String line : Files.readAllLines(Paths.get(System.getProperty("midi.standin.notes")))) {
							if (!StandInDevice.this.open) {
								return;
							}
							if (line.isBlank()) {
								continue;
							}
							final String[] hex = line.trim().split("\\s+");
							final byte[] bytes = new byte[hex.length];
							for (int i = 0; i < hex.length; i++) {
								bytes[i] = (byte) Integer.parseInt(hex[i], 16);
							}
							receiver.send(new Message(bytes), getMicrosecondPosition());
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private static class Message extends MidiMessage {
		Message(final byte[] data) {
			super(data);
		}

		@Override
		public Object clone() {
			return new Message(getMessage());
		}
	}
}
