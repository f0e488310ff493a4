package unnamed;

import java.util.Comparator;

/**
 * Orders street hits by how close their normalised street comes to the normalised query: a street
 * that starts with the query first, then one with a word that starts with it, then the rest; within
 * each, the shorter street (the fewer extra letters) first.
 */
public final class DistanceComparator implements Comparator<Object> {
    public final PhotonGeocoder geocoder;
    public final int kind;
    public final String query;

    public DistanceComparator(PhotonGeocoder geocoder, int kind, String query) {
        this.geocoder = geocoder;
        this.kind = kind;
        this.query = query;
    }

    private int rank(String street) {
        if (street.startsWith(query)) return 0;
        if (street.contains(" " + query)) return 1;
        return 2;
    }

    @Override
    public int compare(Object a, Object b) {
        String first = geocoder.normalizeStreet(((AddressHit) a).street);
        String second = geocoder.normalizeStreet(((AddressHit) b).street);
        int byRank = Integer.compare(rank(first), rank(second));
        return byRank != 0 ? byRank : Integer.compare(first.length(), second.length());
    }
}
