package de.lorlavio.swt.events;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * {@code ShellAdapter} that makes a shell more transparent while it is inactive.
 */
public class ShellAlphaAdapter extends ShellAdapter {

	private final int activeAlpha;
	private final int inactiveAlpha;

	/**
	 * Construct {@code ShellAlphaAdapter}.
	 *
	 * @param activeAlpha the alpha value (0 to 255) of the active shell.
	 * @param inactiveAlpha the alpha value (0 to 255) of the inactive shell.
	 */
	public ShellAlphaAdapter(int activeAlpha, int inactiveAlpha) {
		this.activeAlpha = activeAlpha;
		this.inactiveAlpha = inactiveAlpha;
	}

	@Override
	public void shellActivated(ShellEvent e) {
		((Shell) e.widget).setAlpha(this.activeAlpha);
	}

	@Override
	public void shellDeactivated(ShellEvent e) {
		((Shell) e.widget).setAlpha(this.inactiveAlpha);
	}

}
