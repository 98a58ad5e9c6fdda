/*
 * A popup dropdown that lists items in a ListView and writes the chosen item's text into an anchor
 * view. The constructor builds the ListView and its DataAdapter first, then configures the
 * PopupWindow around it. Callers then chain withAnchor, addItems, setValue and the styling setters
 * before calling showAtOffset. The items list is shared with DataAdapter, which reads the
 * spinner's color and padding fields when it inflates rows. A click reports the item together with
 * the single value stored by setValue.
 */
package garvevex.human.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

public class WindowSpinner<T, V> extends PopupWindow {
    /**
     * Text color and padding reach only rows inflated after they are set, since DataAdapter reads
     * them when it creates a row view and not when it reuses one.
     */
    int textColor;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    /**
     * Backing list handed to DataAdapter at construction, so appending here and notifying the
     * adapter is how rows appear.
     */
    List<T> items = new ArrayList<>();
    private View anchor;
    private ListView listView;
    /**
     * One value for the whole spinner, passed with every selection; it is not tied to a particular
     * item.
     */
    private V value;
    private DataAdapter adapter;
    OnItemClickListener<T, V> listener;

    public WindowSpinner(Context context, OnItemClickListener<T, V> listener) {
        this.listener = listener;
        // initListView must run first, because initWindow installs listView as the content view
        // and would otherwise get null.
        initListView(context);
        initWindow(context);
    }

    private void initWindow(Context context) {
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(listView);
        // Outside-touchable plus focusable lets a touch outside the popup dismiss it and lets the
        // list take key focus.
        setOutsideTouchable(true);
        setFocusable(true);
        // Elevation exists only from Lollipop; older devices get a drawable that draws its own
        // shadow instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(16);
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ms__drawable));
        } else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.ms__drop_down_shadow));
        }
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        setAnimationStyle(R.style.PopupAnimation);
    }

    private void setAnchorText(String text) {
        // Only a TextView anchor gets the text; any other anchor, or none, is left unchanged.
        if (anchor != null && anchor instanceof TextView) {
            ((TextView) anchor).setText(text);
        }
    }

    private void initListView(Context context) {
        listView = new ListView(context);
        listView.setDivider(null);
        adapter = new DataAdapter(this, context);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items directly because the adapter shows items in list order.
                T item = items.get(position);
                setAnchorText(item.toString());
                if (listener != null) listener.onItemSelected(item, getValue());
            }
        });
    }

    public V getValue() {
        return value;
    }

    public WindowSpinner<T, V> withWidth(int width) {
        setWidth(width);
        return this;
    }

    public WindowSpinner<T, V> withAnchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public WindowSpinner<T, V> setValue(V value) {
        this.value = value;
        return this;
    }

    /**
     * A null array is ignored; otherwise each element is appended in order, duplicates included,
     * and the adapter is notified once.
     */
    public WindowSpinner<T, V> addItems(T[] elements) {
        if (elements != null) {
            for (T element : elements) items.add(element);
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Requires withAnchor first, since anchor is read without a null check. The offsets are added
     * to the anchor's screen position: an anchor at (100, 300) with offsets (0, 48) places the
     * popup's top-left corner at (100, 348).
     */
    public void showAtOffset(int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xOffset, location[1] + yOffset);
    }

    /**
     * Sets all four sides to one value by delegating to the per-side setters.
     */
    public WindowSpinner<T, V> setPadding(int padding) {
        setPaddingLeft(padding);
        setPaddingTop(padding);
        setPaddingRight(padding);
        setPaddingBottom(padding);
        return this;
    }

    public WindowSpinner<T, V> setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public WindowSpinner<T, V> setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public WindowSpinner<T, V> setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public WindowSpinner<T, V> setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public WindowSpinner<T, V> setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    public interface OnItemClickListener<T, V> {
        void onItemSelected(T item, V value);
    }

    /**
     * Row adapter over the spinner's items; it keeps the spinner to read its styling fields.
     */
    public static class DataAdapter extends ArrayAdapter {
        final WindowSpinner spinner;

        public DataAdapter(WindowSpinner spinner, Context context) {
            super(context, 0, spinner.items);
            this.spinner = spinner;
            // Gives the spinner a default text color during construction; a later setTextColor
            // call replaces it for rows inflated afterwards.
            spinner.setTextColor(context.getResources().getColor(R.color.x_text_secondary_light));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView;
            // Only fresh rows are styled and tagged with a ViewHolder; recycled rows keep their
            // earlier styling and just get new text.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms__list_item, parent, false);
                textView = (TextView) view.findViewById(R.id.tv_tinted_spinner);
                textView.setTextColor(spinner.textColor);

                textView.setPadding(spinner.paddingLeft,
                        spinner.paddingTop,
                        spinner.paddingRight,
                        spinner.paddingBottom);


                // Layout direction is read only from API 17, so right-to-left text direction is
                // set only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if (parent.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                        textView.setTextDirection(View.TEXT_DIRECTION_RTL);

                view.setTag(new ViewHolder(textView));
            } else {
                textView = ((ViewHolder) view.getTag()).textView;
            }
            // Rows show each item's toString, matching the text written to the anchor on click.
            textView.setText(getItem(position).toString());
            return view;
        }
    }

    static class ViewHolder {
        TextView textView;

        ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
