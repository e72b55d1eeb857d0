package de.lorlavio.fs.provider.jfif;

import java.util.HashMap;

/**
 * JFIF constants.
 */
final class JFIF {

	/**
	 * Provider root node label.
	 */
	public static final String NAME = "JPEG Image Data";

	/**
	 * Data node label.
	 */
	public static final String NAME_MARKER = "Marker [%s]";

	/**
	 * Data node label.
	 */
	public static final String NAME_SEGMENT = "Marker [%s]";

	/**
	 * Data node label.
	 */
	public static final String NAME_SEGMENT_DATA = "Segment Data";

	/**
	 * Data node label.
	 */
	public static final String NAME_SCAN_DATA = "Scan Data";

	/**
	 * JFIF marker SOF0.
	 */
	public static final short MARKER_SOF0 = (short) 0xffc0;

	/**
	 * JFIF marker SOF1.
	 */
	public static final short MARKER_SOF1 = (short) 0xffc1;

	/**
	 * JFIF marker SOF2.
	 */
	public static final short MARKER_SOF2 = (short) 0xffc2;

	/**
	 * JFIF marker SOF3.
	 */
	public static final short MARKER_SOF3 = (short) 0xffc3;

	/**
	 * JFIF marker SOF5.
	 */
	public static final short MARKER_SOF5 = (short) 0xffc5;

	/**
	 * JFIF marker SOF6.
	 */
	public static final short MARKER_SOF6 = (short) 0xffc6;

	/**
	 * JFIF marker SOF7.
	 */
	public static final short MARKER_SOF7 = (short) 0xffc7;

	/**
	 * JFIF marker JPG.
	 */
	public static final short MARKER_JPG = (short) 0xffc8;

	/**
	 * JFIF marker SOF9.
	 */
	public static final short MARKER_SOF9 = (short) 0xffc9;

	/**
	 * JFIF marker SOF10.
	 */
	public static final short MARKER_SOF10 = (short) 0xffca;

	/**
	 * JFIF marker SOF11.
	 */
	public static final short MARKER_SOF11 = (short) 0xffcb;

	/**
	 * JFIF marker SOF13.
	 */
	public static final short MARKER_SOF13 = (short) 0xffcd;

	/**
	 * JFIF marker SOF14.
	 */
	public static final short MARKER_SOF14 = (short) 0xffce;

	/**
	 * JFIF marker SOF15.
	 */
	public static final short MARKER_SOF15 = (short) 0xffcf;

	/**
	 * JFIF marker DHT.
	 */
	public static final short MARKER_DHT = (short) 0xffc4;

	/**
	 * JFIF marker DAC.
	 */
	public static final short MARKER_DAC = (short) 0xffcc;

	/**
	 * JFIF marker RST0.
	 */
	public static final short MARKER_RST0 = (short) 0xffd0;

	/**
	 * JFIF marker RST1.
	 */
	public static final short MARKER_RST1 = (short) 0xffd1;

	/**
	 * JFIF marker RST2.
	 */
	public static final short MARKER_RST2 = (short) 0xffd2;

	/**
	 * JFIF marker RST3.
	 */
	public static final short MARKER_RST3 = (short) 0xffd3;

	/**
	 * JFIF marker RST4.
	 */
	public static final short MARKER_RST4 = (short) 0xffd4;

	/**
	 * JFIF marker RST5.
	 */
	public static final short MARKER_RST5 = (short) 0xffd5;

	/**
	 * JFIF marker RST6.
	 */
	public static final short MARKER_RST6 = (short) 0xffd6;

	/**
	 * JFIF marker RST7.
	 */
	public static final short MARKER_RST7 = (short) 0xffd7;

	/**
	 * JFIF marker SOI.
	 */
	public static final short MARKER_SOI = (short) 0xffd8;

	/**
	 * JFIF marker EOI.
	 */
	public static final short MARKER_EOI = (short) 0xffd9;

	/**
	 * JFIF marker SOS.
	 */
	public static final short MARKER_SOS = (short) 0xffda;

	/**
	 * JFIF marker DQT.
	 */
	public static final short MARKER_DQT = (short) 0xffdb;

	/**
	 * JFIF marker DNL.
	 */
	public static final short MARKER_DNL = (short) 0xffdc;

	/**
	 * JFIF marker DRI.
	 */
	public static final short MARKER_DRI = (short) 0xffdd;

	/**
	 * JFIF marker DHP.
	 */
	public static final short MARKER_DHP = (short) 0xffde;

	/**
	 * JFIF marker EXP.
	 */
	public static final short MARKER_EXP = (short) 0xffdf;

	/**
	 * JFIF marker APP0.
	 */
	public static final short MARKER_APP0 = (short) 0xffe0;

	/**
	 * JFIF marker EXIF.
	 */
	public static final short MARKER_EXIF = (short) 0xffe1;

	/**
	 * JFIF marker APP2.
	 */
	public static final short MARKER_APP2 = (short) 0xffe2;

	/**
	 * JFIF marker APP3.
	 */
	public static final short MARKER_APP3 = (short) 0xffe3;

	/**
	 * JFIF marker APP4.
	 */
	public static final short MARKER_APP4 = (short) 0xffe4;

	/**
	 * JFIF marker APP5.
	 */
	public static final short MARKER_APP5 = (short) 0xffe5;

	/**
	 * JFIF marker APP6.
	 */
	public static final short MARKER_APP6 = (short) 0xffe6;

	/**
	 * JFIF marker APP7.
	 */
	public static final short MARKER_APP7 = (short) 0xffe7;

	/**
	 * JFIF marker APP8.
	 */
	public static final short MARKER_APP8 = (short) 0xffe8;

	/**
	 * JFIF marker APP9.
	 */
	public static final short MARKER_APP9 = (short) 0xffe9;

	/**
	 * JFIF marker APP10.
	 */
	public static final short MARKER_APP10 = (short) 0xffea;

	/**
	 * JFIF marker APP11.
	 */
	public static final short MARKER_APP11 = (short) 0xffeb;

	/**
	 * JFIF marker APP12.
	 */
	public static final short MARKER_APP12 = (short) 0xffec;

	/**
	 * JFIF marker APP13.
	 */
	public static final short MARKER_APP13 = (short) 0xffed;

	/**
	 * JFIF marker APP14.
	 */
	public static final short MARKER_APP14 = (short) 0xffee;

	/**
	 * JFIF marker APP15.
	 */
	public static final short MARKER_APP15 = (short) 0xffef;

	/**
	 * JFIF marker JPG0.
	 */
	public static final short MARKER_JPG0 = (short) 0xfff0;

	/**
	 * JFIF marker JPG1.
	 */
	public static final short MARKER_JPG1 = (short) 0xfff1;

	/**
	 * JFIF marker JPG2.
	 */
	public static final short MARKER_JPG2 = (short) 0xfff2;

	/**
	 * JFIF marker JPG3.
	 */
	public static final short MARKER_JPG3 = (short) 0xfff3;

	/**
	 * JFIF marker JPG4.
	 */
	public static final short MARKER_JPG4 = (short) 0xfff4;

	/**
	 * JFIF marker JPG5.
	 */
	public static final short MARKER_JPG5 = (short) 0xfff5;

	/**
	 * JFIF marker JPG6.
	 */
	public static final short MARKER_JPG6 = (short) 0xfff6;

	/**
	 * JFIF marker JPG7.
	 */
	public static final short MARKER_JPG7 = (short) 0xfff7;

	/**
	 * JFIF marker JPG8.
	 */
	public static final short MARKER_JPG8 = (short) 0xfff8;

	/**
	 * JFIF marker JPG9.
	 */
	public static final short MARKER_JPG9 = (short) 0xfff9;

	/**
	 * JFIF marker JPG10.
	 */
	public static final short MARKER_JPG10 = (short) 0xfffa;

	/**
	 * JFIF marker JPG11.
	 */
	public static final short MARKER_JPG11 = (short) 0xfffb;

	/**
	 * JFIF marker JPG12.
	 */
	public static final short MARKER_JPG12 = (short) 0xfffc;

	/**
	 * JFIF marker JPG13.
	 */
	public static final short MARKER_JPG13 = (short) 0xfffd;

	/**
	 * JFIF marker COM.
	 */
	public static final short MARKER_COM = (short) 0xfffe;

	/**
	 * JFIF filler marker.
	 */
	public static final short MARKER_FILLER = (short) 0xffff;

	/**
	 * JFIF marker symbols.
	 */
	public static final HashMap<Short, String> SYM_MARKER = new HashMap<>();

	static {
		// The keys cover every value from 0xffc0 through 0xffff and nothing below, and JFIFFormat,
		// JFIFMarker and JFIFDataSegment treat presence in this map as a valid marker. Adding or
		// removing an entry changes which data decodes.
		SYM_MARKER.put(MARKER_SOF0, "Baseline DCT");
		// The labels also fill the %s in the node names, so each value should keep a readable
		// label.
		SYM_MARKER.put(MARKER_SOF1, "Extended sequential DCT");
		SYM_MARKER.put(MARKER_SOF2, "Progressive DCT");
		SYM_MARKER.put(MARKER_SOF3, "Lossless (sequential)");
		SYM_MARKER.put(MARKER_SOF5, "Differential sequential DCT");
		SYM_MARKER.put(MARKER_SOF6, "Differential progressive DCT");
		SYM_MARKER.put(MARKER_SOF7, "Differential lossless (sequential)");
		SYM_MARKER.put(MARKER_JPG, "Reserved for JPEG extensions");
		// SOF9 to SOF15 reuse the labels of SOF1 to SOF7, so a label does not identify a single
		// marker.
		SYM_MARKER.put(MARKER_SOF9, "Extended sequential DCT");
		SYM_MARKER.put(MARKER_SOF10, "Progressive DCT");
		SYM_MARKER.put(MARKER_SOF11, "Lossless (sequential)");
		SYM_MARKER.put(MARKER_SOF13, "Differential sequential DCT");
		SYM_MARKER.put(MARKER_SOF14, "Differential progressive DCT");
		SYM_MARKER.put(MARKER_SOF15, "Differential lossless (sequential)");
		// DHT (0xffc4) and DAC (0xffcc) fall inside the SOF range, which is why the SOF numbering
		// skips 4, 8 and 12.
		SYM_MARKER.put(MARKER_DHT, "Define Huffman table(s)");
		SYM_MARKER.put(MARKER_DAC, "Define arithmetic coding conditioning(s)");
		// JFIFFormat skips RST0 to RST7 while scanning entropy-coded data, relying on these eight
		// being consecutive values.
		SYM_MARKER.put(MARKER_RST0, "Restart with modulo 8 count 0");
		SYM_MARKER.put(MARKER_RST1, "Restart with modulo 8 count 1");
		SYM_MARKER.put(MARKER_RST2, "Restart with modulo 8 count 2");
		SYM_MARKER.put(MARKER_RST3, "Restart with modulo 8 count 3");
		SYM_MARKER.put(MARKER_RST4, "Restart with modulo 8 count 4");
		SYM_MARKER.put(MARKER_RST5, "Restart with modulo 8 count 5");
		SYM_MARKER.put(MARKER_RST6, "Restart with modulo 8 count 6");
		SYM_MARKER.put(MARKER_RST7, "Restart with modulo 8 count 7");
		// A further SOI met during decoding ends the marker loop.
		SYM_MARKER.put(MARKER_SOI, "Start of image");
		// EOI ends decoding and attaches the image data handler.
		SYM_MARKER.put(MARKER_EOI, "End of image");
		// SOS is the only marker after which JFIFFormat scans byte by byte instead of using a
		// length field.
		SYM_MARKER.put(MARKER_SOS, "Start of scan");
		SYM_MARKER.put(MARKER_DQT, "Define quantization table(s)");
		SYM_MARKER.put(MARKER_DNL, "Define number of lines");
		SYM_MARKER.put(MARKER_DRI, "Define restart interval");
		SYM_MARKER.put(MARKER_DHP, "Define hierarchical progression");
		SYM_MARKER.put(MARKER_EXP, "Expand reference component(s)");
		SYM_MARKER.put(MARKER_APP0, "Application segment");
		// 0xffe1 is labelled as an EXIF segment, while the other APPn values share one generic
		// label.
		SYM_MARKER.put(MARKER_EXIF, "EXIF Application segment");
		SYM_MARKER.put(MARKER_APP2, "Application segment");
		SYM_MARKER.put(MARKER_APP3, "Application segment");
		SYM_MARKER.put(MARKER_APP4, "Application segment");
		SYM_MARKER.put(MARKER_APP5, "Application segment");
		SYM_MARKER.put(MARKER_APP6, "Application segment");
		SYM_MARKER.put(MARKER_APP7, "Application segment");
		SYM_MARKER.put(MARKER_APP8, "Application segment");
		SYM_MARKER.put(MARKER_APP9, "Application segment");
		SYM_MARKER.put(MARKER_APP10, "Application segment");
		SYM_MARKER.put(MARKER_APP11, "Application segment");
		SYM_MARKER.put(MARKER_APP12, "Application segment");
		SYM_MARKER.put(MARKER_APP13, "Application segment");
		SYM_MARKER.put(MARKER_APP14, "Application segment");
		SYM_MARKER.put(MARKER_APP15, "Application segment");
		SYM_MARKER.put(MARKER_JPG0, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG1, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG2, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG3, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG4, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG5, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG6, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG7, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG8, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG9, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG10, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG11, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG12, "JPEG extension");
		SYM_MARKER.put(MARKER_JPG13, "JPEG extension");
		SYM_MARKER.put(MARKER_COM, "Comment");
		// JFIFFormat advances one byte past a filler, so runs of padding bytes are consumed one at
		// a time.
		SYM_MARKER.put(MARKER_FILLER, "Filler");
	}

}
