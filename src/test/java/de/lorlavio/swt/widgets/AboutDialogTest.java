/*
 * Opens the About dialog on a real display and closes it from a runnable queued with asyncExec,
 * which runs once the dialog's own event loop dispatches it, so open() returns. The first test
 * reads the dialog's title and the text of its second child, a Link. The second gives a tune that
 * is not MIDI data and only needs open() to return. MidiPorts supplies a port that accepts and
 * drops every message.
 */
package de.lorlavio.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.resource.RB;
import de.lorlavio.util.version.Version;

import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class AboutDialogTest {

	@Test
	void aboutShowsTheProgramsNameAndVersion() throws Exception {
		Display display = new Display();

		try {
			Shell parent = new Shell(display);
			AboutDialog dialog = new AboutDialog(parent, RB.FILE_SCANNER_ABOUT, RB.FILE_SCANNER_ABOUT_VERSION,
					RB.FILE_SCANNER_ABOUT_LOGO);
			String[] shown = new String[2];

			dialog.setTune(RB.FILE_SCANNER_ABOUT_TUNE);
			// Runs inside the dialog's event loop and closes it.
			display.asyncExec(() -> {
				// The dialog shell is the only child shell of parent, so it is the first one.
				Shell about = parent.getShells()[0];

				shown[0] = about.getText();
				shown[1] = ((Link) about.getChildren()[1]).getText();
				about.dispose();
			});
			dialog.open();

			assertEquals("About FileScanner", shown[0]);
			// The trailing space keeps the build number whole: build 12 would otherwise also match
			// a text with Build 123.
			assertTrue(shown[1].contains("Build " + Version.THIS.build() + " "), shown[1]);
		} finally {
			display.dispose();
		}
	}

	@Test
	void aTuneThatCannotBeLoadedLetsTheDialogClose() throws Exception {
		Display display = new Display();

		try {
			Shell parent = new Shell(display);
			AboutDialog dialog = new AboutDialog(parent, RB.FILE_SCANNER_ABOUT, RB.FILE_SCANNER_ABOUT_VERSION,
					RB.FILE_SCANNER_ABOUT_LOGO);

			// The logo is no MIDI file, but MidiPorts lets a sequencer be obtained first.
			dialog.setTune(RB.FILE_SCANNER_ABOUT_LOGO);
			// Closing the dialog at once is enough; the test passes if loading the tune does not
			// keep open() from returning.
			display.asyncExec(() -> parent.getShells()[0].dispose());
			dialog.open();
		} finally {
			display.dispose();
		}
	}

	/**
	 * Offers a MIDI output port (listed in META-INF/services), so that a sequencer can be obtained on a machine
	 * without sound.
	 */
	public static class MidiPorts extends MidiDeviceProvider {

		/**
		 * An anonymous subclass, because MidiDevice.Info's constructor is protected.
		 */
		private static final MidiDevice.Info INFO = new MidiDevice.Info("Test port", "", "", "") {
		};

		@Override
		public MidiDevice.Info[] getDeviceInfo() {
			return new MidiDevice.Info[] { INFO };
		}

		@Override
		public MidiDevice getDevice(MidiDevice.Info info) {
			// A new port on every call; all ports report the same INFO.
			return new MidiPort();
		}

	}

	private static class MidiPort implements MidiDevice, Receiver {

		@Override
		public MidiDevice.Info getDeviceInfo() {
			return MidiPorts.INFO;
		}

		@Override
		public void open() {
			// Always open
		}

		@Override
		public void close() {
			// Always open
		}

		@Override
		public boolean isOpen() {
			return true;
		}

		@Override
		public long getMicrosecondPosition() {
			// -1 means the device does not support timing.
			return -1;
		}

		@Override
		public int getMaxReceivers() {
			// -1 means any number of receivers; 0 transmitters means the port only receives.
			return -1;
		}

		@Override
		public int getMaxTransmitters() {
			return 0;
		}

		@Override
		public Receiver getReceiver() {
			// The port is its own receiver, so messages sent to it end in send below.
			return this;
		}

		@Override
		public List<Receiver> getReceivers() {
			return Collections.emptyList();
		}

		@Override
		public Transmitter getTransmitter() {
			return null;
		}

		@Override
		public List<Transmitter> getTransmitters() {
			return Collections.emptyList();
		}

		@Override
		public void send(MidiMessage message, long timeStamp) {
			// Played to nowhere
		}

	}

}
