/*
 * Plain holder for one catalog folder record: its ID, name and parent ID.
 */
package de.lorlavio.fs.provider.hfsplus;

/**
 * Scanned folder entry.
 */
final class FolderEntry {

	public int entryCNID;

	public String name;

	public int parentCNID;

}
