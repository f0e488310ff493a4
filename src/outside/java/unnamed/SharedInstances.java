/*
 * Holds two static instances created once at class initialization, a DispatchingExecutor built
 * with 2 and an IndexedAction built with 3.
 */
package unnamed;

public abstract class SharedInstances {

    public static final DispatchingExecutor firstInstance = new DispatchingExecutor(2);

    public static final IndexedAction secondInstance = new IndexedAction(3);

}
