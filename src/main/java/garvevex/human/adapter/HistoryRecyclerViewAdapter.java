/*
 * Shows a header row followed by one row per History entry in a RecyclerView. Position 0 is the
 * header (view type 0) and holds the balance text, an info panel and a button that calls the
 * listener. Positions 1 and up map to histories at index position - 1. setBalance and
 * setHeaderVisible store header state and then rebind item 0, which bindViewHolder copies into the
 * header. Each row shows the date only on the latest entry of its calendar day, plus a debit or
 * credit amount and icon, an optional order id, a running balance and a description.
 */
package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garvevex.common.AppProvider;
import garvevex.common.StringUtils;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.api.response.specialreponseobjects.History;

/**
 * {@link RecyclerView.Adapter} that can display a {@link History} .
 */
public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference and read on every bind and count, so changes to it
     * show only after the matching notify call.
     */
    private final List<History> histories;
    /**
     * Starts empty, so the header shows no balance until setBalance gets a non-null value.
     */
    private String balanceText = "";
    final OnListFragmentInteractionListener listener;
    /**
     * False by default, so the header's info layout stays GONE until setHeaderVisible(true).
     */
    private boolean headerVisible;
    private SimpleDateFormat dateFormat;

    public HistoryRecyclerViewAdapter(List<History> histories, OnListFragmentInteractionListener listener) {
        this.histories = histories;
        this.listener = listener;
    }

    /**
     * Builds the formatter on the first call from the localized date_format_1 pattern and the
     * default locale. Later calls reuse it, so a locale change after that first call has no
     * effect.
     */
    public String formatDate(Date date) {
        if (this.dateFormat == null) {
            this.dateFormat = new SimpleDateFormat(AppProvider.getString2(R.string.date_format_1), Locale.getDefault());
        }

        return this.dateFormat.format(date);
    }

    /**
     * viewType 1 inflates a history row, and any other value inflates the header. The header's
     * button forwards clicks only when a listener was given.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        View view;

        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transaction_header, parent, false);
            final HeaderHolder headerHolder = new HeaderHolder(view);
            headerHolder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBuyClick();
                    }
                }
            });

            // Runs each time a header holder is created. Translators get the convert-to-cash label
            // and other users get buy-credits. The fromCache flag is ignored, and on error the
            // button keeps the label from the layout.
            LoggedUserStore.fetchLoggedUser(new UserCallback() {
                @Override
                public void onSuccess(final MtUser user, boolean fromCache) {
                    if (user.isTranslator) {
                        headerHolder.buyButton.setText(R.string.convert_to_cash);
                    } else {
                        headerHolder.buyButton.setText(R.string.buy_credits);
                    }
                }

                @Override
                public void onError(MtException ex) {
                }
            });
            holder = headerHolder;
        }

        return holder;
    }

    /**
     * A null balance keeps the previous text, but item 0 is still rebound.
     */
    public void setBalance(String balance) {
        if (balance != null) {
            this.balanceText = balance;
        }

        notifyItemChanged(0);
    }

    public void bindViewHolder(final BaseHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder rowHolder = (ViewHolder)holder;

            // The header takes position 0, so position 1 reads histories[0].
            History entry = this.histories.get(position - 1);

            Calendar entryDay = Calendar.getInstance();
            entryDay.setTime(entry.dateCreated);
            Calendar otherDay = Calendar.getInstance();

            // The date is shown only on the latest entry of its day.
            Date latestPreviousDate = null;
            // Scans the whole list on every bind, which makes the cost per row linear in list
            // size. It finds the newest other entry on the same calendar day, compared by year and
            // day-of-year in the default time zone.
            for (History h : this.histories) {
                otherDay.setTime(h.dateCreated);

                boolean isPreviousTransaction = entryDay.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR) &&
                                                entryDay.get(Calendar.DAY_OF_YEAR) == otherDay.get(Calendar.DAY_OF_YEAR);

                // The match is by reference, so only this exact object is skipped. A separate
                // entry with equal fields still counts as another entry that day.
                isPreviousTransaction = isPreviousTransaction && h != entry;

                if (isPreviousTransaction) {
                    if (latestPreviousDate == null) {
                        latestPreviousDate = h.dateCreated;
                    } else if (h.dateCreated.after(latestPreviousDate)) {
                        latestPreviousDate = h.dateCreated;
                    }
                }
            }

            // Example: entries at 09:00 and 15:00 on the same day. For the 15:00 entry the latest
            // other date is 09:00, which is earlier, so the date shows. For the 09:00 entry it is
            // 15:00, so the date is GONE. Because after() is strict, two entries with equal
            // timestamps both hide the date.
            if (latestPreviousDate == null || entry.dateCreated.after(latestPreviousDate)) {
                rowHolder.dateText.setText(formatDate(entry.dateCreated));
                rowHolder.dateText.setVisibility(View.VISIBLE);
            }
            else {
                rowHolder.dateText.setVisibility(View.GONE);
            }

            // A debitOrCredit of 1 uses the debit wording. Any other value uses the credit
            // wording.
            String cost = "$" + StringUtils.formatAmount(entry.amount);
            rowHolder.amountText.setText(
                    (entry.debitOrCredit == 1) ?
                        AppProvider.formatString(R.string.credit_list_debit, cost) :
                        AppProvider.formatString(R.string.credit_list_credit, cost));

            if (entry.debitOrCredit == 1) {
                rowHolder.debitIcon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.debit));
            } else {
                rowHolder.debitIcon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.credit));
            }

            // Only a non-null, positive order id is shown. INVISIBLE rather than GONE keeps the
            // row's height the same either way.
            if (entry.orderId != null && entry.orderId > 0) {
                rowHolder.orderIdText.setText(String.valueOf(entry.orderId));
                rowHolder.transactionIdLayout.setVisibility(View.VISIBLE);
            } else {
                rowHolder.transactionIdLayout.setVisibility(View.INVISIBLE);
            }

            // This is the entry's own recorded balance, not the header balance.
            rowHolder.balanceText.setText("$" + StringUtils.formatAmount(entry.balance));
            rowHolder.descriptionText.setText(entry.description);
        } else {
            ((HeaderHolder)holder).balanceView.setText(this.balanceText);
            ((HeaderHolder)holder).infoLayout.setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebinds the header only when the value actually changes.
     */
    public void setHeaderVisible(boolean visible) {
        if (this.headerVisible != visible) {
            this.headerVisible = visible;
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still yields one row.
        return this.histories.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header (type 0). Every other position is a history row (type 1).
        return position < 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns BaseHolder subclasses.
        bindViewHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnListFragmentInteractionListener {
        void onBuyClick();
    }

    /**
     * Common base type, so that a single bind method can tell header and row holders apart with
     * instanceof.
     */
    static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View view) {
            super(view);
        }
    }

    static class HeaderHolder extends BaseHolder {
        TextView balanceView;
        TextView buyButton;
        View infoLayout;
        Toolbar toolbar;

        public HeaderHolder(View view) {
            super(view);
            balanceView = (TextView) view.findViewById(R.id.tv_balance);
            buyButton = (TextView) view.findViewById(R.id.btn_buy);
            infoLayout = view.findViewById(R.id.ll_info);
            toolbar = (Toolbar) view.findViewById(R.id.actionbar);
        }
    }

    static class ViewHolder extends BaseHolder {
        TextView amountText;
        TextView balanceText;
        TextView dateText;
        TextView descriptionText;
        TextView orderIdText;

        LinearLayout rootLayout;
        LinearLayout transactionIdLayout;
        ImageView debitIcon;

        ViewHolder(View view) {
            super(view);
            this.rootLayout = (LinearLayout) view.findViewById(R.id.ll_view);
            this.transactionIdLayout = (LinearLayout) view.findViewById(R.id.ll_transacion_id);
            this.amountText = (TextView) view.findViewById(R.id.tv_amount);
            this.balanceText = (TextView) view.findViewById(R.id.tv_balance);
            this.dateText = (TextView) view.findViewById(R.id.tv_date);
            this.orderIdText = (TextView) view.findViewById(R.id.tv_order_id);
            this.descriptionText = (TextView) view.findViewById(R.id.tv_description);
            this.debitIcon = (ImageView) view.findViewById(R.id.iv_debit);
        }
    }
}
