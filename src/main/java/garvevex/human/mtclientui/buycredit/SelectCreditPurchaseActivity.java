/*
 * Screen for buying credits, either from a loaded list of special offers or at a price the user
 * types. selectedIndex holds the choice. In custom mode (-1), a watcher keeps the credit field in
 * step with the typed price. When an offer is chosen, that offer is flagged and its price and
 * credit are copied into both fields. Offers load asynchronously into the list the grid adapter
 * shares, and custom mode is then selected. submitPurchase turns the current choice into a
 * CustomPayable or a SpecialOfferPayable and opens the pending payment screen. The credit balance
 * is fetched separately.
 */
package garvevex.human.mtclientui.buycredit;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.ErrorDisplay;
import garvevex.common.ErrorHandler;
import garvevex.common.StringUtils;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.human.api.payable.AbsSpecialOfferPayable;
import garvevex.human.api.response.specialreponseobjects.CreditResponse;
import garvevex.human.api.response.specialreponseobjects.SpecialOffer;
import garvevex.human.listeners.GetCreditCallback;
import garvevex.human.listeners.SpecialOffersCallback;
import garvevex.human.store.SpecialOfferStore;
import garvevex.human.store.StoreManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class SelectCreditPurchaseActivity extends BaseActivity {
    ScrollView scrollView;
    EditText customPriceInput, creditsInput;
    ImageView buyButton;
    TextView creditBalanceView;
    private RecyclerView offersRecyclerView;

    ArrayList<SpecialOffer> offers;
    private SpecialOffer selectedOffer;
    SpecialOfferRecyclerViewAdapter adapter;
    private int defaultOfferIndex = 0;

    /**
     * The watcher is attached only while custom mode is active. It reparses the whole field rather
     * than using the change arguments, and text that cannot be parsed, including empty text,
     * counts as 0.
     */
    TextWatcher customPriceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Double customPriceValue;
            try {
                customPriceValue = new Double(customPriceInput.getText().toString());
            } catch (Exception ex) {
                customPriceValue = 0d;
            }

            double creditAmount = findCreditForAmount(customPriceValue);
            // Writing the credits field does not re-enter this watcher, because the watcher
            // listens only to the price field.
            creditsInput.setText(String.valueOf(creditAmount));

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // Credit of the offer with exactly this price, otherwise the price itself.
    private double findCreditForAmount(double customPrice) {
        // The match uses exact double equality: typing 50 matches an offer priced 50.0, but 49.99
        // falls through. With no offers loaded, the price itself is returned as the credit.
        if (offers != null) {
            for (SpecialOffer offer : offers) {
                if (customPrice == offer.amount) {
                    return offer.credit;
                }
            }
        }

        return customPrice;
    }

    /**
     * Starts at -1, the custom value, so the focus listener does not call selectOffer the first
     * time the price field is focused.
     */
    int selectedIndex = -1;

    /**
     * selectedIndex is assigned only here, and the watcher is attached or removed here, so the two
     * stay in step.
     */
    final void selectOffer(int offerIndex) {
        this.selectedIndex = offerIndex;

        if (offerIndex == OFFER_CUSTOM) {
            customPriceInput.addTextChangedListener(customPriceWatcher);

            Double customPriceValue;
            try {
                customPriceValue = new Double(customPriceInput.getText().toString());
            } catch (Exception ex) {
                customPriceValue = 0d;
            }
            creditsInput.setText(String.valueOf(findCreditForAmount(customPriceValue)));

            // Clearing every offer's flag and notifying the adapter removes the highlight from the
            // grid while custom mode is active.
            for (SpecialOffer offer : offers) {
                offer.selected = false;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {
            // Focus moves to the grid and the watcher is removed before the fields are
            // overwritten. This keeps the offer's own credit, written below, from being recomputed
            // from its price. offerIndex must be a valid position in offers.
            offersRecyclerView.requestFocus();
            customPriceInput.clearFocus();
            customPriceInput.removeTextChangedListener(customPriceWatcher);

            selectedOffer = offers.get(offerIndex);
            for (SpecialOffer offer : offers) {
                offer.selected = false;
            }

            selectedOffer.selected = true;

            customPriceInput.setText(String.valueOf(selectedOffer.amount));
            creditsInput.setText(String.valueOf(selectedOffer.credit));
        }
    }

    private static final int OFFER_CUSTOM = -1;
    /**
     * This is the price field's starting text. After the offers load, selecting custom mode turns
     * it into the credit of an offer priced 50, or into 50.0 if none matches.
     */
    private String defaultPrice = "50";

    private void setupViews() {
        setTitle(AppProvider.getString2(R.string.buy_credits));
        customPriceInput.setText(defaultPrice);
        offers = new ArrayList<>();

        // The adapter shares the offers list, so adding to that list and notifying the adapter is
        // what fills the grid. Tapping an offer selects it and submits at once. The buy action
        // selects it and then goes through the buy button's debounced listener.
        adapter = new SpecialOfferRecyclerViewAdapter(activity, offers, new SpecialOfferRecyclerViewAdapter.OnListFragmentInteractionListener() {
            @Override
            public void onOfferSelected(SpecialOffer item) {
                int selIndex = offers.indexOf(item);
                selectOffer(selIndex);
                submitPurchase();
            }

            @Override
            public void onBuyClicked(SpecialOffer item) {
                int selIndex = offers.indexOf(item);
                selectOffer(selIndex);
                buyButton.performClick();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(activity, getResources().getInteger(R.integer.special_offer_grid));
        layoutManager.setAutoMeasureEnabled(true);

        offersRecyclerView.setLayoutManager(layoutManager);
        offersRecyclerView.setHasFixedSize(true);
        offersRecyclerView.setAdapter(adapter);
        loadSpecialOffers();

        // Focusing the price field switches to custom mode only when an offer was selected, so
        // focusing it again does not re-add the watcher.
        customPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && selectedIndex != OFFER_CUSTOM) {
                    selectOffer(OFFER_CUSTOM);
                }
            }
        });

        buyButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                submitPurchase();
            }
        });

    }

    final void loadSpecialOffers() {
        activity.showProgress();
        SpecialOfferStore.loadSpecialOffers(new SpecialOffersCallback() {
            @Override
            public void onSuccess(List<SpecialOffer> result) {
                hideProgress();
                offers.addAll(result);

                // Custom mode becomes the starting choice after a load, which also fills the
                // credit field from the current price text.
                selectOffer(OFFER_CUSTOM);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(MtException error) {
                // The error display offers a refresh action that simply reruns this load.
                activity.showError(error, new ErrorDisplay.OnCanRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadSpecialOffers();
                    }
                });
                ErrorHandler.handleError(error, null);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Static reference to the live screen, cleared again in onDestroy.
        activeInstance = this;
        setLayoutWithToolbar(R.layout.activity_select_credit);
        // Views are bound here explicitly because setupViews uses them right away.
        initComponents();
        setupViews();

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    // Posting with no delay runs the scroll on a later pass of the main thread's
                    // message queue, after the current event is handled. It then scrolls to
                    // textView4's vertical position in the window.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            int[] location = new int[2];
                            TextView textView4 = (TextView) findViewById(R.id.textView4);
                            textView4.getLocationInWindow(location);
                            scrollView.smoothScrollTo(0, location[1]);
                        }
                    }, 0);

                }
            }
        });

        // The balance is fetched independently of the offers. On success, the text is the credit
        // value followed by the localized credit label.
        StoreManager.creditStore.getCredit(this, SafeCallback.wrap(this, new GetCreditCallback() {
            @Override
            public void onError(MtException error) {
                creditBalanceView.setText("Error..." + getString(R.string.mars_credit));
            }

            @Override
            public void onSuccess(CreditResponse result) {
                creditBalanceView.setText(result.credit + getString(R.string.mars_credit));
            }

        }));

    }

    @Override
    protected void initComponents() {
        scrollView = (ScrollView) findViewById(R.id.scrollView4);
        customPriceInput = (EditText) findViewById(R.id.et_custom);
        creditsInput = (EditText) findViewById(R.id.et_credits);
        creditBalanceView = (TextView) findViewById(R.id.tv_credit_balance);

        buyButton = (ImageView) findViewById(R.id.btn_buy);
        offersRecyclerView = (RecyclerView) findViewById(R.id.adapterll_files);
    }

    public void submitPurchase() {
        String customPriceText, creditText;
        // Custom purchases need a non-empty numeric price. The credit is parsed from the credits
        // field, which the watcher or selectOffer filled in.
        if (this.selectedIndex == OFFER_CUSTOM) {
            //Custom.
            customPriceText = customPriceInput.getText().toString();
            creditText = creditsInput.getText().toString();

            if (customPriceInput.getText().toString().length() > 0) {
                if (StringUtils.isNumeric(customPriceText)) {
                    CustomPayable payable = new CustomPayable();
                    payable.setPrice(Double.parseDouble(customPriceText));
                    payable.setCredit(Double.parseDouble(creditText));
                    PendingPaymentActivity.start(this, payable);
                } else {
                    ErrorHandler.showMessage(getString(R.string.select_credit_fragment_custom_price_needs_number));
                }
            } else {
                ErrorHandler.showMessage(getString(R.string.select_credit_fragment_custom_invalid));
            }
        }
        else
        {
            // Offer purchases use selectedOffer, which is set by the last call to selectOffer with
            // an offer index.
            AbsSpecialOfferPayable payable = new SpecialOfferPayable();
            payable.setSpecialOffer(selectedOffer);
            PendingPaymentActivity.start(this, payable);
        }
    }

    public static SelectCreditPurchaseActivity activeInstance;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeInstance = null;
    }
}
