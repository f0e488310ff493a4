/*
 * Searches from index n after resetting the matcher, returning a RegexMatch on a hit or null
 * otherwise; find(int) throws if n is negative or past the input end.
 */
package unnamed;

import java.util.regex.Matcher;

public abstract class MatcherUtil {
    public static final RegexMatch find(Matcher matcher, int n, CharSequence charSequence) {
        return matcher.find(n) ? new RegexMatch(matcher, charSequence) : null;
    }
}
