package de.lorlavio.fs.provider.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Position mapper used to link logical data positions to physical data positions.
 */
public final class PositionMapper {

	/**
	 * Keyed by logical start position. Each value holds the base and the exclusive limit, where a
	 * null limit means unbounded. Adding the same start again replaces its entry.
	 */
	private final TreeMap<Long, Long[]> mapper = new TreeMap<>();

	/**
	 * Add an unlimited mapping.
	 *
	 * @param position the logical position to map.
	 * @param base the base position to map to.
	 */
	public void add(long position, long base) {
		this.mapper.put(position, new Long[] { base, null });
	}

	/**
	 * Add a range of data to be mapped.
	 *
	 * @param position the logical position to map.
	 * @param base the base position to map to.
	 * @param limit the exclusive upper bound of the mapped positions.
	 */
	public void add(long position, long base, long limit) {
		this.mapper.put(position, new Long[] { base, limit });
	}

	/**
	 * Map the given position. If no mapping is found the same position is returned.
	 *
	 * @param position the position to map.
	 * @return the resulting position.
	 */
	public long map(long position) {
		return map(position, position);
	}

	/**
	 * Map the given position. If no mapping is found the given default value is returned.
	 *
	 * @param position the position to map.
	 * @param defaultPosition the default value to return if no mapping is found.
	 * @return the resulting position or the default value.
	 */
	public long map(long position, long defaultPosition) {
		// Only the nearest start at or below position is used, even if an earlier range would also
		// cover it.
		Map.Entry<Long, Long[]> range = this.mapper.floorEntry(position);
		long mapped = defaultPosition;

		if (range != null) {
			Long[] mapping = range.getValue();
			Long limit = mapping[1];
			// The limit bounds the mapped position. With add(100, 5000, 5010), 105 maps to 5005
			// and 110 falls back to the default.
			long target = mapping[0] + position - range.getKey();

			if (limit == null || target < limit) {
				mapped = target;
			}
		}
		return mapped;
	}

}
