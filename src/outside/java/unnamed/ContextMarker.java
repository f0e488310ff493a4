package unnamed;

/**
 * Marker type that adds no members to ContextElement.
 */
public interface ContextMarker extends ContextElement {
}
