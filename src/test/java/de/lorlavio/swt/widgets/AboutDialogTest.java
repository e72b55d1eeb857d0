package de.lorlavio.swt.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.lorlavio.fs.resource.RB;
import de.lorlavio.util.version.Version;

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
				Shell about = parent.getShells()[0];

				shown[0] = about.getText();
				shown[1] = ((Link) about.getChildren()[1]).getText();
				about.dispose();
			});
			dialog.open();

			assertEquals("About FileScanner", shown[0]);
			assertTrue(shown[1].contains("Build " + Version.THIS.build() + " "), shown[1]);
		} finally {
			display.dispose();
		}
	}

}
