package de.lorlavio.swt.events;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * {@code SelectionAdapter} for {@code Link} widgets that launches the program associated with the selected link.
 * <p>
 * An absolute link (starting with a scheme such as {@code http:} or with '/') is launched as it is; a relative link
 * is appended to the base path.
 * </p>
 */
public class LaunchProgramAdapter extends SelectionAdapter {

	private final String basePath;

	/**
	 * Construct {@code LaunchProgramAdapter}.
	 *
	 * @param basePath the base path (a plain path or a URL like {@code file:/dir}, without a trailing '/') relative
	 *        links are resolved against.
	 */
	public LaunchProgramAdapter(String basePath) {
		assert basePath != null;

		this.basePath = basePath;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		String link = e.text;

		// A scheme needs at least two characters, so a Windows drive letter counts as relative.
		if (!link.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !link.startsWith("/")) {
			link = this.basePath + "/" + link;
		}
		Program.launch(link);
	}

}
