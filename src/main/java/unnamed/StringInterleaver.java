/*
 * Merges two strings by alternating their characters, starting with the first string, whose length
 * must equal the second's or exceed it by exactly one.
 */
package unnamed;

public abstract class StringInterleaver
{
	public static String interleave(String s1, String s2)
	{
		int diff = s1.length() - s2.length();
		// A shorter first string or a gap of two or more is rejected before any output is built.
		if (diff < 0 || diff > 1) {
			throw new IllegalArgumentException("Invalid input received");
		}
		StringBuilder sb = new StringBuilder(s1.length() + s2.length());
		for (int i = 0 ; i < s1.length() ; i++) {
			sb.append(s1.charAt(i));
			// Only the extra last character of s1 goes unpaired: "abc" and "xy" yield "axbyc".
			if (s2.length() > i) {
				sb.append(s2.charAt(i));
			}
		}
		return sb.toString();
	}
}
