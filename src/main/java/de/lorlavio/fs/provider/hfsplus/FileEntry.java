/*
 * Plain holder for one catalog file record: its IDs, name, and each fork's size and byte map.
 */
package de.lorlavio.fs.provider.hfsplus;

import de.lorlavio.fs.core.DecodeMap;

/**
 * Scanned file entry.
 */
final class FileEntry {

	public int entryCNID;

	public String name;

	public int parentCNID;

	public long dataSize;

	public DecodeMap dataMap;

	public long resourceSize;

	public DecodeMap resourceMap;

}
