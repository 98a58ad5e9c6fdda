package garvevex.human.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * Holds the views of one item_history row. The order id views sit under transactionIdLayout, which
 * is shown or hidden per entry.
 */
class HistoryRecyclerViewAdapter$ViewHolder extends HistoryRecyclerViewAdapter$BaseHolder {
    TextView amountText;
    TextView balanceText;
    TextView dateText;
    TextView descriptionText;
    TextView orderIdText;

    LinearLayout rootLayout;
    LinearLayout transactionIdLayout;
    ImageView debitIcon;

    HistoryRecyclerViewAdapter$ViewHolder(View view) {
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
