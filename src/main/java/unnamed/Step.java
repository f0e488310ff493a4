/*
 * Contract for chainable steps that run on a state with a progress function and can be turned into
 * coroutine context elements.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public interface Step {

    Step bind(CoroutineContext.Key theirKey);

    Object apply(Object state, Function2 progress);

    Step then(Step other);

    CoroutineContext.Element compile(CoroutineContext.Key key);
}
