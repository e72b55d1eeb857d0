package de.lorlavio.io.rtf;

/**
 * RTF tokens.
 * 
 */
final class RTF {

	/**
	 * Font family words, written between the font number and the font name in each font table
	 * entry.
	 */
	public static final String FNIL = "\\fnil";
	public static final String FROMAN = "\\froman";
	public static final String FSWISS = "\\fswiss";
	public static final String FMODERN = "\\fmodern";
	public static final String FSCRIPT = "\\fscript";
	public static final String FDECOR = "\\fdecor";
	public static final String FTECH = "\\ftech";
	public static final String FBIDI = "\\fbidi";
	public static final String RTF = "\\rtf";
	public static final String ANSI = "\\ansi";
	public static final String ANSICPG = "\\ansicpg";
	public static final String DEFF = "\\deff";
	public static final String FONTTBL = "\\fonttbl";
	public static final String F = "\\f";
	public static final String COLORTBL = "\\colortbl";
	public static final String RED = "\\red";
	public static final String GREEN = "\\green";
	public static final String BLUE = "\\blue";
	public static final String CF = "\\cf";
	public static final String CB = "\\cb";
	public static final String U = "\\u";
	public static final String PAR = "\\par";

}
