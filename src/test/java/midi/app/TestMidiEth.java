/*
 * Launches the application through main with standard output and error captured, picks out its
 * visible MidiEth window, and drives it by clicking buttons on the event thread and reading
 * private fields through reflection. Messages played from the notes file are checked by parsing
 * what the output device prints to the captured standard output, so the tests depend on the
 * redirection and on the property set in setUp. JUnit runs setUp and tearDown around every test,
 * so each test gets a new window.
 */
package midi.app;

import java.awt.Color;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

/**
 * Drives the window that main() opens, with the stand-in MIDI devices of stubs/.
 */
public class TestMidiEth extends TestCase {
	private static final String IN = "MIDI IN stand-in";
	private static final String OUT = "MIDI OUT stand-in";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream stdout;
	private PrintStream stderr;
	private MidiEth frame;

	protected void setUp() throws Exception {
		// The input device reads this path only when a receiver is set on its transmitter, so it
		// has to be set before any sending starts.
		System.setProperty("midi.standin.notes", "stubs/notes.txt");
		stdout = System.out;
		stderr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		MidiEth.main(new String[0]);
		// Runs an empty task and waits for it, so anything main posted to the event queue has run
		// before the window search below.
		SwingUtilities.invokeAndWait(() -> {});
		// If several visible MidiEth windows exist, the last one found is used; if none is found,
		// frame stays null and later field reads fail.
		for (final Frame f : Frame.getFrames()) {
			if (f instanceof MidiEth && f.isVisible()) {
				frame = (MidiEth) f;
			}
		}
		// Binding port 0 makes the system pick a free port, and the block closes the socket again
		// so the window can bind that port itself.
		try (DatagramSocket free = new DatagramSocket(0)) {
			((JTextField) component("portSend")).setText("" + free.getLocalPort());
			((JTextField) component("portReceive")).setText("" + free.getLocalPort());
		}
		// select passes indexOf straight on, so a missing name gives index -1, which clears the
		// selection.
		select("comboDeviceIn", IN);
		select("comboDeviceOut", OUT);
	}

	protected void tearDown() throws Exception {
		System.setOut(stdout);
		System.setErr(stderr);
		// The stream is restored first and the captured error text is then printed on it, so stack
		// traces from the test are still shown.
		System.err.print(err);
		frame.dispose();
	}

	public void testStartListsInputsAndOutputsApart() throws Exception {
		// The input list must hold exactly the one input device, while the output list only has to
		// include OUT, so other output devices on the machine don't break the test.
		assertEquals(List.of(IN), names("comboDeviceIn"));
		assertTrue(names("comboDeviceOut").contains(OUT));
		assertFalse(names("comboDeviceOut").contains(IN));
	}

	public void testSendAndReceive() throws Exception {
		final List<String> notes = new ArrayList<String>();
		for (final String line : Files.readAllLines(Paths.get("stubs/notes.txt"))) {
			if (!line.isBlank()) {
				notes.add(line.trim());
			}
		}
		// Receiving alone, then stopping, before anything was ever sent.
		click("startReceive");
		// The second click stops receiving, and the label and port field show that the window is
		// idle again.
		click("startReceive");
		assertEquals("Start receiving", ((AbstractButton) component("startReceive")).getText());
		assertTrue(component("portReceive").isEnabled());
		startBothAndAwait(notes);
		stopBoth();
		// Clearing the captured output makes received() see only the second session, so the same
		// full list is expected again.
		out.reset();
		startBothAndAwait(notes);
		// What Exit does before System.exit.
		final Method close = MidiEth.class.getDeclaredMethod("close");
		// close is private and is called directly, so the JVM keeps running for the assertions.
		close.setAccessible(true);
		close.invoke(frame);
		assertTrue(((DatagramSocket) field("socket")).isClosed());
		assertFalse(selectedDevice("comboDeviceIn").isOpen());
		assertFalse(selectedDevice("comboDeviceOut").isOpen());
		// The captured error text is the failure message, so any stack trace is shown in the
		// report.
		assertFalse(err.toString(), err.toString().contains("Exception"));
	}

	public void testNonNumericReceivePortLeavesButtons() throws Exception {
		((JTextField) component("portReceive")).setText("four");
		click("startReceive");
		click("startSend");
		assertEquals("Start receiving", ((AbstractButton) component("startReceive")).getText());
		assertEquals("Start sending", ((AbstractButton) component("startSend")).getText());
	}

	private void startBothAndAwait(final List<String> notes) throws Exception {
		click("startReceive");
		click("startSend");
		// Polls at most 200 times at 50 ms each, about ten seconds, and stops early once as many
		// messages as notes have arrived. The equality check then also catches extra or reordered
		// messages.
		for (int i = 0; i < 200 && received().size() < notes.size(); i++) {
			Thread.sleep(50);
		}
		assertEquals(notes, received());
		// One receiver of the MIDI OUT device serves the whole session.
		assertEquals(1, selectedDevice("comboDeviceOut").getReceivers().size());
		assertEquals(Color.green, component("pSendDel").getBackground());
		assertEquals(Color.green, component("pReceiveDel").getBackground());
	}

	private void stopBoth() throws Exception {
		click("startSend");
		click("startReceive");
		assertEquals("Start sending", ((AbstractButton) component("startSend")).getText());
		assertEquals("Start receiving", ((AbstractButton) component("startReceive")).getText());
		// The field name is the assertion message, so a failure names the control that stayed
		// disabled.
		for (final String name : new String[] { "comboDeviceIn", "host", "portSend", "portReceive", "comboDeviceOut" }) {
			assertTrue(name, component(name).isEnabled());
		}
	}

	// The bytes of each message that the MIDI OUT stand-in printed, in order.
	private List<String> received() {
		final List<String> messages = new ArrayList<String>();
		for (final String line : out.toString().split("\n")) {
			if (line.startsWith(OUT + ": ")) {
				messages.add(line.substring(OUT.length() + 2, line.indexOf(" (time stamp")));
			}
		}
		return messages;
	}

	private List<String> names(final String combo) throws Exception {
		final JComboBox<?> box = (JComboBox<?>) component(combo);
		final List<String> names = new ArrayList<String>();
		for (int i = 0; i < box.getItemCount(); i++) {
			// The cast requires the combo boxes to hold MidiDevice.Info items, not strings.
			names.add(((MidiDevice.Info) box.getItemAt(i)).getName());
		}
		return names;
	}

	private void select(final String combo, final String name) throws Exception {
		((JComboBox<?>) component(combo)).setSelectedIndex(names(combo).indexOf(name));
	}

	private void click(final String button) throws Exception {
		// invokeAndWait returns only after doClick and the listeners it fires have finished on the
		// event thread.
		SwingUtilities.invokeAndWait(((AbstractButton) component(button))::doClick);
	}

	private MidiDevice selectedDevice(final String combo) throws Exception {
		// The assertions on isOpen and getReceivers depend on MidiSystem returning the same device
		// object that the window opened.
		return MidiSystem.getMidiDevice((MidiDevice.Info) ((JComboBox<?>) component(combo)).getSelectedItem());
	}

	private JComponent component(final String name) throws Exception {
		return (JComponent) field(name);
	}

	private Object field(final String name) throws Exception {
		final Field field = MidiEth.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(frame);
	}
}
