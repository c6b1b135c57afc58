// Stand-in for the kankan "android-wheel" library (no registry serves it): a numeric adapter that
// shows every step-th number from min to max in a format (e.g. minutes 00, 15, 30, 45).
package wheel;

import android.content.Context;

import com.kankan.wheel.widget.adapters.WheelViewAdapter;

public class FormattedWheelAdapter implements WheelViewAdapter {

    private final int min;
    private final int max;
    private final String format;
    private final int step;

    public FormattedWheelAdapter(Context context, int min, int max, String format, int step) {
        this.min = min;
        this.max = max;
        this.format = format;
        this.step = Math.max(1, step);
    }

    @Override
    public int getItemsCount() {
        return (max - min) / step + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return String.format(format, min + index * step);
    }
}
