package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The app's base activity: every screen is an AppCompatActivity. */
public class BaseActivity extends AppCompatActivity {
}
