/*
 * Shows a modal about box with a logo, a version link, a separator and an OK button, loading its
 * texts and image through a UIBuilderContext from the key arrays given. The constructor stores the
 * keys and works out a base path once; open builds the shell, shows it, runs its own event loop
 * until the shell is disposed and only then returns. If setTune was called first, a MIDI tune
 * loops while the dialog is open and is stopped and closed when the shell is disposed.
 */
package de.lorlavio.swt.widgets;

import de.lorlavio.swt.UIBuilderContext;
import de.lorlavio.swt.events.LaunchProgramAdapter;
import de.lorlavio.swt.resource.RB;
import de.lorlavio.util.Debug;
import de.lorlavio.util.logging.L;
import de.lorlavio.util.logging.Log;
import de.lorlavio.util.resource.ResourceURLLoader;
import de.lorlavio.util.resource.ResourceUnavailableException;
import de.lorlavio.util.resource.Resources;
import de.lorlavio.util.version.Version;

import java.net.URL;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Standard about dialog.
 */
public class AboutDialog extends Dialog {

	private static final Log LOG = new Log(AboutDialog.class);

	private String[] nameKey = null;
	private String[] versionKey = null;
	private String[] logoKey = null;
	private String[] tuneKey = null;
	private String basePath = null;

	/**
	 * Construct AboutDialog.
	 * 
	 * @param parent the parent shell.
	 * @param nameKey The program name key.
	 * @param versionKey The version string key.
	 * @param logoKey The program logo key.
	 */
	public AboutDialog(Shell parent, String[] nameKey, String[] versionKey, String[] logoKey) {
		// The style passed here is what open later reads back through getStyle for the new shell.
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		assert nameKey != null;
		assert versionKey != null;
		assert logoKey != null;

		this.nameKey = nameKey;
		this.versionKey = versionKey;
		this.logoKey = logoKey;
		// Computed once per dialog and handed to the version link's selection adapter.
		this.basePath = getBaseURL();
	}

	/**
	 * Set the program tune resource key.
	 * 
	 * @param tuneKey The program tune key.
	 */
	public void setTune(String[] tuneKey) {
		this.tuneKey = tuneKey;
	}

	/**
	 * Open the dialog.
	 * 
	 * @throws ResourceUnavailableException if any required resource is not available or cannot be
	 *         loaded.
	 */
	public void open() throws ResourceUnavailableException {
		Shell parent = getParent();
		// Created on every call, so each open builds a fresh widget tree.
		Shell shell = new Shell(parent, getStyle());

		try {
			setupDialog(shell);
			shell.open();

			// The tune starts only after the shell is visible. A null result means no tune key was
			// set or the sequencer could not be obtained or opened; the dialog is shown either way.
			final Sequencer tune = openTune();

			if (tune != null) {
				shell.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent event) {
						tune.stop();
						tune.close();
					}
				});
			}

			Display display = parent.getDisplay();

			// This nested loop blocks the caller until the OK button or the window trim disposes
			// the shell.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// Clearing the reference tells the finally block the shell is already disposed; if
			// setupDialog or open throws, the reference is still set and the half-built shell gets
			// disposed.
			shell = null;
		} finally {
			if (shell != null) {
				shell.dispose();
			}
		}
	}

	private void setupDialog(Shell shell) throws ResourceUnavailableException {
		shell.setLayout(new GridLayout(2, false));

		UIBuilderContext context = new UIBuilderContext(shell);
		// The program name is loaded first because it fills both the window title and the version
		// text.
		String name = context.loadText(this.nameKey);

		shell.setText(context.loadWidgetText(RB.ABOUT_DIALOG, name));

		Label logo = new Label(shell, SWT.NONE);

		logo.setImage(context.loadImage(this.logoKey));
		logo.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		Link version = new Link(shell, SWT.NONE);

		// The version template gets the name followed by five fields of Version.THIS, in this
		// order, as its arguments.
		version.setText(context.loadText(this.versionKey, name, Version.THIS.project(), Version.THIS.version(),
				Version.THIS.extra(), Version.THIS.build(), Version.THIS.date()));
		version.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		version.addSelectionListener(new LaunchProgramAdapter(this.basePath));

		Label separator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);

		separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

		Button ok = new Button(shell, SWT.PUSH);

		ok.setText(context.loadWidgetText(RB.CONTROL_OK));

		GridData okLayoutData = new GridData(SWT.CENTER, SWT.TOP, true, false, 2, 1);

		// At least 80 pixels wide, so a short OK label still gives a usable button.
		okLayoutData.minimumWidth = 80;
		ok.setLayoutData(okLayoutData);
		// Disposing the button's parent disposes the shell, which ends the event loop in open.
		ok.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				((Button) event.widget).getParent().dispose();
			}
		});
		shell.setDefaultButton(ok);
		ok.setFocus();

		// Packing comes before alignment so that centring uses the final shell size.
		shell.pack();
		shell.layout();
		Dialogs.alignDialog(shell, SWT.CENTER, SWT.CENTER);
	}

	private Sequencer openTune() {
		Sequencer sequencer = null;

		if (this.tuneKey != null) {
			try {
				URL tuneURL = Resources.getResource(new ResourceURLLoader(), this.tuneKey);

				// The sequence is set before the sequencer is opened and started.
				sequencer = MidiSystem.getSequencer();
				sequencer.setSequence(MidiSystem.getSequence(tuneURL));
				sequencer.open();
				// A loop count of -1 repeats the tune until the sequencer is stopped.
				sequencer.setLoopCount(-1);
				sequencer.start();
			} catch (MidiUnavailableException e) {
				// Only a missing MIDI device is routed to the debug output; any other failure is
				// logged as a warning naming the tune key.
				Debug.exception(e);
			} catch (Exception e) {
				LOG.warning(e, "Cannot open tune resource ''{0}''", new L(this.tuneKey));
			}
			// A sequencer that could not be opened is not returned, since stopping it would throw.
			if (sequencer != null && !sequencer.isOpen()) {
				sequencer = null;
			}
		}
		return sequencer;
	}

	/**
	 * For a class loaded from a jar such as jar:file:/app/lib/x.jar!/de/…/AboutDialog.class, the
	 * URL path is file:/app/lib/x.jar!/…, the '!' marks the jar's end and the last '/' before it
	 * gives file:/app/lib. Any other protocol, or a failure, falls back to the user.dir property,
	 * or "" if that is unset. A trailing '/' is always stripped.
	 */
	private static String getBaseURL() {
		String baseURL = null;

		try {
			String baseClassName = AboutDialog.class.getName();
			String resourceName = baseClassName.replace('.', '/') + ".class";
			URL resourceURL = AboutDialog.class.getClassLoader().getResource(resourceName);

			if (resourceURL != null && "jar".equals(resourceURL.getProtocol())) {
				String resourceString = new URL(resourceURL.getPath()).toExternalForm();
				int fileEndIndex = resourceString.indexOf('!');
				int dirEndIndex = resourceString.lastIndexOf('/', fileEndIndex);

				if (dirEndIndex > 0) {
					baseURL = resourceString.substring(0, dirEndIndex);
				}
			}

		} catch (Exception e) {
			Debug.exception(e);
		}
		if (baseURL == null) {
			baseURL = System.getProperty("user.dir", "");
		}
		if (baseURL.endsWith("/")) {
			baseURL = baseURL.substring(0, baseURL.length() - 1);
		}
		return baseURL;
	}
}
