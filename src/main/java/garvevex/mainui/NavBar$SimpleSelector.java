package garvevex.mainui;

import android.view.View;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;

public class NavBar$SimpleSelector extends NavBar$Selector {

    /**
     * state is stored before the switch, so an unknown value is recorded but leaves the view
     * unchanged. Hiding keeps the previous background.
     */
    @Override
    public void applyState(int _state, View view) {
        state = _state;
        switch (_state) {
            case NavBar$Selector.STATE_NORMAL:
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(AppProvider.getContext().getResources().getColor(R.color.x_transparent));
                break;
            case NavBar$Selector.STATE_SELECTED:
                view.setVisibility(View.VISIBLE);
                view.setBackground(AppProvider.getContext().getResources().getDrawable(R.drawable.border));
                break;
            case NavBar$Selector.STATE_HIDDEN:
                view.setVisibility(View.GONE);
                break;
        }
    }
}
