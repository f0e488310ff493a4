/*
 * Contract for testing text at a position against an end bound and supplying a value.
 */
package unnamed;

public interface SpanMatcher {
	boolean matches(CharSequence text, int pos, int end, MatchState span);
	Object getValue();
}
