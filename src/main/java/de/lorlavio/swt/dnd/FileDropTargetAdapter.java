package de.lorlavio.swt.dnd;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * {@code DropTargetAdapter} accepting dropped files.
 * <p>
 * A drop is always a copy: the drag source must never delete the dropped files, as it would after a move.
 * </p>
 */
public abstract class FileDropTargetAdapter extends DropTargetAdapter {

	/**
	 * The transfer types to set on the drop target.
	 */
	public static final Transfer[] TRANSFER_AGENTS = new Transfer[] { FileTransfer.getInstance() };

	@Override
	public void dragEnter(DropTargetEvent e) {
		copyOnly(e);
	}

	@Override
	public void dragOperationChanged(DropTargetEvent e) {
		copyOnly(e);
	}

	@Override
	public void drop(DropTargetEvent e) {
		copyOnly(e);
		if (e.detail != DND.DROP_NONE && e.data != null && FileTransfer.getInstance().isSupportedType(e.currentDataType)) {
			drop((String[]) e.data);
		}
	}

	/**
	 * Called with the dropped files.
	 *
	 * @param files the paths of the dropped files.
	 */
	public abstract void drop(String[] files);

	private static void copyOnly(DropTargetEvent e) {
		e.detail = ((e.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE);
	}

}
