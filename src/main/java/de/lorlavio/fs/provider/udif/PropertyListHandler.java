/*
 * Collects the entries of a property list's resource-fork/blkx array during a SAX parse and turns
 * each entry's binary Data into a DecodeMap. The element callbacks keep a stack of slash-joined
 * paths and remember the texts of the two outer dictionary keys. Only when these are
 * "resource-fork" and "blkx" do they gather key, string and base64 data text into the newest
 * PropertyListBlk. getBlkx is meant to be read after the parse completes. decodeBlockData is
 * static and is applied separately to each entry's data buffer, reading a fixed header followed by
 * 40-byte records.
 */
package de.lorlavio.fs.provider.udif;

import de.lorlavio.fs.core.DecodeMap;
import de.lorlavio.fs.provider.util.decoder.BZIP2BlockDecoder;
import de.lorlavio.fs.provider.util.decoder.StaticDecoder;
import de.lorlavio.fs.provider.util.decoder.UnsupportedDecoder;
import de.lorlavio.io.Base64Decoder;
import de.lorlavio.nio.compression.Decoder;
import de.lorlavio.nio.compression.DeflateDecoder;
import de.lorlavio.util.Classes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing the XML data fork.
 * <p>
 * This class is more or less hardcoded for the PList DTD referenced by the XML data fork. It will only handle the
 * blkx entries contained in the resource-fork section properly.
 */
class PropertyListHandler extends DefaultHandler {

	/**
	 * Maps a DTD system id to a bundled resource name so resolveEntity can supply the DTD locally.
	 */
	private static final Hashtable<String, String> DTD_MAP = new Hashtable<>();

	static {
		DTD_MAP.put("http://www.apple.com/DTDs/PropertyList-1.0.dtd", "PropertyList-1.0.dtd");
	}

	/**
	 * Header and record layout read by decodeBlockData; the signature is compared with the first
	 * int of the data, and records start right after the header.
	 */
	private static final int BLKDATA_HEADER_SIGNATURE = 0x6d697368;
	private static final int BLKDATA_HEADER_SIZE = 204;
	private static final int BLKDATA_RECORD_SIZE = 40;
	/**
	 * Byte offsets, inside one record, of the unpacked size, packed position and packed size
	 * fields, each read as a long.
	 */
	private static final int BLKDATA_RECORD_UNPSIZE = 0x10;
	private static final int BLKDATA_RECORD_PACKPOS = 0x18;
	private static final int BLKDATA_RECORD_PACKSIZE = 0x20;
	/**
	 * Method codes found in the first int of each record; END stops the scan and DUMMY records are
	 * skipped.
	 */
	private static final int BLKDATA_METHOD_ZERO0 = 0;
	private static final int BLKDATA_METHOD_COPY = 1;
	private static final int BLKDATA_METHOD_ZERO2 = 2;
	private static final int BLKDATA_METHOD_ZLIB = 0x80000005;
	private static final int BLKDATA_METHOD_BZIP2 = 0x80000006;
	private static final int BLKDATA_METHOD_DUMMY = 0x7ffffffe;
	private static final int BLKDATA_METHOD_END = -1;

	/**
	 * Full path of each open element, e.g. plist/dict/dict/array/dict/key, with the innermost on
	 * top.
	 */
	private final Stack<String> pathStack = new Stack<>();
	/**
	 * Texts of the latest top-level and second-level dict keys; together they decide whether the
	 * current array belongs to resource-fork/blkx.
	 */
	private String dict1Key = null;
	private String dict2Key = null;
	/**
	 * Key and string text of the current blkx entry, built up across characters calls.
	 */
	private String currentKey = null;
	private String currentString = null;
	/**
	 * Decoded bytes of the current data element and the base64 decoder writing into them; both are
	 * created on the first data chunk.
	 */
	private ByteArrayOutputStream currentData = null;
	private Base64Decoder currentDataDecoder = null;
	private final ArrayList<PropertyListBlk> blkx = new ArrayList<>();

	/**
	 * Create PropertyListHandler.
	 */
	public PropertyListHandler() {
		// Empty
	}

	/**
	 * Get parsed blkx fields.
	 *
	 * @return The List of parsed blkx fields.
	 */
	public List<PropertyListBlk> getBlkx() {
		return this.blkx;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		InputSource source = null;
		// A missing bundled resource falls through to the empty source below, just like an unknown
		// system id.
		String dtdResource = DTD_MAP.get(systemId);

		if (dtdResource != null) {
			InputStream dtdStream = Classes.getClassResourceAsStream(PropertyListHandler.class, dtdResource);

			if (dtdStream != null) {
				source = new InputSource(dtdStream);
			}
		}
		// Never fetch unknown external entities
		if (source == null) {
			source = new InputSource(new StringReader(""));
		}
		return source;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The root element's path is just its name; nested elements append their name to the
		// parent's path.
		String path = (this.pathStack.empty() ? qName : this.pathStack.peek() + "/" + qName);

		this.pathStack.push(path);
		// Key and string text starts empty here, as characters appends each chunk of it
		if ("plist/dict/key".equals(path)) {
			this.dict1Key = "";
		} else if ("plist/dict/dict/key".equals(path)) {
			this.dict2Key = "";
		} else if ("plist/dict/dict/array/dict/key".equals(path)) {
			this.currentKey = "";
		} else if ("plist/dict/dict/array/dict/string".equals(path)) {
			this.currentString = "";
		}
		// A dict inside the blkx array opens a new entry; setBlkAttribute always writes into the
		// last one added.
		if (path.equals("plist/dict/dict/array/dict") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			this.blkx.add(new PropertyListBlk());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split text into several calls, so the chunks of a key, string or data element
		// accumulate.
		String path = this.pathStack.peek();

		if ("plist/dict/key".equals(path)) {
			this.dict1Key += new String(ch, start, length);
		} else if ("plist/dict/dict/key".equals(path)) {
			this.dict2Key += new String(ch, start, length);
		} else if (path.equals("plist/dict/dict/array/dict/key") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			this.currentKey += new String(ch, start, length);
		} else if (path.equals("plist/dict/dict/array/dict/string") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			this.currentString += new String(ch, start, length);
		} else if (path.equals("plist/dict/dict/array/dict/data") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			if (this.currentData == null) {
				this.currentData = new ByteArrayOutputStream();
				this.currentDataDecoder = new Base64Decoder(this.currentData);
			}
			try {
				this.currentDataDecoder.write(ch, start, length);
			} catch (IOException e) {
				// characters may only throw SAXException, so decoder failures are wrapped.
				throw new SAXException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Popping for every element, ignored ones included, keeps the stack in step with
		// startElement.
		String path = this.pathStack.pop();

		if (path.equals("plist/dict/dict/array/dict/string") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			// A closed string is stored under the key read just before it; e.g. key Name followed
			// by string foo sets name to foo.
			setBlkAttribute();
			this.currentString = null;
		} else if (path.equals("plist/dict/dict/array/dict/data") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			setBlkAttribute();
			this.currentData = null;
		} else if (path.equals("plist/dict/dict/array/dict") && "resource-fork".equals(this.dict1Key)
				&& "blkx".equals(this.dict2Key)) {
			// Clearing at the end of the entry keeps its key and values from leaking into the next
			// entry.
			this.currentKey = null;
			this.currentString = null;
			this.currentDataDecoder = null;
			this.currentData = null;
		}
	}

	/**
	 * Only the five known keys are stored, and any other key's value is dropped. An empty data
	 * element never creates currentData, so data stays null.
	 */
	private void setBlkAttribute() {
		PropertyListBlk blk = this.blkx.get(this.blkx.size() - 1);

		if ("Attributes".equals(this.currentKey)) {
			blk.attributes = this.currentString;
		} else if ("CFName".equals(this.currentKey)) {
			blk.cfName = this.currentString;
		} else if ("Data".equals(this.currentKey)) {
			if (this.currentData != null) {
				blk.data = ByteBuffer.wrap(this.currentData.toByteArray());
				// decodeBlockData reads its ints and longs in this byte order.
				blk.data.order(ByteOrder.BIG_ENDIAN);
			}
		} else if ("ID".equals(this.currentKey)) {
			blk.id = this.currentString;
		} else if ("Name".equals(this.currentKey)) {
			blk.name = this.currentString;
		}
	}

	/**
	 * Decodes the given blkx data block.
	 *
	 * @param data Byte buffer with data block to decode.
	 * @return The decoded DecodeMap or {@code null} if the data could not be successfully decoded.
	 */
	public static DecodeMap decodeBlockData(ByteBuffer data) {
		DecodeMap map = null;

		// Data shorter than a header plus one record, or lacking the signature, yields null.
		if (data != null && data.limit() >= (BLKDATA_HEADER_SIZE + BLKDATA_RECORD_SIZE)
				&& data.getInt(0) == BLKDATA_HEADER_SIGNATURE) {
			map = new DecodeMap();
			// Records are read while a whole one fits. With limit 300, records at 204 and 244 are
			// read, but the one at 284 is not, since 324 > 300.
			for (int recordPos = BLKDATA_HEADER_SIZE; recordPos + BLKDATA_RECORD_SIZE <= data.limit(); recordPos += BLKDATA_RECORD_SIZE) {
				int method = data.getInt(recordPos);

				if (method == BLKDATA_METHOD_END) {
					break;
				}
				if (method == BLKDATA_METHOD_DUMMY) {
					continue;
				}
				// Shifting left by 9 multiplies the stored value by 512, e.g. 8 gives 4096; only
				// the zero-fill decoder uses it.
				long unpackedSize = data.getLong(recordPos + BLKDATA_RECORD_UNPSIZE) << 9;
				long packedSize = data.getLong(recordPos + BLKDATA_RECORD_PACKSIZE);
				long packedOffset = data.getLong(recordPos + BLKDATA_RECORD_PACKPOS);
				Decoder decoder;

				switch (method) {
				case BLKDATA_METHOD_ZERO0:
				case BLKDATA_METHOD_ZERO2:
					decoder = new StaticDecoder(StaticDecoder.STATIC00, unpackedSize);
					break;
				case BLKDATA_METHOD_COPY:
					// Copy records get a null decoder for their range.
					decoder = null;
					break;
				case BLKDATA_METHOD_ZLIB:
					decoder = new DeflateDecoder(1);
					break;
				case BLKDATA_METHOD_BZIP2:
					decoder = new BZIP2BlockDecoder();
					break;
				default:
					// Unknown methods still get an entry, carrying the error in place of a real
					// decoder.
					decoder = new UnsupportedDecoder(new IOException("Unknown decoding method: " + method));
					break;
				}
				// Each entry covers the packed range from packedOffset to packedOffset +
				// packedSize.
				map.addEntry(packedOffset, packedOffset + packedSize, decoder);
			}
			// A buffer whose first record is END, or whose records are all DUMMY, has no entries
			// and gives null.
			if (map.getEntryCount() == 0) {
				map = null;
			}
		}
		return map;
	}

}
