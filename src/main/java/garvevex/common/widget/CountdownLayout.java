/*
 * Shows a Duration as a horizontal row of value and unit boxes, one inflated countdown_item per
 * shown unit. setDuration rebuilds the row on each call, skips leading zero units and pads values
 * to two digits. When nothing is shown, it falls back to zero minutes and zero seconds.
 */
package garvevex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.human.util.DateUtils.Duration;

public class CountdownLayout extends LinearLayout
{
  /**
   * Order must match getParts: index 4 is minutes and 5 is seconds. More than six parts would
   * overflow this array.
   */
  public static final int UNIT_LABELS[] = {
    R.string.years, R.string.months, R.string.days, R.string.hours, R.string.minutes, R.string.seconds
  };

  public CountdownLayout(Context context)
  {
    super(context);
  }

  public CountdownLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public CountdownLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public CountdownLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  private ViewGroup createUnitItem(int labelRes, String value)
  {
    // Inflated without a parent; the addView calls in setDuration attach it.
    ViewGroup viewgroup = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.countdown_item, null);
    TextView textview = viewgroup.findViewById(R.id.tv_unit);
    ((TextView)viewgroup.findViewById(R.id.tv_value)).setText(value);
    textview.setText(labelRes);
    return viewgroup;
  }

  public void setDuration(Duration duration)
  {
    boolean shown = false;
    setOrientation(LinearLayout.HORIZONTAL);
    // Clears the previous row so that repeated calls don't append to it.
    removeAllViews();
    // Parts {0,0,1,0,5,9} show 01 days, 00 hours, 05 minutes, 09 seconds.
    long[] parts = duration.getParts();
    for (int j = 0; j < parts.length; j++)
    {
      long part = parts[j];
      // leading zero units are skipped until the first non-zero one
      if (part > 0L || shown)
      {
        // After the first shown unit, a negative part appears without its sign; a negative leading
        // part is skipped like a zero.
        String value = String.valueOf(Math.abs(part));
        // Pads one digit to two: 5 becomes "05", while 123 stays "123".
        if (value.length() == 1)
          value = (new StringBuilder()).append("0").append(value).toString();
        addView(createUnitItem(UNIT_LABELS[j], value));
        shown = true;
      }
    }
    // When all parts are zero, e.g. {0,0,0,0,0,0}, the row shows "00" minutes and "00" seconds
    // instead of nothing.
    if (getChildCount() == 0)
    {
      addView(createUnitItem(UNIT_LABELS[4], "00"));
      addView(createUnitItem(UNIT_LABELS[5], "00"));
    }
  }
}
