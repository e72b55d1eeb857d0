package de.lorlavio.fs.core.transfer;

/**
 * {@linkplain IntFlagFormatter} implementation naming a flag by a fixed text.
 */
public class StaticIntFlagFormatter implements IntFlagFormatter {

	private final int mask;
	private final String name;

	/**
	 * Constructs a new {@linkplain StaticIntFlagFormatter} instance.
	 *
	 * @param mask the flag's bit mask.
	 * @param name the flag's name.
	 */
	public StaticIntFlagFormatter(int mask, String name) {
		assert name != null;

		this.mask = mask;
		this.name = name;
	}

	@Override
	public int mask() {
		return this.mask;
	}

	@Override
	public StringBuilder formatFlag(StringBuilder target, int value) {
		// The name is appended whatever the value, as the printed bits already tell whether the
		// flag is set.
		return target.append(this.name);
	}

}
