/*
 * Wraps an ExportListener so export callbacks reach it on the display's UI thread, where SWT
 * widgets may be touched. Each method calls the listener directly when already on that thread,
 * posts it with asyncExec otherwise, and drops the call once the display is disposed.
 */
package de.lorlavio.fs.swt.widgets;

import de.lorlavio.fs.core.transfer.ExportListener;

import org.eclipse.swt.widgets.Display;

/**
 * {@linkplain ExportListener} implementation marshaling export listener method calls to the UI thread.
 */
class ExportDialogMarshaler implements ExportListener {

	/**
	 * Supplies both the UI thread to compare against and the queue for deferred calls.
	 */
	private Display display;
	ExportListener listener;

	/**
	 * Construct {@linkplain ExportDialogMarshaler}.
	 *
	 * @param display the assigned {@linkplain Display} to marshal to.
	 * @param listener the actual {@linkplain ExportListener} to marshal the calls to.
	 */
	ExportDialogMarshaler(Display display, ExportListener listener) {
		assert display != null;
		assert listener != null;

		this.display = display;
		this.listener = listener;
	}

	@Override
	public void exportStarted() {
		if (!this.display.isDisposed()) {
			// On the UI thread the call is made at once rather than deferred.
			if (Thread.currentThread().equals(this.display.getThread())) {
				this.listener.exportStarted();
			} else {
				// asyncExec returns immediately, so the export thread is never blocked; the
				// listener runs in a later dispatch cycle, possibly after the dialog has closed,
				// which is why the dialog checks isDisposed.
				this.display.asyncExec(new Runnable() {

					@Override
					public void run() {
						ExportDialogMarshaler.this.listener.exportStarted();
					}
				});
			}
		}
	}

	@Override
	public void exportProgress(final int percent) {
		if (!this.display.isDisposed()) {
			if (Thread.currentThread().equals(this.display.getThread())) {
				this.listener.exportProgress(percent);
			} else {
				this.display.asyncExec(new Runnable() {

					@Override
					public void run() {
						ExportDialogMarshaler.this.listener.exportProgress(percent);
					}
				});
			}
		}
	}

	@Override
	public void exportFinished(final boolean aborted, final Throwable thrown) {
		if (!this.display.isDisposed()) {
			if (Thread.currentThread().equals(this.display.getThread())) {
				this.listener.exportFinished(aborted, thrown);
			} else {
				this.display.asyncExec(new Runnable() {

					@Override
					public void run() {
						ExportDialogMarshaler.this.listener.exportFinished(aborted, thrown);
					}
				});
			}
		}
	}

}
