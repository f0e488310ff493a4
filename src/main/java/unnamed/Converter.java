/*
 * Declares a single-method function type that turns one object into another.
 */
package unnamed;

import kotlin.Function;

public interface Converter extends Function {
    Object convert(Object value);
}
