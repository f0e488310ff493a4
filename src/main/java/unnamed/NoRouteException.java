package unnamed;

/** The routing server found no route for the vehicle (Valhalla's "No path could be found"). */
public class NoRouteException extends ConfigException {

    public NoRouteException(String message) {
        super(message);
    }
}
