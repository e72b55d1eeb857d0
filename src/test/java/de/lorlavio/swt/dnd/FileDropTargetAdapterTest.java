/*
 * Checks that FileDropTargetAdapter turns a drop offered as move into a copy, both on entering and
 * on dropping, and hands the dropped paths to its drop(String[]) method. The event is built by
 * reflection on a real display and shell, because a DropTargetEvent can only be created from SWT's
 * package-private event class. The display is disposed in finally, also when an assertion fails.
 */
package de.lorlavio.swt.dnd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Constructor;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FileDropTargetAdapterTest {

	@Test
	void aDropOfferedAsMoveIsACopyAndHandsOverTheFiles() throws Exception {
		Display display = new Display();

		try {
			// A one-element array lets the anonymous class store the result, since locals it
			// captures must be effectively final.
			String[][] dropped = new String[1][];
			FileDropTargetAdapter adapter = new FileDropTargetAdapter() {

				@Override
				public void drop(String[] files) {
					dropped[0] = files;
				}

			};
			DropTargetEvent e = newEvent(new Shell(display));

			// Both operations are allowed, so copy is open to the adapter.
			e.operations = DND.DROP_MOVE | DND.DROP_COPY;
			e.detail = DND.DROP_MOVE;
			adapter.dragEnter(e);
			assertEquals(DND.DROP_COPY, e.detail);

			e.detail = DND.DROP_MOVE;
			// A data type of FileTransfer marks the data as a file list, which FileTransfer
			// carries as a String[] of paths.
			e.currentDataType = FileTransfer.getInstance().getSupportedTypes()[0];
			e.data = new String[] { "/tmp/a.bin" };
			adapter.drop(e);
			assertEquals(DND.DROP_COPY, e.detail);
			assertArrayEquals(new String[] { "/tmp/a.bin" }, dropped[0]);
		} finally {
			display.dispose();
		}
	}

	/**
	 * SWT builds drop events from its package-private DNDEvent only.
	 */
	private static DropTargetEvent newEvent(Shell shell) throws Exception {
		Class<?> dndEventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> dndEventConstructor = dndEventClass.getDeclaredConstructor();

		// The constructor is not public, so it must be made accessible before newInstance.
		dndEventConstructor.setAccessible(true);

		Event dndEvent = (Event) dndEventConstructor.newInstance();

		// The typed event takes its widget from the event it wraps.
		dndEvent.widget = shell;
		return DropTargetEvent.class.getConstructor(dndEventClass).newInstance(dndEvent);
	}

}
