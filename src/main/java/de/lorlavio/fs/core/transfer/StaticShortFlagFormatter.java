package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain ShortFlagFormatter} implementation naming a flag by a fixed text.
 */
public class StaticShortFlagFormatter implements ShortFlagFormatter {

	private final short mask;
	private final String name;

	/**
	 * Constructs a new {@linkplain StaticShortFlagFormatter} instance.
	 *
	 * @param mask the flag's bit mask.
	 * @param name the flag's name.
	 */
	public StaticShortFlagFormatter(short mask, String name) {
		assert name != null;

		this.mask = mask;
		this.name = name;
	}

	@Override
	public short mask() {
		return this.mask;
	}

	@Override
	public StringBuilder formatFlag(StringBuilder target, short value) {
		// The name is appended whatever the value, as the printed bits already tell whether the
		// flag is set.
		return target.append(this.name);
	}

}
