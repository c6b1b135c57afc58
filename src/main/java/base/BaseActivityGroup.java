package base;

import android.app.ActivityGroup;

/**
 * The base of the tab contents that host a child activity (e.g. a map) through the local
 * activity manager.
 */
@SuppressWarnings("deprecation")
public class BaseActivityGroup extends ActivityGroup {
}
