/*
 * Defines NONE as 0; class initialisation also fetches, without keeping, a Logger named after this
 * class.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class LoggingConstants {

    public static final int NONE;

    static {
        NONE = 0;
        Logger.getLogger(LoggingConstants.class.getName());
    }
}
