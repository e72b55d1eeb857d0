package de.lorlavio.swt;

import de.lorlavio.util.resource.ResourceUnavailableException;

import org.eclipse.swt.widgets.Shell;

/**
 * Abstract class for UI layout implementations.
 */
public abstract class UILayout {

	private final String name;

	/**
	 * Construct {@code UILayout}.
	 * 
	 * @param name the layout name.
	 */
	protected UILayout(String name) {
		assert (name != null);

		this.name = name;
	}

	/**
	 * Get the UI layout name.
	 * 
	 * @return the UI layout name.
	 */
	public String name() {
		return this.name;
	}

	/**
	 * Instantiate a UI layout for the specified name.
	 * 
	 * @param layoutClass the UI layout class.
	 * @param layoutName the layout name to instantiate.
	 * @return the instantiated UI layout.
	 * @throws UILayoutNotAvailableException if no layout with name {@code layoutName} could be loaded.
	 * @param <T> the final UI layout class type.
	 */
	public static <T extends UILayout> T createUILayout(Class<T> layoutClass, String layoutName)
			throws UILayoutNotAvailableException {
		assert (layoutClass != null);
		assert (layoutName != null);

		// The concrete class name is the base class's fully qualified name with the layout name
		// appended, e.g. "x.MainLayout" and "Default" give "x.MainLayoutDefault".
		String layoutClassName = layoutClass.getName() + layoutName;

		try {
			Class<? extends T> uiLayoutClass = Class.forName(layoutClassName).asSubclass(layoutClass);
			// The loaded subclass needs an accessible no-argument constructor.
			return uiLayoutClass.newInstance();
		} catch (Exception e) {
			// Class not found, wrong type and constructor failures all become the unchecked
			// UILayoutNotAvailableException.
			throw new UILayoutNotAvailableException(layoutName, "Loading layout '" + layoutClassName + "' failed.", e);
		}
	}

	/**
	 * Create the SWT elements for the given shell.
	 * 
	 * @param shell the shell to initialize.
	 * @throws ResourceUnavailableException if any resource required by the UI builder is not available.
	 */
	public void setupShell(Shell shell) throws ResourceUnavailableException {
		// Builds a fresh context bound to the shell and delegates to the abstract overload.
		setupShell(shell, new UIBuilderContext(shell));
	}

	/**
	 * Create the SWT elements for the given shell.
	 * 
	 * @param shell the shell to initialize.
	 * @param uiContext the UI builder context to use.
	 * @throws ResourceUnavailableException if any resource required by the UI builder is not available.
	 */
	public abstract void setupShell(Shell shell, UIBuilderContext uiContext) throws ResourceUnavailableException;

	/**
	 * Get the shell element of the layout.
	 * 
	 * @return the shell element.
	 */
	public abstract Shell shell();

	/**
	 * Gets the layout's UI builder context.
	 * 
	 * @return the UI builder context.
	 */
	public abstract UIBuilderContext ctx();

}
