/*
 * Key of RTFWriter's font table: the same name and family make equal keys, so re-adding a font
 * keeps its number.
 */
package de.lorlavio.io.rtf;

final class RTFFontInfo {

	public String name;
	public String family;

	public RTFFontInfo(String name, String family) {
		this.name = name;
		this.family = family;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof RTFFontInfo && equals((RTFFontInfo) o));
	}

	public boolean equals(RTFFontInfo o) {
		return (this.name.equals(o.name) && this.family.equals(o.family));
	}

	@Override
	public int hashCode() {
		// The name hash fills the upper 16 bits and the family hash's low 16 bits fill the rest;
		// both fields must be non-null.
		return (this.name.hashCode() << 16) | (this.family.hashCode() & 0xffff);
	}

	@Override
	public String toString() {
		return "Font {name=" + this.name + ";" + "family=" + this.family + "}";
	}

}
