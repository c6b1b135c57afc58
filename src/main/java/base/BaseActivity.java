package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the Java screens: an AppCompat activity, so the screens can show support dialogs and
 * map fragments. Screens shown as a tab of a BaseTabActivity run inside that tab host.
 */
public class BaseActivity extends AppCompatActivity {
}
