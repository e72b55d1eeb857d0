package de.lorlavio.swt.io;

import java.io.IOException;
import java.io.Writer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/**
 * SWT variant of the {@linkplain de.lorlavio.io.rtf.RTFWriter} class.
 */
public class RTFWriter extends de.lorlavio.io.rtf.RTFWriter {

	/**
	 * Construct RTFWriter.
	 * 
	 * @param out The stream to write to.
	 */
	public RTFWriter(Writer out) {
		super(out);
	}

	/**
	 * Register the given font in the font table.
	 * 
	 * @param font The font to register.
	 */
	public void addFont(Font font) {
		assert font != null;

		// Only the first FontData entry's name is registered. Height and style are not part of the
		// table entry. selectFont reads the same first entry, so a font added here is the one it
		// later finds by name.
		addFont(font.getFontData()[0].getName());
	}

	/**
	 * Register the given color in the colour table.
	 * 
	 * @param color The color to register.
	 */
	public void addColor(Color color) {
		assert color != null;

		// The color table is keyed by RGB components only, so two different Color objects with
		// equal red, green and blue values share one entry.
		addColor(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Register the given text style in the font and color tables.
	 * 
	 * @param style The text style to register.
	 */
	public void addStyle(TextStyle style) {
		assert style != null;

		// Font, foreground and background must all be non-null, because each single-argument
		// overload asserts it. These are the same three parts that selectStyle selects.
		addFont(style.font);
		addColor(style.foreground);
		addColor(style.background);
	}

	/**
	 * Select the given font.
	 * 
	 * @param font The font to select.
	 * @throws IOException if an I/O error occurs.
	 */
	public void selectFont(Font font) throws IOException {
		assert font != null;

		selectFont(font.getFontData()[0].getName());
	}

	/**
	 * Select the given foreground color.
	 * 
	 * @param color The color to select.
	 * @throws IOException if an I/O error occurs.
	 */
	public void selectForegroundColor(Color color) throws IOException {
		assert color != null;

		selectForegroundColor(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Select the given background color.
	 * 
	 * @param color The color to select.
	 * @throws IOException if an I/O error occurs.
	 */
	public void selectBackgroundColor(Color color) throws IOException {
		assert color != null;

		selectBackgroundColor(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Select the given text style.
	 * 
	 * @param style The style to select.
	 * @throws IOException if an I/O error occurs.
	 */
	public void selectStyle(TextStyle style) throws IOException {
		assert style != null;

		// Control words are emitted in this order: font first, then foreground, then background.
		selectFont(style.font);
		selectForegroundColor(style.foreground);
		selectBackgroundColor(style.background);
	}

}
