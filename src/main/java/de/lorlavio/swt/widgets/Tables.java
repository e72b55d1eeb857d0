package de.lorlavio.swt.widgets;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Utility methods for SWT tables.
 */
public final class Tables {

	/**
	 * Pack all {@code TableColumn}s of a specific {@code Table}.
	 *
	 * @param table The {@code Table} which column width should be packed.
	 */
	public static void packColumns(Table table) {
		assert table != null;

		// Each column is sized to fit its contents; a table without columns is left unchanged.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

}
