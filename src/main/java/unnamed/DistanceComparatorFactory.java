package unnamed;

import java.util.Comparator;

/** Sort orders by kind; 4: customers by name, ignoring case. */
public final class DistanceComparatorFactory implements Comparator<Object> {
    public final int kind;

    public DistanceComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return String.CASE_INSENSITIVE_ORDER.compare(((FavoriteCustomer) a).name, ((FavoriteCustomer) b).name);
    }
}
