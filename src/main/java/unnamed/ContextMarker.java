/*
 * Marker interface for a coroutine context element, adding no members.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextMarker extends CoroutineContext.Element {
}
