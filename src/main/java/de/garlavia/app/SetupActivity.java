package de.garlavia.app;

import unnamed.BaseActivity;

/** First-run setup; walks the steps its callers show. */
public final class SetupActivity extends BaseActivity {
}
