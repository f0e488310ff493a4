/*
 * Holds one int constant, NONE, equal to 0.
 */
package unnamed;

public abstract class BaseConstants extends BaseObject {
    public static final int NONE = 0;
}
