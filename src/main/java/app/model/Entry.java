/*
 * Immutable entry holding a timestamp, source, size, toggle, index and total, all final and set
 * once in the constructor, with getters and a cutoff comparison on the timestamp.
 */
package app.model;

public class Entry implements Config {

	public final long timestamp;
	public final Source source;
	public final Size size;
	public final Toggle toggle;
	public final int index;
	public final int total;

	public Entry(long timestamp, Source source, Size size, Toggle toggle, int index, int total) {
		this.timestamp = timestamp;
		this.source = source;
		this.size = size;
		this.toggle = toggle;
		this.index = index;
		this.total = total;
	}

	@Override
	public Size getSize() {
		return size;
	}

	@Override
	public Toggle getToggle() {
		return toggle;
	}

	public Source getSource() {
		return source;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Returns true when this entry's timestamp is strictly before the given cutoff.
	 */
	public boolean isBefore(long cutoffMs) {
		return timestamp < cutoffMs;
	}
}
