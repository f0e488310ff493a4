/*
 * Provides Random instances through createRandom, reading each one from randomHolder and casting
 * it to Random on every call.
 */
package unnamed;

import java.util.Random;

public final class RandomSource extends RandomProvider {
    public final IndexedThreadLocal randomHolder = new IndexedThreadLocal(1);

    @Override
    public final Random createRandom() {
        Object value = randomHolder.get();
        vg0.d(value, "get(...)");
        return (Random) value;
    }
}
