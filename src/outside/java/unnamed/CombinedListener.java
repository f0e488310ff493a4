/*
 * Declares no members of its own and only extends x90.
 */
package unnamed;

public interface CombinedListener extends x90 {
}
