package garvevex.mainui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;

/**
 * Binds a key and position to an item view. The view's tag points back to this map.
 */
final class NavBar$Map {
    View view;
    String key;
    NavBar$Selector selector;
    int position = 0;


    public NavBar$Map(String key, View view, int position, NavBar$Selector selector) {
        this.key = key;
        this.view = view;
        this.position = position;
        // Lets code that holds only the view get back to this map.
        view.setTag(this);
        setSelector(selector);
    }

    public NavBar$Map setSelector(NavBar$Selector selector) {
        this.selector = selector;
        return this;
    }

    /**
     * A count of zero or less hides the badge group. A positive count shows it with the number.
     */
    public void setBadge(int count) {
        if (count > 0) {
            view.findViewById(R.id.vg_notif).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_notif)).setText("" + count);
        } else
            view.findViewById(R.id.vg_notif).setVisibility(View.GONE);
    }

    public void setTitle(int stringId) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(stringId);
    }

    /**
     * The drawable is loaded through the application context rather than the view's context.
     */
    public void setIcon(int imageId) {
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(AppProvider.getContext().getResources().getDrawable(imageId));
    }
}
