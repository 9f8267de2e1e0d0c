package util.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {

	private final int step;
	private final int last;
	private boolean hasMore;

	private int nextValue;

	public IntProgressionIterator(int first, int last, int step) {
		this.step = step;
		this.last = last;
		// Starts empty when the step points away from last, e.g. first 5, last 1, step 1.
		this.hasMore = step > 0 ? first <= last : first >= last;
		this.nextValue = this.hasMore ? first : last;
	}

	@Override
	public boolean hasNext() {
		return hasMore;
	}

	@Override
	public int nextInt() {
		int value = nextValue;
		// Iteration ends only when a value equals last exactly, so last must be reachable from
		// first in whole steps.
		if (value == last) {
			if (!hasMore) throw new NoSuchElementException();
			hasMore = false;
		} else {
			nextValue += step;
		}
		return value;
	}
}
