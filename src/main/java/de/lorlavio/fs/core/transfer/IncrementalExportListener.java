package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain ExportListener} implementation turning the number of exported bytes into progress reports for another
 * {@linkplain ExportListener}.
 */
public class IncrementalExportListener implements ExportListener {

	private final ExportListener listener;
	private final long total;
	private long done = 0;
	private int lastPercent = -1;

	/**
	 * Construct {@linkplain IncrementalExportListener}.
	 *
	 * @param listener the {@linkplain ExportListener} to report to.
	 * @param total the total number of bytes to export.
	 */
	public IncrementalExportListener(ExportListener listener, long total) {
		assert listener != null;

		this.listener = listener;
		this.total = total;
	}

	/**
	 * Report a number of exported bytes.
	 *
	 * @param count the number of bytes exported since the last report.
	 */
	public void exportIncrement(long count) {
		this.done += count;

		int percent = (int) (this.total > 0 ? Math.min(100, this.done * 100 / this.total) : 100);

		if (percent != this.lastPercent) {
			this.lastPercent = percent;
			exportProgress(percent);
		}
	}

	@Override
	public void exportStarted() {
		this.listener.exportStarted();
	}

	@Override
	public void exportProgress(int percent) {
		this.listener.exportProgress(percent);
	}

	@Override
	public void exportFinished(boolean aborted, Throwable thrown) {
		this.listener.exportFinished(aborted, thrown);
	}

}
