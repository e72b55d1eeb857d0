package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain ByteFlagFormatter} implementation naming a flag by a fixed text.
 */
public class StaticByteFlagFormatter implements ByteFlagFormatter {

	private final byte mask;
	private final String name;

	/**
	 * Constructs a new {@linkplain StaticByteFlagFormatter} instance.
	 *
	 * @param mask the flag's bit mask.
	 * @param name the flag's name.
	 */
	public StaticByteFlagFormatter(byte mask, String name) {
		assert name != null;

		this.mask = mask;
		this.name = name;
	}

	@Override
	public byte mask() {
		return this.mask;
	}

	@Override
	public StringBuilder formatFlag(StringBuilder target, byte value) {
		// The name is appended whatever the value, as the printed bits already tell whether the
		// flag is set.
		return target.append(this.name);
	}

}
