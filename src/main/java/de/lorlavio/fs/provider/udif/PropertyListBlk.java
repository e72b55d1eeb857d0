package de.lorlavio.fs.provider.udif;

import java.nio.ByteBuffer;

/**
 * Internal holder for parsed XML data fork blkx fields.
 */
class PropertyListBlk {

	/**
	 * Each field stays null when its key is absent from the entry; data is read big-endian.
	 */
	public String attributes = null;
	public String cfName = null;
	public ByteBuffer data = null;
	public String id = null;
	public String name = null;

}
