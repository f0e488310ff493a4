/*
 * Subtype of HandlerBase that adds no members of its own.
 */
package unnamed;

public interface ErrorHandler extends HandlerBase {
}
