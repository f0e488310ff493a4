/*
 * The launcher and the app's main map screen, built in code: the map fills the screen and the
 * controls lie on top of it. Each area of the app joins its controls and classes here.
 */
package de.garlavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import org.maplibre.android.MapLibre;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;

import unnamed.Account;
import unnamed.BaseActivity;
import unnamed.EdgeToEdge;
import unnamed.LanguageManager;

public final class MainActivity extends BaseActivity {

    public MapView mapView;

    public MapLibreMap map;

    /** The licence screen as a gate: while the licence state stays blocked, the app closes. */
    public final ActivityResultLauncher<Intent> licenseGate = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK) {
                    finish();
                }
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageManager.initLanguage(this);
        MapLibre.getInstance(this);
        FrameLayout root = new FrameLayout(this);
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> this.map = map);
        root.addView(mapView, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);
        EdgeToEdge.apply(this, root, true);
        // First run: the setup walks its steps and opens the map when it is done.
        if (!getSharedPreferences("settings", 0).getBoolean("setupDone", false)) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }
        handleNavigationState();
    }

    /** Opens the licence screen as a gate when the licence or trial no longer allows use. */
    public final void handleNavigationState() {
        if (Account.INSTANCE.isTrialOver(this)) {
            licenseGate.launch(new Intent(this, LicenseActivity.class).putExtra("license_gate", true));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public final void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
