/*
 * Shows one page of user tasks. Its adapter, backing store, title, texts and error image come from
 * the parent fragment, looked up by the integer code passed to newInstance. The task list is the
 * adapter's own item list, so after each store load the fragment checks that list to choose
 * between content and an empty or error panel. Loads start on first view, on pull-to-refresh, on
 * scrolling to the end of at least a full page, and on bus events. Swipe refresh is allowed only
 * while the host's app bar is fully expanded, which is tracked between onResume and onPause.
 */
package garvevex.human.mtclientui.task;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.marstranslation.free.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseFragment;
import garvevex.common.BusProvider;
import garvevex.common.ErrorDisplay;
import garvevex.common.LogUtil;
import garvevex.common.LoginEvent;
import garvevex.common.ProgressActivity;
import garvevex.common.Util;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.OAuthError;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.api.response.specialreponseobjects.UserTask;
import garvevex.human.listeners.UserTasksCallback;
import garvevex.human.mtclientui.LoginActivity;

public class TaskFragmentChild extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    private RecyclerView recyclerView;
    private AppBarLayout appBar;
    TaskAdapterConfigurationProvider.AdapterConfiguration adapterConfig;
    private ProgressActivity progressView;
    SwipeRefreshLayout refreshLayout;
    LinearLayout loadMoreView;
    ArrayList tasks;
    int actionBarHeight = Util.getActionBarHeight();

    /**
     * The code is stored in the arguments so it survives fragment recreation; onCreateView reads
     * it back to look up the configuration.
     */
    public static TaskFragmentChild newInstance(int adapterCode) {
        TaskFragmentChild fragment = new TaskFragmentChild();
        Bundle bundle = new Bundle();
        bundle.putInt("adapter_code", adapterCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_task);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        progressView = (ProgressActivity) view.findViewById(R.id.progress_activity1);
        loadMoreView = (LinearLayout) view.findViewById(R.id.ll_loading_more);

        // The app bar belongs to the host activity, not to this fragment's layout, so it is looked
        // up there; the offset listener is attached to it in onResume.
        appBar = (AppBarLayout) getBaseActivity().findViewById(R.id.appbar_layout);
    }

    private void showError(String msg) {
        recyclerView.setVisibility(View.VISIBLE);
        getBaseActivity().hideProgress();
        // The panel text is the configured description, a newline, then msg; its button runs the
        // configured click with this fragment as argument.
        Util.showErrorDisplay(progressView, null, new ErrorDisplay(adapterConfig.title, AppProvider.getContext().getString(adapterConfig.descResId) + "\n" + msg, AppProvider.getContext().getString(adapterConfig.buttonTextResId), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                adapterConfig.buttonClick.onClick(TaskFragmentChild.this);
            }
        }, AppProvider.getContext().getResources().getDrawable(adapterConfig.drawableResId)));
    }

    final void hideLoadingMoreDelayed(boolean downSwipe) {
        // Waits 800 ms, then slides the footer down by its own height over 300 ms; the view stays
        // VISIBLE and is only moved out of sight, which showLoadingMore reverses by sliding it
        // back to zero.
        loadMoreView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreView.animate().translationY(loadMoreView.getHeight()).setDuration(300).setInterpolator(new AnticipateOvershootInterpolator()).start();
            }
        }, 800);
    }

    private void bindListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                // Pages only when no load is running and the store has more. Example: 20 items,
                // page size 20, 6 rows visible and the first at 14, so 6 + 14 = 20 reaches the
                // total and the next page loads. The position check skips the -1 returned when
                // nothing is laid out.
                if (!adapterConfig.store.loading && !adapterConfig.store.endReached) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && pastVisiblesItems >= 0) {
                        if (totalItemCount >= adapterConfig.store.pageSize) {
                            loadTasks(false);
                        }
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTasks(true);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.x_primary, R.color.x_primary_dark, R.color.x_primary_light);

    }


    private void refreshContent() {
        adapterConfig.adapter.notifyDataSetChanged();
        // Cached items show at once; only a missing or empty list triggers a forced load.
        if (tasks != null && tasks.size() != 0) {
            showList();
        } else {
            loadTasks(true);
        }
    }

    final void showLoginPrompt() {
        recyclerView.setVisibility(View.VISIBLE);
        getBaseActivity().hideProgress();
        Util.showErrorDisplay(progressView, null, new ErrorDisplay(adapterConfig.title, AppProvider.getContext().getString(R.string.progress_activity_oauth_desc), AppProvider.getContext().getString(R.string.progress_activity_oauth_button), new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // All three login callbacks are empty, so nothing here reacts to the login result.
                LoginActivity.start((Activity) getContext(), SafeCallback.wrap(TaskFragmentChild.this, new LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                    }

                    @Override
                    public void onSuccess(Void result) {
                    }

                    @Override
                    public void onError(MtException e) {
                    }
                }));
            }
        }, AppProvider.getContext().getResources().getDrawable(adapterConfig.drawableResId)));
    }

    private void showLoadingMore() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.animate().translationY(0).setDuration(300).setInterpolator(new AnticipateOvershootInterpolator()).start();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Only enable swipe if we're scrolled all the way up
        refreshLayout.setEnabled(verticalOffset == 0);
    }

    public void loadTasks(boolean force) {

        // && binds tighter than ||, so this branch runs when there are items or a swipe refresh is
        // active. With items and no swipe, the footer slides in for paging. With an empty list and
        // no swipe, the progress panel is reset, the footer hidden and the spinner stopped before
        // the load.
        if (tasks != null && tasks.size() != 0 || refreshLayout.isRefreshing()) {
            if (!refreshLayout.isRefreshing())
                showLoadingMore();
        } else {
            hideProgress();
            hideLoadingMoreDelayed(false);
            refreshLayout.setRefreshing(false);
        }
        adapterConfig.store.load(SafeCallback.wrap(this, new UserTasksCallback() {
            @Override
            public void onSuccess(Object model) {
                // onTasksLoaded receives model but decides from tasks, the adapter's item list, so
                // results appear only through that shared list.
                onTasksLoaded((ArrayList<UserTask>) model);
            }

            public void onTasksLoaded(ArrayList<UserTask> model) {
                hideLoadingMoreDelayed(true);
                refreshLayout.setRefreshing(false);
                adapterConfig.adapter.notifyDataSetChanged();
                if (tasks == null || tasks.size() == 0) {
                    showError(AppProvider.getContext().getString(R.string.empty_task));
                } else {
                    showList();
                }
            }

            @Override
            public void onError(MtException e) {
                hideLoadingMoreDelayed(false);
                refreshLayout.setRefreshing(false);
                // An OAuthError thrown directly or wrapped one level as the cause switches to the
                // login prompt; any other failure shows its error type as text.
                if (e instanceof OAuthError || (e.getCause() != null && e.getCause() instanceof OAuthError)) {
                    showLoginPrompt();
                } else {
                    showError(MtException.toErrorType(e).toString());
                }
            }
        }), force);
    }

    public void hideProgress() {
        Util.resetProgress(progressView);

    }

    public void showList() {
        getBaseActivity().hideProgress();
        recyclerView.setVisibility(View.VISIBLE);
        Util.showContent(progressView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pager_usertask, container, false);

        // The arguments must hold the code, so the fragment is expected to come from newInstance,
        // and the parent must implement TaskAdapterConfigurationProvider or the cast throws
        // ClassCastException.
        int code = getArguments().getInt("adapter_code");

        Object configObject = ((TaskAdapterConfigurationProvider) getParentFragment()).getConfiguration(code);
        // With no configuration, no views or listeners are bound and the bus is not joined.
        if (configObject != null) {
            adapterConfig = (TaskAdapterConfigurationProvider.AdapterConfiguration) configObject;
            this.tasks = adapterConfig.adapter.items;
            bindViews(view);
            bindListeners();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapterConfig.adapter);
            BusProvider.getInstance().register(this);
            refreshContent();
        }
        return view;
    }

    /**
     * Pairs with the register call in onCreateView, so a view recreated without onDestroy in
     * between (its parent detached and attached again) registers once, and no event reaches the
     * old views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        // Errors while refreshing are logged rather than thrown, so they do not propagate out of
        // the bus dispatch.
        try {
            refreshContent();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    @Subscribe
    public void onTaskNeedRefresh(TaskFragmentAll.TaskNeedRefreshEvent event) {
        // Forces a reload even when items are cached.
        loadTasks(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing here and adding in onResume keeps one registration while the fragment is
        // resumed; the catch also absorbs the null appBar left when onCreateView found no
        // configuration.
        try {
            appBar.removeOnOffsetChangedListener(this);
        } catch (Exception ex) {
            // listener removal is best effort
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            appBar.addOnOffsetChangedListener(this);
        } catch (Exception ex) {
            // listener registration is best effort

        }
    }

}
