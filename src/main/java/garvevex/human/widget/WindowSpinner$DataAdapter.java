package garvevex.human.widget;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * Shares the spinner's items list, so addItems changes show after notifyDataSetChanged.
 */
public class WindowSpinner$DataAdapter extends ArrayAdapter {
    final WindowSpinner spinner;

    public WindowSpinner$DataAdapter(WindowSpinner spinner, Context context) {
        super(context, 0, spinner.items);
        this.spinner = spinner;
        // Sets a default color, so a later setTextColor on the spinner overrides it.
        spinner.setTextColor(context.getResources().getColor(R.color.x_text_secondary_light));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView textView;
        // Color, padding and text direction are set only on new rows; recycled rows keep their
        // first styling.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ms__list_item, parent, false);
            textView = (TextView) view.findViewById(R.id.tv_tinted_spinner);
            textView.setTextColor(spinner.textColor);

            textView.setPadding(spinner.paddingLeft,
                    spinner.paddingTop,
                    spinner.paddingRight,
                    spinner.paddingBottom);


            // Layout direction is only available from API 17.
            if (Build.VERSION.SDK_INT >= 17)
                if (parent.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                    textView.setTextDirection(View.TEXT_DIRECTION_RTL);

            view.setTag(new WindowSpinner$ViewHolder(textView));
        } else {
            textView = ((WindowSpinner$ViewHolder) view.getTag()).textView;
        }
        // Row text uses toString, the same text that gets written to the anchor.
        textView.setText(getItem(position).toString());
        return view;
    }
}
