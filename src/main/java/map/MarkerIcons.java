/*
 * Picks a vehicle marker drawable from a control state, a speed and a course, using one of sixteen
 * direction images when the vehicle is moving.
 */
package map;

import com.tortevio.vallevel.R;

public class MarkerIcons {
  static final int[] MOVING_ICONS = {
    R.drawable.map_marker_moving_0,
    R.drawable.map_marker_moving_1,
    R.drawable.map_marker_moving_2,
    R.drawable.map_marker_moving_3,
    R.drawable.map_marker_moving_4,
    R.drawable.map_marker_moving_5,
    R.drawable.map_marker_moving_6,
    R.drawable.map_marker_moving_7,
    R.drawable.map_marker_moving_8,
    R.drawable.map_marker_moving_9,
    R.drawable.map_marker_moving_10,
    R.drawable.map_marker_moving_11,
    R.drawable.map_marker_moving_12,
    R.drawable.map_marker_moving_13,
    R.drawable.map_marker_moving_14,
    R.drawable.map_marker_moving_15
  };
  
  /**
   * control 0 gives the warning alarm and 1 gives parked. Any other value falls through to the
   * speed check, where speeds below 10 give the idle icon.
   */
  public static int pickIcon(int control, int speed, int course)
  {
    int res = R.drawable.map_marker_warning_alarm;
    if (control == 0)
      res = R.drawable.map_marker_warning_alarm;
    else if (control == 1)
      res = R.drawable.map_marker_parked;
    else {
      if (speed >= 10) {
        // one of 16 directional icons, 22.5 degrees apart
        int idx = (int) Math.round(course / 22.5) % 16;
        // A course of 100 gives round(4.44) = 4. A course of 350 gives round(15.56) = 16, which %
        // 16 wraps to 0. A negative course gives a negative index, so course must be 0 or more.
        res = MOVING_ICONS[idx];
      }
      else
        res = R.drawable.map_marker_idle;
    }
    return res;
  }

}
