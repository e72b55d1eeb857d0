/*
 * Lists each resource path of a directory as text, one path per line in sorted order, from a
 * snapshot of the path table's keys taken when the handler is created.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.fs.core.transfer.TextDataHandler;
import de.lorlavio.fs.core.transfer.TextDataReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Transfer handler for displaying PE resource table entries.
 */
class PEResourceDirectoryTextDataHandler implements TextDataHandler {

	final PEResourcePath[] pathTable;

	public PEResourceDirectoryTextDataHandler(HashMap<PEResourcePath, Long> resourcePathTable) {
		this.pathTable = new PEResourcePath[resourcePathTable.size()];
		int pathIdx = 0;

		for (PEResourcePath path : resourcePathTable.keySet()) {
			this.pathTable[pathIdx++] = path;
		}

		// Sorts with PEResourcePath.compareTo, so paths group by type, then ID, then language.
		Arrays.sort(this.pathTable);
	}

	@Override
	public TextDataReader reader() {
		return new TextDataReader() {

			// Each reader keeps its own position, so several readers can walk the same array
			// independently.
			private int entryIndex = 0;

			@Override
			public boolean hasMoreLines() {
				return this.entryIndex < pathTable.length;
			}

			@Override
			public void readLines(TextDataBuffer line) throws IOException {
				pathTable[this.entryIndex].toTextData(line);
				this.entryIndex++;
			}
		};
	}
}
