package unnamed;

import android.widget.Toast;

import de.garlavia.app.MenuActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The menu's footer links: kind 0 the privacy page, kind 1 the imprint, both on the server. A
 * blank server address falls back to the fixed host; without a browser the address is shown.
 */
public final class MenuClickListener implements Function0<Unit> {
    public final MenuActivity activity;
    public final int kind;

    public MenuClickListener(MenuActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        String base = Account.INSTANCE.getServerUrl(activity);
        String url = (base.isBlank() ? "https://haulage-routes.example" : base) + (kind == 0 ? "/datenschutz.php" : "/impressum.php");
        if (!UrlUtil.openUrl(activity, url)) {
            Toast.makeText(activity, url, Toast.LENGTH_LONG).show();
        }
        return Unit.INSTANCE;
    }
}
