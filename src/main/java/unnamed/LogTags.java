/*
 * Holds a zero DEFAULT_VALUE; loading the class also looks up a logger named after it.
 */
package unnamed;

import java.util.logging.Logger;

public abstract class LogTags {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Logger.getLogger(LogTags.class.getName());
    }
}
