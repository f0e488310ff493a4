/*
 * Fold steps for coroutine contexts: invoke combines an accumulator with one context element, and
 * kind picks the rule. Kind 0 joins element texts, kind 1 adds an element to a context while
 * keeping the interceptor outermost, and kinds 3 and 4 combine through then. Kind 5 counts
 * thread-bound elements and kind 6 finds the first one. Kind 2 and any other kind return the
 * accumulator unchanged.
 */
package unnamed;

public final class ContextFolder implements SuspendFunction2 {

    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        switch (kind) {
            case 0: {
                String text = (String) acc;
                StepElement item = (StepElement) element;

                // Only the first element produces no separator: "" then A gives "A", and a
                // following B gives "A, B".
                return text.length() == 0 ? item.toString() : text + ", " + item;
            }
            case 1: {
                Step context = (Step) acc;
                StepElement item = (StepElement) element;

                Step minus = context.bind(item.getKey());
                EmptyContext empty = EmptyContext.INSTANCE;

                // When removing the element's key leaves an empty context, the element alone is
                // the result.
                if (minus == empty) {
                    return item;
                } else {
                    LiveTrackingManager key2 = LiveTrackingManager.DEFAULT;
                    Interceptor interceptor = (Interceptor) minus.compile(key2);
                    Step left = minus.bind(key2);

                    // Whatever the rest holds, the interceptor ends up as the left part of the
                    // outer CombinedContext, e.g. rest = {interceptor, X} becomes (interceptor,
                    // (item, X)).
                    return interceptor == null
                            ? new CombinedContext(item, minus)
                            : left == empty
                            ? new CombinedContext(interceptor, item)
                            : new CombinedContext(interceptor, new CombinedContext(item, left));
                }
            }
            case 2: {
                Boolean isEmptyThing = (Boolean) acc;
                isEmptyThing.booleanValue();

                return isEmptyThing;
            }
            case 3: {
                Step context = (Step) acc;
                StepElement item = (StepElement) element;

                return context.then(item);
            }
            case 4: {
                Step context = (Step) acc;
                StepElement item = (StepElement) element;

                return context.then(item);
            }
            case 5: {
                StepElement item = (StepElement) element;

                if (item instanceof ThreadBoundElement) {
                    int count = 1;

                    if (acc instanceof Integer) {
                        count = (Integer) acc;
                    }

                    // A non-Integer accumulator counts as 1, so the first thread-bound element
                    // gives 2 and the next gives 3. An accumulator of 0 returns the element
                    // itself. Other elements leave the accumulator unchanged.
                    return count == 0 ? item : count + 1;
                }

                return acc;
            }
            case 6: {
                ThreadBoundElement found = (ThreadBoundElement) acc;
                StepElement item = (StepElement) element;

                // Keeps the first ThreadBoundElement met and ignores later ones; the result stays
                // null until one appears.
                if (found == null) {
                    return item instanceof ThreadBoundElement ? (ThreadBoundElement) item : null;
                }

                return found;
            }
        }

        // A non-null accumulator that is not a ThreadBoundState throws ClassCastException here.
        ThreadBoundState index = (ThreadBoundState) acc;

        return index;
    }
}
