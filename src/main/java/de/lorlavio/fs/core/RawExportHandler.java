/*
 * Exports the byte range of a scanner result, from its start offset to its end offset, into a
 * destination file. The constructor derives a default destination name from the result type. The
 * export method streams the range through a channel that reports progress to the listener.
 */
package de.lorlavio.fs.core;

import de.lorlavio.fs.core.transfer.ExportListener;
import de.lorlavio.fs.core.transfer.ExportWritableByteChannel;
import de.lorlavio.fs.core.transfer.FileExportHandler;
import de.lorlavio.fs.core.transfer.IncrementalExportListener;
import de.lorlavio.fs.resource.RB;
import de.lorlavio.io.Closeables;
import de.lorlavio.io.FS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * {@link FileExportHandler} used to export raw format data.
 */
class RawExportHandler extends FileExportHandler {

	private final FileScannerResult result;

	/**
	 * Create a {@linkplain RawExportHandler}.
	 *
	 * @param result the {@linkplain FileScannerResult} from which to export the data.
	 */
	public RawExportHandler(FileScannerResult result) {
		super(RB.RAW_EXPORT_HANDLER, defaultDestination(result));
		assert result != null;

		this.result = result;
	}

	@Override
	protected void export(ExportListener listener, File fileDestination) throws IOException {
		ExportWritableByteChannel channel = null;

		try {
			long dataStart = this.result.start();
			// The length is end minus start. For example, start 16 and end 80 give 64 bytes, which
			// the incremental listener takes as the progress total.
			long dataLength = this.result.end() - dataStart;
			IncrementalExportListener incrementalListener = new IncrementalExportListener(listener, dataLength);

			channel = new ExportWritableByteChannel(new FileOutputStream(fileDestination), incrementalListener, this);
			this.result.input().transferTo(dataStart, dataLength, channel);
		} finally {
			// Runs on both normal and exceptional exit, so the output file is closed even when the
			// transfer fails.
			Closeables.safeClose(channel);
		}
	}

	private static String defaultDestination(FileScannerResult result) {
		String destination = null;

		// INPUT keeps the result name. FORMAT and DECODED get a file-system-safe name plus ".bin".
		// Any other type leaves the destination null.
		switch (result.type()) {
		case INPUT:
			destination = result.name();
			break;
		case FORMAT:
		case DECODED:
			destination = FS.getFS().safeName(result.name()) + ".bin";
			break;
		default:
			break;
		}
		return destination;
	}

}
