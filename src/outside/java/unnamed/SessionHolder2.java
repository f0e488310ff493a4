/*
 * Holds a fixed TintState and a TintAnimationCallback left null until assigned.
 */
package unnamed;

public final class SessionHolder2 {
    public final TintState config;
    public TintAnimationCallback state;

    public SessionHolder2(TintState config) {
        this.config = config;
    }
}
