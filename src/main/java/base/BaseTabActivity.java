package base;

import android.app.TabActivity;

/**
 * The base of the Java module screens that show their screens as tabs (TabHost with one
 * activity per tab).
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {
}
