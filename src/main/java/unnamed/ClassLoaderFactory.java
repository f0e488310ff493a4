/*
 * Wraps creation of a DelegateLastClassLoader, which searches its own dex path before asking the
 * parent; prepare is empty.
 */
package unnamed;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderFactory {
    public static void prepare() {
    }

    public static DelegateLastClassLoader createDelegateLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
