package unnamed;

import java.util.Comparator;
import java.util.List;

/** Sort orders by kind; 0: customers whose name starts with the first search term first, then by name. */
public final class MatchComparator implements Comparator<Object> {
    public final int kind;
    public final List terms;

    public MatchComparator(int kind, List terms) {
        this.kind = kind;
        this.terms = terms;
    }

    @Override
    public final int compare(Object a, Object b) {
        String first = (String) terms.get(0);
        FavoriteCustomer x = (FavoriteCustomer) a;
        FavoriteCustomer y = (FavoriteCustomer) b;
        int result = Boolean.compare(!TextNormalizer.normalize(x.name).startsWith(first), !TextNormalizer.normalize(y.name).startsWith(first));
        return result != 0 ? result : String.CASE_INSENSITIVE_ORDER.compare(x.name, y.name);
    }
}
