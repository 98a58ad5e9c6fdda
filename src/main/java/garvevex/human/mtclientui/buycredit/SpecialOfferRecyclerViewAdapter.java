/*
 * Binds a list of special credit offers into grid cells, each showing a shortened credit figure,
 * the price, a savings percentage and a background that follows the offer's selected flag. Tapping
 * a cell calls onOfferSelected and then rebinds every row, and the buy button calls onBuyClicked.
 * The list is held by reference, so changes the caller makes to it, including to selected, show on
 * the next rebind.
 */
package garvevex.human.mtclientui.buycredit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.StringUtils;
import garvevex.human.api.response.specialreponseobjects.SpecialOffer;

/**
 * Shows special credit offers and reports selection and buy clicks to the
 * {@link OnListFragmentInteractionListener}.
 */
public class SpecialOfferRecyclerViewAdapter extends RecyclerView.Adapter<SpecialOfferRecyclerViewAdapter.ViewHolder> {

    private final List<SpecialOffer> offers;
    final OnListFragmentInteractionListener listener;
    private final Context context;

    public SpecialOfferRecyclerViewAdapter(Context context, List<SpecialOffer> offers, OnListFragmentInteractionListener listener) {
        this.offers = offers;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public SpecialOfferRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                         int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_special_offer_grid, parent, false);
        return new SpecialOfferRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SpecialOffer offer = offers.get(position);
        // Drops the fractional part, then keeps at most four characters: a credit of 12345.6
        // becomes "12345" and then "1234", while 250.0 stays "250".
        String credit = String.valueOf(Double.valueOf(offer.credit).intValue());
        int max = Math.min(4, credit.length());
        credit = credit.substring(0, max);
        holder.creditText.setText(AppProvider.formatString(R.string.special_offer_credits, credit, StringUtils.formatAmount(offer.amount)));
        // Savings as the bonus over the price, in whole percent truncated toward zero: credit 120
        // and amount 100 give (120 - 100) / 100 * 100 = 20, shown as 20%.
        int save = (int) ((float) (offer.credit - offer.amount) / offer.amount * 100.0);
        holder.saveText.setText(save + "%");
        holder.container.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onOfferSelected(offer);
                // Rebinds every row after the listener has run, so each cell's background is
                // chosen again from its offer's selected flag.
                notifyDataSetChanged();
            }
        });
        holder.buyButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                listener.onBuyClicked(offer);
            }
        });


        // Both branches set the background because holders are reused across positions; without
        // the else branch a recycled cell could keep another offer's highlight.
        if (offer.selected) {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.offer_back_selected));
        } else {
            holder.container.setBackground(context.getResources().getDrawable(R.drawable.offer_back));
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * Holds one cell's four views, looked up once at creation so binding does no view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;
        TextView creditText;
        TextView saveText;
        Button buyButton;

        ViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.ll_view);
            creditText = (TextView) view.findViewById(R.id.tv_text);
            saveText = (TextView) view.findViewById(R.id.tv_text_save);
            buyButton = (Button) view.findViewById(R.id.btn_buy);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onOfferSelected(SpecialOffer offer);
        void onBuyClicked(SpecialOffer offer);
    }
}
