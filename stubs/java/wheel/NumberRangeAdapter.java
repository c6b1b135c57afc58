// Stand-in for the kankan "android-wheel" library (no registry serves it): a numeric adapter
// from min to max.
package wheel;

import android.content.Context;

public class NumberRangeAdapter extends NumericWheelAdapter {

    public NumberRangeAdapter(Context context, int min, int max) {
        super(context, min, max);
    }
}
