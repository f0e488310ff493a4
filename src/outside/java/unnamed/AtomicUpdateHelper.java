/*
 * Abstract atomic operations used on StateHolder and ListenerNode: compare-and-set of the head,
 * value field and tail, plus writes of a node's next link and owner thread.
 */
package unnamed;

public abstract class AtomicUpdateHelper {
    public abstract boolean casHead(StateHolder holder, WaiterNode expect, WaiterNode update);

    public abstract boolean casField(StateHolder holder, Object expect, Object update);

    public abstract boolean casTail(StateHolder holder, ListenerNode expect, ListenerNode update);

    public abstract void setNextLink(ListenerNode node, ListenerNode nextNode);

    public abstract void setOwnerThread(ListenerNode node, Thread owner);
}
