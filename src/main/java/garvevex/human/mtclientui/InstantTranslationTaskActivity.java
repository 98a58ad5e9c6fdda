/*
 * Shows one translation task and the actions its status allows, for both customers and
 * translators. initData reads the task id from the intent, wires the click listeners, registers a
 * download receiver and starts loadTask, whose callback is wrapped by SafeCallback so results
 * arriving after the activity has gone are dropped. showTask stores the detail in the shared task
 * field, picks each view's visibility from the user's role and statusId, rebuilds the file list
 * and restarts the elapsed-time ticker. The static nested listeners hold the activity and send the
 * claim, complete and cancel requests; their callbacks dismiss the progress dialog, then refresh
 * the task or finish. task stays null until the first showTask, and every handler except the claim
 * reads it.
 */
package garvevex.human.mtclientui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.BusProvider;
import garvevex.common.ErrorDisplay;
import garvevex.common.ErrorHandler;
import garvevex.common.Util;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.widget.CountdownLayout;
import garvevex.human.adapter.DownloadbleFileAdapter;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.response.specialreponseobjects.CancelResponse;
import garvevex.human.api.response.specialreponseobjects.ClaimResponse;
import garvevex.human.api.response.specialreponseobjects.CompleteTaskResponse;
import garvevex.human.api.response.specialreponseobjects.MtFile;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.PostRatingCallback;
import garvevex.human.listeners.TaskDetailCallback;
import garvevex.human.mtclientui.task.TaskFragmentAll;
import garvevex.human.store.TaskDetailStore;
import garvevex.human.store.TaskRatingStore;
import garvevex.human.util.DateUtils;
import garvevex.human.util.DateUtils.Duration;
import garvevex.human.util.DownloadUtil;
import garvevex.human.util.LanguageView;
import garvevex.human.widget.FeedbackCard;
import garvevex.mainui.WebViewActivity;

/**
 * The task screen for customers and translators: languages, status, files, the time since the
 * claim, and the actions the role and status allow (claim, complete, cancel, rate, discuss).
 */
public class InstantTranslationTaskActivity extends BaseActivity {

    /**
     * Set only in showTask and read by the click handlers and the ticker; holds the most recently
     * shown detail, cached or fresh.
     */
    TaskDetail task;
    /**
     * The task id from the intent, known before the detail has loaded.
     */
    int claimTaskId;
    /**
     * CompleteClickListener sends this text as the translation, with no trimming.
     */
    EditText translationInput;
    /**
     * Shown only to a translator while statusId is 1, and hidden again as soon as completion
     * succeeds, before the refresh arrives.
     */
    View completeSection;
    /**
     * Starts true so the ticker does nothing before a detail is shown; showTask sets it from the
     * status and onDestroy sets it back to true.
     */
    boolean timerStopped = true;
    /**
     * Created with the activity, so it posts the ticker to the main thread's looper.
     */
    Handler handler = new Handler();
    /**
     * This one instance is both posted and removed, which lets removeCallbacks cancel its pending
     * tick.
     */
    Runnable timerRunnable = new ElapsedTimeTicker(this);

    private LanguageView languageView;
    private TextView statusText;
    private TextView infoText;
    private CountdownLayout countdownLayout;
    private RecyclerView filesView;
    private FeedbackCard feedbackCard;
    private View claimButton;
    private View discussionButton;
    private View webButton;
    private View cancelButton;
    /**
     * Replaced on every showTask; it is null until the first detail arrives, which is why the
     * download receiver checks it.
     */
    private DownloadbleFileAdapter fileAdapter;

    public static void start(Activity activity, int taskId) {
        activity.startActivity(createIntent(activity, taskId));
    }

    /**
     * The only extra is "task_id"; initData reads it with a default of 0.
     */
    public static Intent createIntent(Context context, int taskId) {
        return new Intent(context, InstantTranslationTaskActivity.class).putExtra("task_id", taskId);
    }

    /**
     * Marks the row of a file the DownloadManager has finished.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download can finish before any detail has been shown, when there are no rows to
            // update yet.
            if (fileAdapter != null) {
                // The id comes from the DownloadManager broadcast, or -1 if the extra is absent,
                // and DownloadUtil maps it to its own download record.
                fileAdapter.onDownloadTaskUpdated(DownloadUtil.getDownloadTask(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // filesView and the buttons are used right after this, so they must already be bound by
        // initComponents at this point.
        setLayoutWithToolbar(R.layout.activity_instant_translation_task);
        claimTaskId = getIntent().getIntExtra("task_id", 0);
        filesView.setLayoutManager(new LinearLayoutManager(this));
        claimButton.setOnClickListener(new ClaimClickListener(this));
        findViewById(R.id.bt_submit_translation).setOnClickListener(new CompleteClickListener(this));
        cancelButton.setOnClickListener(new CancelProjectClickListener(this));
        webButton.setOnClickListener(new WebDetailClickListener(this));
        feedbackCard.setOnFeedbackListener(new FeedbackSubmitListener(this));
        // Passes the current task, so this only makes sense after a load; the button is hidden
        // while statusId is 5.
        discussionButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                TaskDiscussionActivity.start(activity, task);
            }
        });
        // Paired with the unregisterReceiver in onDestroy; the two must stay balanced.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The spinner stays until showTask hides it or an error replaces it.
        showProgress();
        loadTask(false);
    }

    @Override
    protected void initComponents() {
        languageView = (LanguageView) findViewById(R.id.language_view);
        statusText = (TextView) findViewById(R.id.tv_task_status);
        infoText = (TextView) findViewById(R.id.tv_task_info);
        countdownLayout = (CountdownLayout) findViewById(R.id.countdown_timer);
        filesView = (RecyclerView) findViewById(R.id.rv_files);
        completeSection = findViewById(R.id.ll_complete_section);
        translationInput = (EditText) findViewById(R.id.et_translation);
        feedbackCard = (FeedbackCard) findViewById(R.id.feedback_card);
        claimButton = findViewById(R.id.bt_claim_now);
        discussionButton = findViewById(R.id.bt_discussion);
        webButton = findViewById(R.id.bt_web_detail);
        cancelButton = findViewById(R.id.bt_cancel_project);
    }

    /**
     * A cached detail is shown at once and then fetched again.
     */
    private void loadTask(boolean force) {
        // force is passed straight to the store. A cached result arrives through onTaskDetail with
        // fromCache true and triggers a forced reload, whose result may come back through
        // onSuccess; showTask therefore often runs twice in a row.
        TaskDetailStore.loadDetail(claimTaskId, force, SafeCallback.wrap(this, new TaskDetailCallback() {
            @Override
            public void onTaskDetail(TaskDetail detail, boolean fromCache) {
                showTask(detail);
                if (fromCache) {
                    refreshTask();
                }
            }

            @Override
            public void onSuccess(TaskDetail detail) {
                showTask(detail);
            }

            @Override
            public void onError(MtException e) {
                // The retry shows the spinner again and forces a fresh fetch instead of reusing
                // the cache.
                showError(e, new ErrorDisplay.OnCanRefreshListener() {
                    @Override
                    public void onRefresh() {
                        showProgress();
                        refreshTask();
                    }
                });
            }
        }));
    }

    /**
     * Used after a claim, a completion, a rating and an error retry, each of which needs the
     * server's new state rather than the cached one.
     */
    void refreshTask() {
        loadTask(true);
    }

    /**
     * Example: a translator with statusId 1 sees complete, web, cancel and discussion; a customer
     * with statusId 5 sees only cancel; a customer with statusId 4 and no ratings sees the
     * feedback card and discussion.
     */
    private void showTask(TaskDetail detail) {
        task = detail;
        hideProgress();
        // Requires a logged-in user; role and status together decide every button below.
        boolean translator = LoggedUserStore.getLoggedUser().isTranslator;
        setTitle("#" + detail.displayId);
        languageView.setSourceLanguage(detail.sourceLanguage);
        languageView.setTargetLanguage(detail.targetLanguage);
        languageView.setFlags(detail.sourceFlag, detail.targetFlag);
        statusText.setText(detail.getStatusText());
        // Word count is the length truncated to int, so 120.7 shows as 120; the time line is added
        // on a new line only when taskTimeString is non-null.
        infoText.setText(AppProvider.getQuantityString2(R.plurals.word_count, (int) detail.length, (int) detail.length)
                + (detail.taskTimeString == null ? "" : "\n" + detail.taskTimeString));
        claimButton.setVisibility(translator && detail.statusId == 5 ? View.VISIBLE : View.GONE);
        completeSection.setVisibility(translator && detail.statusId == 1 ? View.VISIBLE : View.GONE);
        webButton.setVisibility(translator ? View.VISIBLE : View.GONE);
        // && binds before ||, so this is statusId 1 for anyone, or statusId 5 for a customer only.
        cancelButton.setVisibility(detail.statusId == 1 || !translator && detail.statusId == 5 ? View.VISIBLE : View.GONE);
        discussionButton.setVisibility(detail.statusId == 5 ? View.GONE : View.VISIBLE);
        feedbackCard.setVisibility(!translator && detail.statusId == 4 && detail.ratings == null ? View.VISIBLE : View.GONE);

        // Rows are ordered source files, then translation files, then proofreader files; any null
        // group is skipped.
        List<MtFile> files = new ArrayList<>();
        if (detail.files != null) {
            if (detail.files.sourceFiles != null) {
                files.addAll(detail.files.sourceFiles);
            }
            if (detail.files.translationFiles != null) {
                files.addAll(detail.files.translationFiles.values());
            }
            if (detail.files.proofReaderFiles != null) {
                files.addAll(detail.files.proofReaderFiles.values());
            }
        }
        // Downloaded files are marked before the adapter is built, so the first bind already shows
        // their state.
        DownloadUtil.markDownloadedFiles(files, detail.taskId);
        fileAdapter = new DownloadbleFileAdapter(this, files, new DownloadbleFileAdapter.OnItemClickListener() {
            @Override
            public void onDownloadClick(int position, MtFile file) {
                // Reads the task field at click time, which holds the latest shown detail.
                String path = DownloadUtil.downloadFile(file, task.taskId, true);
                // An existing file is not downloaded again.
                if (path != null) {
                    // The row is redrawn with the returned local path, which the open file and
                    // open folder actions use.
                    file.downloadStatus = 2;
                    file.localPath = path;
                    fileAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onMoreOperationOne(MtFile file) {
                // Uses the localPath that was set when the download started or when files were
                // marked as downloaded.
                Util.openFile(activity, file.localPath);
            }

            @Override
            public void onMoreOperationTwo(MtFile file) {
                Util.openFolder(activity, file.localPath);
            }
        });
        filesView.setAdapter(fileAdapter);

        // Any status other than 1 stops the ticker on its next run.
        timerStopped = detail.statusId != 1;
        // Hidden when the timer is stopped or the task has no claim date, since there is nothing
        // to count from.
        countdownLayout.setVisibility(timerStopped || detail.claimedDate == null ? View.GONE : View.VISIBLE);
        // Removing the pending tick before running once keeps a single chain of ticks, even though
        // showTask runs for both the cached and the fresh detail.
        handler.removeCallbacks(timerRunnable);
        timerRunnable.run();
    }

    /**
     * The span runs from the claim time to the device's current clock.
     */
    Duration formatElapsedTime(long claimMillis) {
        return DateUtils.durationBetween(claimMillis, System.currentTimeMillis());
    }

    void updateTimerText(Duration elapsed) {
        countdownLayout.setDuration(elapsed);
    }

    /**
     * On success the task is reloaded, and the feedback card stays visible only while the returned
     * ratings are still null.
     */
    void submitFeedback(String comment, float rating) {
        getProgressDialog().setMessage(getString(R.string.wait));
        getProgressDialog().show();
        TaskRatingStore.rateTask(task.taskId, rating, comment, SafeCallback.wrap(this, new PostRatingCallback() {
            @Override
            public void onSuccess(String result) {
                getProgressDialog().dismiss();
                ErrorHandler.showMessage(getString(R.string.errcode_success));
                refreshTask();
            }

            @Override
            public void onError(MtException e) {
                getProgressDialog().dismiss();
                ErrorHandler.showThrowable(e);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Setting the flag and removing the post both stop the ticker, so a tick already running
        // cannot schedule another.
        timerStopped = true;
        handler.removeCallbacks(timerRunnable);
        // Unregistered before super.onDestroy, matching the registration in initData.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    static class CancelProjectClickListener implements View.OnClickListener {
        final InstantTranslationTaskActivity taskActivity;

        CancelProjectClickListener(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void onClick(View view) {
            // Nothing is sent until OK is pressed; Cancel only closes the dialog.
            new AlertDialog.Builder(this.taskActivity.activity).setMessage(R.string.cancel_project).setNegativeButton(R.string.cancel, new CancelDismissListener(this)).setPositiveButton(R.string.ok, new CancelConfirmListener(this)).show();
        }
    }

    static class CancelConfirmListener implements DialogInterface.OnClickListener {
        final CancelProjectClickListener cancelProjectListener;

        CancelConfirmListener(CancelProjectClickListener cancelProjectListener) {
            this.cancelProjectListener = cancelProjectListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The progress dialog shown here is dismissed by CancelCallback on either outcome.
            this.cancelProjectListener.taskActivity.getProgressDialog().setMessage(this.cancelProjectListener.taskActivity.getResources().getString(R.string.wait));
            this.cancelProjectListener.taskActivity.getProgressDialog().show();
            // Translators cancel by task id. Everyone else cancels by order id.
            if (LoggedUserStore.getLoggedUser().isTranslator) {
                // Translators cancel their task by task id; this needs task to be loaded.
                MtSecureClient.getInstance().getService().cancelTasksTranslator(this.cancelProjectListener.taskActivity.task.taskId, new CancelCallback(this, dialogInterface));
            } else {
                // Customers cancel the whole order by the task's orderId.
                MtSecureClient.getInstance().getService().cancelOrderCustomer(this.cancelProjectListener.taskActivity.task.orderId, new CancelCallback(this, dialogInterface));
            }
        }
    }

    /**
     * Handles the result of cancelling a customer order or a translator task. Both outcomes first
     * dismiss the progress dialog that the confirm click showed.
     */
    static class CancelCallback extends MtCallback<CancelResponse> {
        final CancelConfirmListener confirmListener;
        /**
         * The confirmation dialog, dismissed only on success.
         */
        final DialogInterface dialog;

        CancelCallback(CancelConfirmListener confirmListener, DialogInterface dialogInterface) {
            this.confirmListener = confirmListener;
            this.dialog = dialogInterface;
        }

        @Override
        public void onFailure(MtException mtException, boolean connectionError) {
            this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
            ErrorHandler.showThrowable(mtException);
        }

        @Override
        public void onSuccess(CancelResponse cancelResponse) {
            this.confirmListener.cancelProjectListener.taskActivity.getProgressDialog().dismiss();
            // Shows the server's own message text, then closes the screen, since the task no
            // longer applies.
            ErrorHandler.showMessage(cancelResponse.message);
            this.dialog.dismiss();
            this.confirmListener.cancelProjectListener.taskActivity.finish();
        }
    }

    static class CancelDismissListener implements DialogInterface.OnClickListener {
        final CancelProjectClickListener cancelProjectListener;

        CancelDismissListener(CancelProjectClickListener cancelProjectListener) {
            this.cancelProjectListener = cancelProjectListener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    static class CompleteClickListener implements View.OnClickListener {
        final InstantTranslationTaskActivity taskActivity;

        CompleteClickListener(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void onClick(View view) {
            // Any text of length one or more is sent, including text that is only spaces; empty
            // input only shows a message.
            if (this.taskActivity.translationInput.getText().length() > 0) {
                this.taskActivity.getProgressDialog().setTitle(this.taskActivity.getString(R.string.completing_project));
                this.taskActivity.getProgressDialog().show();
                // Sends the loaded task's id with the typed text.
                MtSecureClient.getInstance().getService().completeTask(this.taskActivity.task.taskId, this.taskActivity.translationInput.getText().toString(), new CompleteTaskCallback(this));
            } else {
                ErrorHandler.showMessage(this.taskActivity.getString(R.string.filed_cannot_be_empty));
            }
        }
    }

    static class CompleteTaskCallback extends MtCallback<CompleteTaskResponse> {
        final CompleteClickListener completeClickListener;

        CompleteTaskCallback(CompleteClickListener completeClickListener) {
            this.completeClickListener = completeClickListener;
        }

        @Override
        public void onFailure(MtException mtException, boolean connectionError) {
            this.completeClickListener.taskActivity.getProgressDialog().dismiss();
            ErrorHandler.showThrowable(mtException);
        }

        @Override
        public void onSuccess(CompleteTaskResponse completeTaskResponse) {
            this.completeClickListener.taskActivity.getProgressDialog().dismiss();
            ErrorHandler.showMessage(this.completeClickListener.taskActivity.getString(R.string.errcode_success));
            // View.GONE hides the complete section so it takes no space. The task is then
            // refreshed.
            this.completeClickListener.taskActivity.completeSection.setVisibility(View.GONE);
            this.completeClickListener.taskActivity.refreshTask();
        }
    }

    static class WebDetailClickListener implements View.OnClickListener {
        final InstantTranslationTaskActivity taskActivity;

        WebDetailClickListener(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void onClick(View view) {
            // The task id is formatted into taskDetailPath, wrapped by thirdPartyLoginUrl and
            // opened in WebViewActivity.
            WebViewActivity.openUrl(this.taskActivity.activity, GenericMtApiClient.thirdPartyLoginUrl(String.format(GenericMtApiClient.taskDetailPath, this.taskActivity.task.taskId)));
        }
    }

    static class ClaimClickListener implements View.OnClickListener {
        final InstantTranslationTaskActivity taskActivity;

        ClaimClickListener(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void onClick(View view) {
            this.taskActivity.getProgressDialog().setMessage(this.taskActivity.getString(R.string.wait));
            this.taskActivity.getProgressDialog().show();
            // Claims by the intent's task id, not by task.taskId, so it does not depend on the
            // loaded detail.
            MtSecureClient.getInstance().getService().claimNow(this.taskActivity.claimTaskId, new ClaimCallback(this));
        }
    }

    static class ClaimCallback extends MtCallback<ClaimResponse> {
        final ClaimClickListener claimClickListener;

        ClaimCallback(ClaimClickListener claimClickListener) {
            this.claimClickListener = claimClickListener;
        }

        @Override
        public void onFailure(MtException mtException, boolean connectionError) {
            this.claimClickListener.taskActivity.getProgressDialog().dismiss();
            ErrorHandler.showThrowable(mtException);
        }

        @Override
        public void onSuccess(ClaimResponse claimResponse) {
            this.claimClickListener.taskActivity.getProgressDialog().dismiss();
            // The bus event asks other task lists to reload, and this screen then reloads its own
            // detail.
            BusProvider.getInstance().post(new TaskFragmentAll.TaskNeedRefreshEvent());
            this.claimClickListener.taskActivity.refreshTask();
        }
    }

    static class ElapsedTimeTicker implements Runnable {
        final InstantTranslationTaskActivity taskActivity;

        ElapsedTimeTicker(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void run() {
            // Updates the elapsed time since the claim and reschedules itself every second
            if (!this.taskActivity.timerStopped && this.taskActivity.task.claimedDate != null) {
                // Example: a claim 90000 ms before now passes that 90 s span to durationBetween,
                // and the next tick one second later passes 91 s.
                this.taskActivity.updateTimerText(this.taskActivity.formatElapsedTime(this.taskActivity.task.claimedDate.getTime()));
                // The chain ends at the first run where the timer is stopped or the claim date is
                // null.
                this.taskActivity.handler.postDelayed(this.taskActivity.timerRunnable, 1000);
            }
        }
    }

    static class FeedbackSubmitListener implements FeedbackCard.OnFeedbackListener {
        final InstantTranslationTaskActivity taskActivity;

        FeedbackSubmitListener(InstantTranslationTaskActivity instantTranslationTaskActivity) {
            this.taskActivity = instantTranslationTaskActivity;
        }

        @Override
        public void onFeedbackSubmitted(String comment, float rating) {
            // Only forwards the comment and rating; submitFeedback shows the progress and sends
            // them.
            this.taskActivity.submitFeedback(comment, rating);
        }
    }
}
