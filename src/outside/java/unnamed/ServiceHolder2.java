package unnamed;

public final class ServiceHolder2 {
    public final FirstService first;
    public final SecondService second;
    public final ThirdService third;

    /**
     * Creates a new service holder from the given service modules.
     *
     * @param tuple a service module tuple.
     */
    public ServiceHolder2(TupleHolder tuple) {
        // Each slot is cast to its service type; a mismatch throws ClassCastException.
        first = (FirstService) tuple.first;
        second = (SecondService) tuple.second;
        third = (ThirdService) tuple.third;
    }
}
