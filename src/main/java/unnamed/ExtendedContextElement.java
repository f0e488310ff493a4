/*
 * Marks coroutine context elements; it adds no members of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ExtendedContextElement extends CoroutineContext.Element {}
