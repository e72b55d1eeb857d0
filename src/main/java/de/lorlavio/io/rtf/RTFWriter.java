package de.lorlavio.io.rtf;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>Writer</code> sub class implementing RTF output.
 * 
 */
public class RTFWriter extends Writer {

	private Writer out;
	/**
	 * Maps each font to its index in the table. Indices are always 0 to size-1 in insertion order,
	 * and prepareRTF's lookup by index depends on that.
	 */
	private final Hashtable<RTFFontInfo, Integer> fontTable = new Hashtable<RTFFontInfo, Integer>();
	private final Hashtable<Integer, Integer> colorTable = new Hashtable<Integer, Integer>();
	/**
	 * Set once the header has been written. From then on the font and color tables are frozen.
	 */
	private boolean rtfPrepared = false;

	/**
	 * Create an RTF Writer writing RTF information to the destination writer.
	 * 
	 * @param out destination writer.
	 *            Must not be <code>null</code>.
	 */
	public RTFWriter(Writer out) {
		assert out != null;

		this.out = out;
	}

	/**
	 * Adds a new font to the document's font table using the standard font
	 * family.
	 * 
	 * @param name font name.
	 *            The first added font is the document's default font. If no
	 *            font is added, the RTF writer generates a default font named
	 *            "Standard".
	 *            Must not be <code>null</code>.
	 * @see #addFont(String, String)
	 */
	public void addFont(String name) {
		addFont(name, RTF.FNIL);
	}

	/**
	 * Adds a new font to the document's font table.
	 * 
	 * @param name font name.
	 *            Must not be <code>null</code>.
	 * @param family font family control word, e.g. {@code \fnil},
	 *            {@code \froman}, {@code \fswiss}, {@code \fmodern},
	 *            {@code \fscript}, {@code \fdecor}, {@code \ftech} or
	 *            {@code \fbidi}.
	 *            Must not be <code>null</code>.
	 * @see #selectFont(String, String)
	 */
	public void addFont(String name, String family) {
		assert family != null;
		assert name != null;
		// The tables go out with the header on the first content call, so later additions could
		// not be referenced.
		if (this.rtfPrepared) {
			throw new IllegalStateException("Cannot add font after content writing has begun.");
		}
		RTFFontInfo info = new RTFFontInfo(name, family);
		if (!this.fontTable.containsKey(info)) {
			// Using the current size as the index keeps numbering contiguous. The first font added
			// gets 0, which the header declares as the default with \deff0. A duplicate keeps its
			// original index.
			this.fontTable.put(info, this.fontTable.size());
		}
	}

	/**
	 * Add a new color to the document's color table.
	 * 
	 * @param rgb color value includes red, blue, and green components.
	 *            Example: 0x000000 is black, 0xff0000 is red, 0x000080 is dark
	 *            blue, 0x00ff00 is green.
	 * @see #selectForegroundColor(int)
	 * @see #selectBackgroundColor(int)
	 */
	public void addColor(int rgb) {
		if (this.rtfPrepared) {
			throw new IllegalStateException("Cannot add color after content writing has begun.");
		}
		Integer color = Integer.valueOf(rgb);
		if (!this.colorTable.containsKey(color)) {
			this.colorTable.put(color, this.colorTable.size());
		}
	}

	/**
	 * Add a new color to the document's color table.
	 * 
	 * @param red Red component in range 0 to 255. Any top-most bits are ignored.
	 * @param green Green component in range 0 to 255. Any top-most bits are ignored.
	 * @param blue Blue component in range 0 to 255. Any top-most bits are ignored.
	 * @see #selectForegroundColor(int, int, int)
	 * @see #selectBackgroundColor(int, int, int)
	 */
	public void addColor(int red, int green, int blue) {
		// For example, (255, 128, 0) packs to 0xff8000. A component of 0x1ff is masked to 0xff.
		addColor(red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff);
	}

	/**
	 * Switch to the previously added standard font for future writing.
	 * 
	 * @param name font name.
	 *            Must not be <code>null</code>.
	 * @throws IOException if unable to write to output stream.
	 * @see #selectFont(String, String)
	 */
	public void selectFont(String name) throws IOException {
		selectFont(name, RTF.FNIL);
	}

	/**
	 * Switch to the previously added font for future writing.
	 * 
	 * @param name font name.
	 *            Must not be <code>null</code>.
	 * @param family font family control word, e.g. {@code \fnil},
	 *            {@code \froman}, {@code \fswiss}, {@code \fmodern},
	 *            {@code \fscript}, {@code \fdecor}, {@code \ftech} or
	 *            {@code \fbidi}.
	 *            Must not be <code>null</code>.
	 * @throws IOException if unable to write to output stream.
	 * @see #addFont(String, String)
	 */
	public void selectFont(String name, String family) throws IOException {
		assert name != null;
		assert family != null;
		// The header is written before the lookup, so it is already out even when the font is
		// unknown and the call throws.
		prepareRTF();
		RTFFontInfo info = new RTFFontInfo(name, family);
		Integer fontNumber = this.fontTable.get(info);
		if (fontNumber == null) {
			throw new IllegalArgumentException(info + " has not previously been added.");
		}
		this.out.write(RTF.F);
		this.out.write(fontNumber.toString());
		// The space ends the control word, so following text is not read as part of it.
		this.out.write(' ');
	}

	/**
	 * Set the default color for foreground text.
	 * 
	 * @param rgb color value includes red, blue, and green components.
	 *            Example: 0x000000 is black, 0xff0000 is red, 0x000080 is dark
	 *            blue, 0x00ff00 is green.
	 * @throws IOException if unable to write to output stream.
	 */
	public void selectForegroundColor(int rgb) throws IOException {
		prepareRTF();
		Integer colorNumber = this.colorTable.get(Integer.valueOf(rgb));
		if (colorNumber == null) {
			throw new IllegalArgumentException("Color {" + Integer.toHexString(rgb) + " has not previously been added.");
		}
		this.out.write(RTF.CF);
		this.out.write(colorNumber.toString());
		this.out.write(' ');
	}

	/**
	 * Set the default color to draw foreground text.
	 * 
	 * @param red red component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @param green green component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @param blue blue component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @throws IOException if unable to write to output stream.
	 */
	public void selectForegroundColor(int red, int green, int blue) throws IOException {
		selectForegroundColor(red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff);
	}

	/**
	 * Set the default color for background text.
	 * 
	 * @param rgb color value includes red, blue, and green components.
	 *            Example: 0x000000 is black, 0xff0000 is red, 0x000080 is dark
	 *            blue, 0x00ff00 is green.
	 * @throws IOException if unable to write to output stream.
	 */
	public void selectBackgroundColor(int rgb) throws IOException {
		prepareRTF();
		Integer colorNumber = this.colorTable.get(Integer.valueOf(rgb));
		if (colorNumber == null) {
			throw new IllegalArgumentException("Color {" + Integer.toHexString(rgb) + " has not previously been added.");
		}
		this.out.write(RTF.CB);
		this.out.write(colorNumber.toString());
		this.out.write(' ');
	}

	/**
	 * Set the default color to draw background text.
	 * 
	 * @param red red component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @param green green component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @param blue blue component in range 0 to 255.
	 *            Any top-most bits are ignored.
	 * @throws IOException if unable to write to output stream.
	 */
	public void selectBackgroundColor(int red, int green, int blue) throws IOException {
		selectBackgroundColor(red << 16 & 0xff0000 | green << 8 & 0xff00 | blue & 0xff);
	}

	/**
	 * Write a paragraph (new line).
	 * 
	 * @throws IOException if unable to write to output stream.
	 */
	public void writePar() throws IOException {
		prepareRTF();
		this.out.write(RTF.PAR);
		this.out.write(' ');
	}

	/**
	 * Write a single character to the RTF output stream. Characters above 0xff
	 * are written in RTF unicode notation.
	 * 
	 * @param c character to write to RTF output.
	 * @throws IOException if unable to write to output stream.
	 */
	@Override
	public void write(int c) throws IOException {
		prepareRTF();
		// RTF special characters are escaped with a backslash.
		if (c == '\\' || c == '{' || c == '}') {
			this.out.write('\\');
			this.out.write(c);
		} else if (c > 0xff) {
			this.out.write(RTF.U);
			this.out.write(Integer.toString(c & 0xffff));
			// The fallback character, which readers of the unicode word skip, also ends the number.
			this.out.write('?');
		} else {
			this.out.write(c);
		}
	}

	/**
	 * Write the characters passed into RTF output.
	 * 
	 * @param cbuf text to write to RTF output.
	 *            Must not be <code>null</code>.
	 * @param off offset to start writing with.
	 * @param len number of characters to write.
	 * @throws IOException if unable to write to output stream.
	 */
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		assert cbuf != null;
		assert off >= 0;
		assert len >= 0;
		assert off < cbuf.length;
		assert off + len <= cbuf.length;

		prepareRTF();

		// Plain characters are batched: cbuf[begin, end) holds the pending run, and end equals i
		// at the start of each iteration.
		int begin = off;
		int end = off;

		for (int i = off; i < off + len; i++) {
			char c = cbuf[i];
			if (c == '\\' || c == '{' || c == '}') {
				// The pending run is flushed before an escape is emitted, so the output keeps the
				// input order.
				if (begin < end) {
					this.out.write(cbuf, begin, end - begin);
				}
				// The special character is consumed, so the next run starts after it.
				begin = end = i + 1;
				this.out.write('\\');
				this.out.write(c);
			} else if (c > 0xff) {
				if (begin < end) {
					this.out.write(cbuf, begin, end - begin);
				}
				begin = end = i + 1;
				this.out.write(RTF.U);
				this.out.write(Integer.toString(c & 0xffff));
				this.out.write('?');
			} else {
				end++;
			}
		}

		if (begin < end) {
			this.out.write(cbuf, begin, end - begin);
		}
	}

	/**
	 * Flushes the destination <code>Writer</code>.
	 * 
	 * @throws IOException if unable to write to output stream.
	 */
	@Override
	public void flush() throws IOException {
		this.out.flush();
	}

	/**
	 * Close the RTFWriter and the underlying <code>Writer</code>.
	 * 
	 * @throws IOException if unable to write to output stream.
	 */
	@Override
	public void close() throws IOException {
		// Writes the closing brace only if a header was written. A writer that received no content
		// produces empty output.
		completeRTF();
		this.out.close();
	}

	/**
	 * Writes the RTF header including the font and color tables, if not yet
	 * done.
	 * 
	 * @throws IOException if unable to write to output stream.
	 */
	private void prepareRTF() throws IOException {
		if (!this.rtfPrepared) {
			// write rtf tag
			this.out.write('{');
			this.out.write(RTF.RTF);
			this.out.write('1');

			// specify character set
			this.out.write(RTF.ANSI);
			// The codepage is taken from file.encoding. For example, "cp1252" gives \ansicpg1252
			// and "ms932" gives \ansicpg932. Any other encoding, or an unset property, omits
			// \ansicpg.
			String encoding = System.getProperty("file.encoding", "").toLowerCase();
			if (encoding.startsWith("cp") || encoding.startsWith("ms")) {
				this.out.write(RTF.ANSICPG);
				this.out.write(encoding.substring(2));
			}

			// specify default font number
			this.out.write(RTF.DEFF);
			this.out.write('0');

			// write the font table
			if (this.fontTable.size() < 1) {
				this.fontTable.put(new RTFFontInfo("Standard", RTF.FNIL), 0);
			}
			this.out.write('{');
			this.out.write(RTF.FONTTBL);
			RTFFontInfo info;
			Iterator<? extends Map.Entry<?, Integer>> entries;
			Map.Entry<?, Integer> entry;
			// Each index is found by a linear scan of the entries. The scan ends only because
			// indices 0 to size-1 are all present.
			for (int i = 0; i < this.fontTable.size(); i++) {
				entries = this.fontTable.entrySet().iterator();
				info = null;
				while (info == null) {
					entry = entries.next();
					if (entry.getValue().intValue() == i) {
						info = (RTFFontInfo) entry.getKey();
					}
				}
				this.out.write('{');
				this.out.write(RTF.F);
				this.out.write(Integer.toString(i));
				this.out.write(info.family);
				this.out.write(' ');
				this.out.write(info.name);
				this.out.write(";}");
			}
			this.out.write('}');

			// write the color table
			if (this.colorTable.size() < 2) {
				if (this.colorTable.size() < 1) {
					this.colorTable.put(Integer.valueOf(0xffffff), Integer.valueOf(0));
				}
				// A black color added by the caller keeps its index.
				this.colorTable.putIfAbsent(Integer.valueOf(0), Integer.valueOf(1));
			}
			this.out.write('{');
			this.out.write(RTF.COLORTBL);
			Integer color = null;
			for (int i = 0; i < this.colorTable.size(); i++) {
				entries = this.colorTable.entrySet().iterator();
				color = null;
				while (color == null) {
					entry = entries.next();
					if (entry.getValue().intValue() == i) {
						color = (Integer) entry.getKey();
					}
				}
				this.out.write(RTF.RED);
				// Each color is split into its bytes. For example, 0xff8000 writes
				// \red255\green128\blue0.
				this.out.write(Integer.toString(color.intValue() >>> 16 & 0xff));
				this.out.write(RTF.GREEN);
				this.out.write(Integer.toString(color.intValue() >>> 8 & 0xff));
				this.out.write(RTF.BLUE);
				this.out.write(Integer.toString(color.intValue() & 0xff));
				this.out.write(';');
			}
			this.out.write('}');

			this.rtfPrepared = true;
		}
	}

	private void completeRTF() throws IOException {
		if (this.rtfPrepared) {
			this.out.write("}\n"); // RTF Tag
			// Resetting the flag keeps a repeated close from writing a second closing brace.
			this.rtfPrepared = false;
		}
	}

}
