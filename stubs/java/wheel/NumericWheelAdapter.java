// Stand-in for the kankan "android-wheel" library (no registry serves it): its numeric adapter,
// the whole numbers from min to max.
package wheel;

import android.content.Context;

import com.kankan.wheel.widget.adapters.WheelViewAdapter;

public class NumericWheelAdapter implements WheelViewAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
