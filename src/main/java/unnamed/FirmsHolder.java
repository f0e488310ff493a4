package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Told when the companies linked to this device (or the one driven for) have changed, so the screen
 * that shows them can refresh; run as a plain callback where a () -> Unit is expected.
 * requestedAt is when the orders screen last started asking the navi server for company requests.
 */
public abstract class FirmsHolder implements Function0<Unit> {
    public static long requestedAt;

    public abstract void refresh();

    @Override
    public final Unit invoke() {
        refresh();
        return Unit.INSTANCE;
    }
}
