package util.ranges;

import kotlin.ranges.IntProgression;

/**
 * A range of values of type `Int`.
 */
public final class IntRange extends IntProgression {

	public IntRange(int start, int endInclusive) {
		super(start, endInclusive, 1);
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IntRange) {
			// Every empty range equals every other, e.g. 5..1 equals 1..0, matching the shared
			// hash of -1.
			return (this.isEmpty() && ((IntRange) other).isEmpty()) ||
					(getFirst() == ((IntRange) other).getFirst() && getLast() == ((IntRange) other).getLast());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return this.isEmpty() ? -1 : (31 * getFirst() + getLast());
	}

	@Override
	public boolean isEmpty() {
		// Empty only when start exceeds end, so 3..3 holds one value.
		return getFirst() > getLast();
	}

	/**
	 * Checks if the specified [value] belongs to this range.
	 */
	public boolean contains(int value) {
		return getFirst() <= value && value <= getLast();
	}

	@Override
	public String toString() {
		// Prints the bounds as given, even for an empty range.
		return getFirst() + ".." + getLast();
	}

	static {
		// companion instance and the empty range 1..0
		new Companion();
		new IntRange(1, 0);
	}

	public static final class Companion {
		private Companion() {

		}

	}
}
