/*
 * Interface for keyed attributes that carry an override policy per key, with static helpers that
 * merge two of them. merge starts from a copy of the second argument, or an empty map, and writes
 * every key of the first over it through mergeEntry. It wraps the result as an ImmutableMap and
 * returns ImmutableMap.EMPTY when both are null. For the state-entry key, the two StateEntry
 * values are combined instead of one replacing the other.
 */
package unnamed;

import java.util.Objects;
import java.util.Set;

public interface Attributes {
    boolean containsKey(Key key);

    OverridePolicy getState(Key key);

    void visit(Visitor visitor);

    Object getOrDefault(Key key, Object obj);

    Set keySet();

    Object getValue(Key key);

    Set getRelatedKeys(Key key);

    Object putState(Key key, OverridePolicy overridePolicy);

    static ImmutableMap merge(Attributes attributes, Attributes attributes2) {
        if (attributes == null && attributes2 == null) {
            return ImmutableMap.EMPTY;
        }
        // Entries of the second map survive unless the first map has the same key.
        AttributesMap merged = attributes2 != null ? AttributesMap.copyOf(attributes2) : AttributesMap.create();
        if (attributes != null) {
            for (Key key : (Set<Key>) attributes.keySet()) {
                mergeEntry(merged, attributes2, attributes, key);
            }
        }
        return ImmutableMap.from(merged);
    }

    /**
     * attributes2 is the overriding map, to which merge passes its first argument, and attributes
     * is the base.
     */
    static void mergeEntry(AttributesMap attributesMap, Attributes attributes, Attributes attributes2, Key key) {
        if (Objects.equals(key, Keys.STATE_ENTRY)) {
            StateEntry stateEntry2 = (StateEntry) attributes2.getOrDefault(key, null);
            StateEntry stateEntry = (StateEntry) attributes.getOrDefault(key, null);
            // The policy always comes from the overriding map, even when its entry is null and the
            // base entry is kept.
            OverridePolicy state = attributes2.getState(key);
            if (stateEntry2 == null) {
                stateEntry2 = stateEntry;
            } else if (stateEntry != null) {
                // fields missing in the overriding entry are taken from the other one
                Origin origin = stateEntry.origin;
                Rule rule = stateEntry.rule;
                Origin origin2 = stateEntry2.origin;
                if (origin2 == null) {
                    origin2 = origin;
                }
                Rule rule2 = stateEntry2.rule;
                if (rule2 != null) {
                    rule = rule2;
                }
                // Overriding (null origin, rule R) and base (origin O, rule S) merge to (O, R).
                stateEntry2 = new StateEntry(origin2, rule);
            }
            attributesMap.put(key, state, stateEntry2);
            return;
        }
        // Every other key takes both value and policy from the overriding map.
        attributesMap.put(key, attributes2.getState(key), attributes2.getValue(key));
    }
}
