/*
 * A Converter whose behaviour is picked by kind, with target as its fixed second input: kind 0
 * renders an element as text, kind 1 picks among the factories in a list, and kind 2 looks an
 * integer up in an IndexedLookup.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityActionHandler implements Converter
{
	public final int kind;

	public final Object target;

	public ActivityActionHandler(int kind, Object target)
	{
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object convert(Object input)
	{
		switch (this.kind)
		{
			case 0:
				// Identity decides here: only the target collection itself becomes the
				// placeholder, and an equal but distinct collection prints through String.valueOf.
				return input == (BaseCollection) target ? "(this Collection)" : String.valueOf(input);
			case 1:
			{
				ArrayList entries = (ArrayList) target;
				ProtoSerializer serializer = (ProtoSerializer) input;
				ArrayList matching = new ArrayList<>();
				int size = entries.size();
				int index = 0;
				while (index < size)
				{
					Object entry = entries.get(index);
					index++;
					// A factory is kept only when its serializer is the very same object as the
					// input.
					if (((ProtoMessageFactory) entry).serializer == serializer)
					{
						matching.add(entry);
					}
				}
				CompositeComparator comparator = ComparatorFactory.of(new PropertySelector(0), new PropertySelector(1));
				Iterator iterator = matching.iterator();
				Object best;
				if (!iterator.hasNext())
				{
					best = null;
				}
				else
				{
					// Keep the greatest element according to the comparator
					best = iterator.next();
					while (iterator.hasNext())
					{
						Object next = iterator.next();
						// On a tie the earlier factory stays, so the first of equal candidates
						// wins; with no match at all the result is null.
						if (comparator.compare(best, next) < 0)
						{
							best = next;
						}
					}
				}
				ProtoMessageFactory factory = (ProtoMessageFactory) best;
				return factory != null ? factory.value : null;
			}
			case 2:
				return ((IndexedLookup) target).lookup((Integer) input);
			default:
				throw new IllegalStateException("Unknown kind: " + this.kind);
		}
	}
}
