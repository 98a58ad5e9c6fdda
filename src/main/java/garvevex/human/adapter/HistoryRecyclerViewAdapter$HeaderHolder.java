package garvevex.human.adapter;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * Holds the views of the transaction_header layout, looked up once when the holder is created.
 */
class HistoryRecyclerViewAdapter$HeaderHolder extends HistoryRecyclerViewAdapter$BaseHolder {
    TextView balanceView;
    TextView buyButton;
    View infoLayout;
    Toolbar toolbar;

    public HistoryRecyclerViewAdapter$HeaderHolder(View view) {
        super(view);
        balanceView = (TextView) view.findViewById(R.id.tv_balance);
        buyButton = (TextView) view.findViewById(R.id.btn_buy);
        infoLayout = view.findViewById(R.id.ll_info);
        toolbar = (Toolbar) view.findViewById(R.id.actionbar);
    }
}
