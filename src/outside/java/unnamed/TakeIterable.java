/*
 * Holds a source sequence and a count that must not be negative. Every call to iterator returns a
 * fresh TakeIterator built over this object.
 */
package unnamed;

import java.util.Iterator;

public final class TakeIterable implements ItemSequence
{
	public final ItemSequence source;

	public final int count;

	public TakeIterable(ItemSequence input, int count)
	{
		super();
		this.source = input;
		this.count = count;
		// A count of zero is accepted; only negative values throw.
		if (count < 0)
		{
			throw new IllegalArgumentException(new StringBuilder("count must be non-negative, but was ").append(count).append(".")
					.toString());
		}
	}

	@Override
	public final Iterator iterator()
	{
		return new TakeIterator(this);
	}
}
