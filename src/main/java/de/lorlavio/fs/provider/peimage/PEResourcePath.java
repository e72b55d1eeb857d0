/*
 * Identifies a resource as a chain of levels, each a 16-bit ID or a string name linked to its
 * parent: the root is the type, the second level the ID, and any deeper level the language. It
 * serves as a hash key in the resource path table and as a sort key for the text listing. It also
 * renders itself as display text or as the string used for node names. The depth of a path decides
 * how each level is labelled and which level supplies the type and the resource name.
 */
package de.lorlavio.fs.provider.peimage;

import de.lorlavio.fs.core.transfer.TextDataBuffer;
import de.lorlavio.util.Strings;

/**
 * PE resource path value class.
 */
class PEResourcePath implements Comparable<PEResourcePath> {

	private PEResourcePath parent;
	/**
	 * Zero when the level is named; name is then non-null.
	 */
	private short id;
	private String name;

	public PEResourcePath(PEResourcePath parent, short id) {
		this.parent = parent;
		this.id = id;
		this.name = null;
	}

	public PEResourcePath(short id) {
		this(null, id);
	}

	public PEResourcePath(PEResourcePath parent, String name) {
		this.parent = parent;
		this.id = 0;
		this.name = name;
	}

	public PEResourcePath(String name) {
		this(null, name);
	}

	/**
	 * Follows parents up to the root and returns its id, which is 0 for a named type.
	 */
	public short getResourceTypeID() {
		return this.parent == null ? this.id : this.parent.getResourceTypeID();
	}

	/**
	 * For example, with a type, a name "APP" and language 1033, the language level defers to its
	 * parent and returns "\"APP\"", while the root itself returns an empty string.
	 */
	public String getResourceName() {
		String resourceName;

		if (this.parent == null) {
			resourceName = "";
		} else if (this.parent.parent == null) {
			resourceName = (this.name != null) ? "\"" + this.name + "\"" : Short.toString(this.id);
		} else {
			resourceName = this.parent.getResourceName();
		}
		return resourceName;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;

		if (!(o instanceof PEResourcePath)) {
			result = false;
		} else if (this.parent != null) {
			PEResourcePath other = (PEResourcePath) o;

			// Parents are compared recursively, so two paths are equal only if every level
			// matches.
			result = this.id == other.id && Strings.equals(this.name, other.name) && this.parent.equals(other.parent);
		} else {
			PEResourcePath other = (PEResourcePath) o;

			result = this.id == other.id && Strings.equals(this.name, other.name) && other.parent == null;
		}
		return result;
	}

	public TextDataBuffer toTextData(TextDataBuffer line) {
		if (this.parent == null) {
			if (this.name != null) {
				line.appendValue("\"" + this.name + "\"");
			} else {
				String symbol = PEImage.SYM_RESOURCE_TYPE.get(Short.valueOf(this.id));

				if (symbol != null) {
					line.appendSymbol(symbol);
				} else {
					line.appendValue(Short.toString(this.id));
				}
			}
		} else if (this.parent.parent == null) {
			this.parent.toTextData(line);
			if (this.name != null) {
				line.appendValue(" \"" + this.name + "\"");
			} else {
				line.appendValue(" " + Short.toString(this.id));
			}
		} else {
			this.parent.toTextData(line);
			if (this.name != null) {
				line.appendValue(" \"" + this.name + "\"");
			} else {
				line.appendValue(" " + Short.toString(this.id));
			}
		}
		return line;
	}

	@Override
	public int hashCode() {
		// Built from the same id, name and parent as equals
		int hash = 31 * this.id + (this.name != null ? this.name.hashCode() : 0);

		// XOR with the parent's hash folds all levels in, matching equals.
		return this.parent != null ? this.parent.hashCode() ^ hash : hash;
	}

	@Override
	public int compareTo(PEResourcePath o) {
		int result;

		// Compares parents first, so paths order by type, then ID, then language. At each level ID
		// entries sort before named ones, IDs ascending and names in String order.
		if (o.parent == null) {
			result = compareToHelper(o);
		} else {
			result = this.parent.compareTo(o.parent);
			if (result == 0) {
				result = compareToHelper(o);
			}
		}
		return result;
	}

	private int compareToHelper(PEResourcePath o) {
		int result;

		if (this.name != null) {
			result = o.name != null ? this.name.compareTo(o.name) : 1;
		} else {
			// Two shorts subtracted in int arithmetic cannot overflow.
			result = o.name != null ? -1 : this.id - o.id;
		}
		return result;
	}

	@Override
	public String toString() {
		return toStringHelper(new StringBuilder()).toString();
	}

	/**
	 * Example: a root id 300 with no registered symbol, ID 7 and language 1033 gives
	 * "RT:300;ID:7;LANG:1033".
	 */
	private StringBuilder toStringHelper(StringBuilder path) {
		if (this.parent == null) {
			path.append("RT:");
			if (this.name != null) {
				path.append("\"").append(this.name).append("\"");
			} else {
				String symbol = PEImage.SYM_RESOURCE_TYPE.get(Short.valueOf(this.id));

				path.append(symbol != null ? symbol : Short.toString(this.id));
			}
		} else if (this.parent.parent == null) { // NOSONAR
			this.parent.toStringHelper(path);
			path.append(";ID:");
			if (this.name != null) {
				path.append("\"").append(this.name).append("\"");
			} else {
				path.append(Short.toString(this.id));
			}
		} else {
			this.parent.toStringHelper(path);
			path.append(";LANG:");
			if (this.name != null) {
				path.append("\"").append(this.name).append("\"");
			} else {
				path.append(Short.toString(this.id));
			}
		}
		return path;
	}
}
