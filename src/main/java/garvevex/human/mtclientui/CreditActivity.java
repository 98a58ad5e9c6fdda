/*
 * Shows the account balance above a paged transaction history in a RecyclerView, with
 * pull-to-refresh and loading of further pages on scroll. loadPage asks CreditHistoryStore for 20
 * entries of currentPage; the scroll listener, the swipe refresh, error retries and login events
 * all lead into it and share currentPage, loading and totalPages. The balance comes from
 * StoreManager.creditStore at setup, on every resume and after a login event, which arrives over
 * the Otto bus registered in initData and unregistered in onDestroy.
 */
package garvevex.human.mtclientui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.marstranslation.free.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.ErrorDisplay;
import garvevex.common.LogUtil;
import garvevex.common.LoginEvent;
import garvevex.common.ProgressActivity;
import garvevex.common.StringUtils;
import garvevex.common.Util;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.MtServerError;
import garvevex.common.api.error.OAuthError;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.adapter.HistoryRecyclerViewAdapter;
import garvevex.human.api.response.specialreponseobjects.CreditResponse;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.api.response.specialreponseobjects.History;
import garvevex.human.listeners.GetCreditCallback;
import garvevex.human.listeners.TransactionCallback;
import garvevex.human.mtclientui.buycredit.SelectCreditPurchaseActivity;
import garvevex.human.store.CreditHistoryStore;
import garvevex.human.store.StoreManager;
import garvevex.mainui.WebViewActivity;

public class CreditActivity extends BaseActivity {

    private RecyclerView recyclerView;
    ProgressActivity progressLayout;
    HistoryRecyclerViewAdapter adapter;
    View loadingView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Backing list given to the adapter; onTransaction clears it for a first page and appends
     * later pages, then notifies the adapter.
     */
    List<History> histories = new ArrayList<>();
    private AppBarLayout appBarLayout;

    /**
     * Page to request, counting from 1; the scroll listener raises it, onError lowers it again
     * after a failed later page, and each response overwrites it with the server's page.
     */
    int currentPage = 1;
    /**
     * True while a request is in flight; loadPage returns early and swipe refresh stops its
     * spinner while it is set.
     */
    boolean loading = false;
    /**
     * Starts unbounded so the page-limit check in loadPage passes until the first response
     * supplies the real page count.
     */
    int totalPages = Integer.MAX_VALUE;

    /**
     * Any exception, including one from a null adapter before setupRecycler has run, is swallowed,
     * and the balance is then not updated.
     */
    private void showCredit(String credit) {
        try {
            progressLayout.showContent();
            adapter.setBalance(credit);
        } catch (Exception ignored) {

        }
    }

    private void showLoadError(MtException exception) {
        try {
            // The error screen is shown only when the adapter holds at most one item, the case
            // refreshEmptyState treats as empty; once more items are listed, the error is not
            // displayed here.
            if (adapter.getItemCount() <= 1) {
                LogUtil.logError("load_error", "currentPage=" +
                        currentPage);
                // Retrying reloads history from page 1 and then the balance.
                ErrorDisplay.OnCanRefreshListener onCanRefreshListener = new ErrorDisplay.OnCanRefreshListener() {
                    @Override
                    public void onRefresh() {
                        CreditActivity.this.resetAndLoad();
                        CreditActivity.this.loadCredit();
                    }
                };

                // For an OAuthError, whether direct or as the cause, the retry action is replaced
                // by one that does nothing.
                if (exception instanceof OAuthError || (exception.getCause() != null && exception.getCause() instanceof OAuthError)) {
                    onCanRefreshListener = new ErrorDisplay.OnCanRefreshListener() {
                        @Override
                        public void onRefresh() {

                        }
                    };
                }

                ErrorDisplay errorDisplay = ErrorDisplay.fromException(exception, onCanRefreshListener, this.activity);
                Util.showErrorDisplay(progressLayout, new ArrayList<>(), errorDisplay);
            }
        } catch (Exception ignored) {
        }
    }

    private void setupSwipeRefresh() {
        // A pull while a load is running stops the spinner at once instead of queueing; otherwise
        // history restarts at page 1, which makes loadPage call the history invalidator first.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!loading) {
                    currentPage = 1;
                    loadPage();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        refreshLayout.setColorSchemeResources(R.color.x_primary, R.color.x_primary_dark, R.color.x_primary_light
        );
    }

    final void loadCredit() {
        // On failure the balance text is set to an empty string and showLoadError decides whether
        // to show the error screen; on success it is "$ " followed by StringUtils.formatAmount's
        // text.
        StoreManager.creditStore.getCredit(this.activity, SafeCallback.wrap(this, new GetCreditCallback() {
            @Override
            public void onError(MtException exception) {
                CreditActivity.this.showCredit("");
                CreditActivity.this.showLoadError(exception);
            }

            @Override
            public void onSuccess(CreditResponse creditResponse) {
                CreditActivity.this.showCredit("$ " + StringUtils.formatAmount(creditResponse.credit));
            }
        }));
    }

    private void setupRecycler() {

        adapter = new HistoryRecyclerViewAdapter(histories, new HistoryRecyclerViewAdapter.OnListFragmentInteractionListener() {
            @Override
            public void onBuyClick() {
                // A buy tap fetches the user first: translators get a web view on the third-party
                // login URL for the transactions path, everyone else gets
                // SelectCreditPurchaseActivity; a failed fetch does nothing.
                LoggedUserStore.fetchLoggedUser(new UserCallback() {
                    @Override
                    public void onError(MtException exception) {

                    }

                    @Override
                    public void onSuccess(MtUser user, boolean fromCache) {
                        if (user.isTranslator) {
                            WebViewActivity.openUrl(CreditActivity.this.activity, GenericMtApiClient.thirdPartyLoginUrl(GenericMtApiClient.transactionsPath));
                        } else {
                            CreditActivity.this.startActivity(new Intent(CreditActivity.this.activity,
                                    SelectCreditPurchaseActivity.class));
                        }
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();

                // Loads the next page once the last visible row reaches the end: with the first
                // visible row at 15, 6 rows visible and 21 items, 6 + 15 >= 21. firstItem >= 0
                // excludes the -1 returned when nothing is visible, and loading blocks repeats
                // while a page is in flight.
                if ((visibleItemCount + firstItem >= totalItemCount) && firstItem >= 0 && !loading) {

                    currentPage++;
                    loadPage();
                }
            }
        });
    }

    final void refreshEmptyState() {
        try {
            // Passes true to setHeaderVisible exactly when the adapter holds one item; if the
            // adapter is null, the exception is ignored.
            adapter.setHeaderVisible(adapter.getItemCount() == 1);
        } catch (Exception ignored) {
        }
    }

    final void resetAndLoad() {
        refreshEmptyState();
        currentPage = 1;
        loadPage();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // resetAndLoad and loadCredit run before setupRecycler, so the adapter is still null at
        // that point: refreshEmptyState's catch and onTransaction's null check cover this, and
        // histories is already the list the adapter will receive.
        initLayout(R.layout.activity_history, true);
        progressLayout.showContent();
        resetAndLoad();
        Util.resetProgress(progressLayout);
        loadCredit();
        setupRecycler();
        setupSwipeRefresh();
        setTitle(R.string.credit_history_fragment_title);
        BusProvider.getInstance().register(this);
    }

    public void loadPage() {
        // Only one request runs at a time; a call made while loading is dropped rather than
        // queued.
        if (loading) {
            return;
        }
        // A first page calls CreditHistoryStore.invalidator.invalidate(true) before requesting;
        // later pages show the footer loading view instead.
        if (currentPage == 1) {
            CreditHistoryStore.invalidator.invalidate(true);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Past the last known page nothing is requested and both indicators are hidden, including
        // the footer just shown above.
        if (currentPage > totalPages) {
            refreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            return;
        }
        // Set before the request; both callbacks clear it again.
        loading = true;
        CreditHistoryStore.loadHistory(currentPage, 20, this.activity, SafeCallback.wrap(this, new TransactionCallback() {
            @Override
            public void onError(MtException exception) {
                CreditActivity.this.loading = false;
                // The failed page is asked for again on the next scroll to the end.
                if (CreditActivity.this.currentPage > 1) {
                    CreditActivity.this.currentPage--;
                }
                CreditActivity.this.loadingView.setVisibility(View.GONE);
                CreditActivity.this.refreshLayout.setRefreshing(false);
                CreditActivity.this.progressLayout.showContent();
                // A 404 is treated as an empty history and refreshes the empty state instead of
                // showing an error.
                if (exception instanceof MtServerError && ((MtServerError) exception).status == 404) {
                    CreditActivity.this.refreshEmptyState();
                } else {
                    CreditActivity.this.showLoadError(exception);
                }
            }

            @Override
            public void onTransaction(GetTransactionResponse transactionResponse) {
                CreditActivity.this.loadingView.setVisibility(View.GONE);
                try {
                    CreditActivity.this.progressLayout.showContent();
                    CreditActivity.this.refreshLayout.setRefreshing(false);
                    // A response for page 1 replaces the list, so a refresh does not duplicate
                    // rows; other pages are appended.
                    if (transactionResponse.pages.currentPage == 1) {
                        CreditActivity.this.histories.clear();
                    }
                    CreditActivity.this.histories.addAll(transactionResponse.history);
                    CreditActivity.this.currentPage = transactionResponse.pages.currentPage;
                    if (CreditActivity.this.currentPage == 1) {
                        CreditActivity.this.refreshEmptyState();
                    }
                    if (CreditActivity.this.adapter != null) {
                        CreditActivity.this.adapter.notifyDataSetChanged();
                    }
                    // totalPages comes from the response and bounds further scroll loads in
                    // loadPage.
                    CreditActivity.this.totalPages = transactionResponse.pages.totalPage;
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                // Cleared outside the try, so an exception while applying the response still
                // leaves further loads possible.
                CreditActivity.this.loading = false;
            }
        }));
    }

    @Override
    protected void initComponents() {
        this.recyclerView = findViewById(R.id.lv_histories);
        this.progressLayout = findViewById(R.id.progress_activity);
        this.toolbar = findViewById(R.id.actionbar);
        this.refreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.loadingView = findViewById(R.id.tv_loading);
        this.appBarLayout = findViewById(R.id.appbar_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Otto delivers login events while the activity is registered; history and balance are then
     * reloaded.
     */
    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        try {
            CreditHistoryStore.invalidator.invalidate(true);
            this.resetAndLoad();
            this.loadCredit();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The balance is requested again on every resume.
        super.onResume();
        this.loadCredit();
    }
}
