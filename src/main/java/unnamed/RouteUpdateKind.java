/*
 * Three kinds of route update: NEW, REROUTE and REFRESH.
 */
package unnamed;

public enum RouteUpdateKind {
    NEW,
    REROUTE,
    REFRESH;
}
