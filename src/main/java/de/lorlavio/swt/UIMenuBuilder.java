package de.lorlavio.swt;

import java.util.Stack;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Supporting class for dynamically building SWT {@code Menu} and {@code MenuItem} elements.
 */
public final class UIMenuBuilder {

	/**
	 * One stack level holds the menu being built and the last item added to it, which receives the
	 * next nested menu.
	 */
	private static final class State {

		public Menu menu;
		public MenuItem menuItem;

		public State() {
			this(null, null);
		}

		public State(Menu menu) {
			this(menu, null);
		}

		public State(Menu menu, MenuItem menuItem) {
			this.menu = menu;
			this.menuItem = menuItem;
		}
	}

	private Stack<State> stateStack = new Stack<>();

	/**
	 * Construct {@code UIMenuBuilder}.
	 */
	public UIMenuBuilder() {
		// The bottom state has no menu, so currentMenu returns null before the first beginMenu and
		// endMenu returns null after the outermost one.
		this.stateStack.push(new State());
	}

	/**
	 * Add a new {@code Menu} to the builder state stack. Each call to this method should be paired with call to
	 * {@link #endMenu()} to remove the menu from the stack.
	 * <p>
	 * If a {@code MenuItem} has been added to the enclosing menu before, the {@code Menu} instance is attached to this
	 * item.
	 * </p>
	 * 
	 * @param menu the Menu instance to build.
	 * @return the Menu instance.
	 */
	public Menu beginMenu(Menu menu) {
		assert (menu != null);

		State currentState = this.stateStack.peek();
		State newState = new State(menu);

		this.stateStack.push(newState);

		if (currentState.menuItem != null) {
			// The submenu goes to the item most recently added to the enclosing menu; that item
			// stays recorded, so another beginMenu at this level reattaches to it.
			currentState.menuItem.setMenu(menu);
		}

		return menu;
	}

	/**
	 * Remove the active {@code Menu} instance from the builder stack. This method should be called once for each call
	 * to {@link #beginMenu(Menu)}.
	 * 
	 * @return the menu instance left on top of the menu stack.
	 */
	public Menu endMenu() {
		// Popping the bottom state through an unmatched call makes the following peek throw
		// EmptyStackException.
		this.stateStack.pop();
		return this.stateStack.peek().menu;
	}

	/**
	 * Get the currently active Menu instance.
	 * 
	 * @return the current Menu instance.
	 */
	public Menu currentMenu() {
		return this.stateStack.peek().menu;
	}

	/**
	 * Add a new {@code MenuItem} to the current {@code Menu} instance. The added MenuItem is captured and the next
	 * {@linkplain Menu} instance added using {@link #beginMenu(Menu)} will be attached to it.
	 * 
	 * @param menuItem the MenuItem to add.
	 * @return the added MenuItem instance.
	 */
	public MenuItem addMenuItem(MenuItem menuItem) {
		assert (menuItem != null);
		// Items must belong to the menu on top of the stack.
		assert (menuItem.getParent() == this.stateStack.peek().menu);

		// Replaces the previously recorded item, so only the latest item of a menu can receive a
		// submenu.
		this.stateStack.peek().menuItem = menuItem;
		return menuItem;
	}

	/**
	 * Get the currently active MenuItem instance.
	 * 
	 * @return the current MenuItem instance.
	 */
	public MenuItem currentMenuItem() {
		return this.stateStack.peek().menuItem;
	}

}
