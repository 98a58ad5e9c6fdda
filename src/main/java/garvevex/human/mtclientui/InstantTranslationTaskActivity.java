package garvevex.human.mtclientui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import garvevex.common.ErrorDisplay;
import garvevex.common.ErrorHandler;
import garvevex.common.Util;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.common.widget.CountdownLayout;
import garvevex.human.adapter.DownloadbleFileAdapter;
import garvevex.human.adapter.DownloadbleFileAdapter$OnItemClickListener;
import garvevex.human.api.response.specialreponseobjects.MtFile;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.PostRatingCallback;
import garvevex.human.listeners.TaskDetailCallback;
import garvevex.human.store.TaskDetailStore;
import garvevex.human.store.TaskRatingStore;
import garvevex.human.util.DateUtils;
import garvevex.human.util.DateUtils.Duration;
import garvevex.human.util.DownloadUtil;
import garvevex.human.util.LanguageView;
import garvevex.human.widget.FeedbackCard;

/**
 * The task screen for customers and translators: languages, status, files, the time since the
 * claim, and the actions the role and status allow (claim, complete, cancel, rate, discuss).
 */
public class InstantTranslationTaskActivity extends BaseActivity {

    TaskDetail task;
    /**
     * The task id from the intent, known before the detail has loaded.
     */
    int claimTaskId;
    EditText translationInput;
    View completeSection;
    boolean timerStopped = true;
    Handler handler = new Handler();
    Runnable timerRunnable = new InstantTranslationTaskActivity$8(this);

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
    private DownloadbleFileAdapter fileAdapter;

    public static void start(Activity activity, int taskId) {
        activity.startActivity(createIntent(activity, taskId));
    }

    public static Intent createIntent(Context context, int taskId) {
        return new Intent(context, InstantTranslationTaskActivity.class).putExtra("task_id", taskId);
    }

    /**
     * Marks the row of a file the DownloadManager has finished.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fileAdapter != null) {
                fileAdapter.onDownloadTaskUpdated(DownloadUtil.getDownloadTask(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setLayoutWithToolbar(R.layout.activity_instant_translation_task);
        claimTaskId = getIntent().getIntExtra("task_id", 0);
        filesView.setLayoutManager(new LinearLayoutManager(this));
        claimButton.setOnClickListener(new InstantTranslationTaskActivity$7(this));
        findViewById(R.id.bt_submit_translation).setOnClickListener(new InstantTranslationTaskActivity$5(this));
        cancelButton.setOnClickListener(new InstantTranslationTaskActivity$4(this));
        webButton.setOnClickListener(new InstantTranslationTaskActivity$6(this));
        feedbackCard.setOnFeedbackListener(new InstantTranslationTaskActivity$9(this));
        discussionButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                TaskDiscussionActivity.start(activity, task);
            }
        });
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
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

    void refreshTask() {
        loadTask(true);
    }

    private void showTask(TaskDetail detail) {
        task = detail;
        hideProgress();
        boolean translator = LoggedUserStore.getLoggedUser().isTranslator;
        setTitle("#" + detail.displayId);
        languageView.setSourceLanguage(detail.sourceLanguage);
        languageView.setTargetLanguage(detail.targetLanguage);
        languageView.setFlags(detail.sourceFlag, detail.targetFlag);
        statusText.setText(detail.getStatusText());
        infoText.setText(AppProvider.getQuantityString2(R.plurals.word_count, (int) detail.length, (int) detail.length)
                + (detail.taskTimeString == null ? "" : "\n" + detail.taskTimeString));
        claimButton.setVisibility(translator && detail.statusId == 5 ? View.VISIBLE : View.GONE);
        completeSection.setVisibility(translator && detail.statusId == 1 ? View.VISIBLE : View.GONE);
        webButton.setVisibility(translator ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(detail.statusId == 1 || !translator && detail.statusId == 5 ? View.VISIBLE : View.GONE);
        discussionButton.setVisibility(detail.statusId == 5 ? View.GONE : View.VISIBLE);
        feedbackCard.setVisibility(!translator && detail.statusId == 4 && detail.ratings == null ? View.VISIBLE : View.GONE);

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
        DownloadUtil.markDownloadedFiles(files, detail.taskId);
        fileAdapter = new DownloadbleFileAdapter(this, files, new DownloadbleFileAdapter$OnItemClickListener() {
            @Override
            public void onDownloadClick(int position, MtFile file) {
                String path = DownloadUtil.downloadFile(file, task.taskId, true);
                // An existing file is not downloaded again.
                if (path != null) {
                    file.downloadStatus = 2;
                    file.localPath = path;
                    fileAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onMoreOperationOne(MtFile file) {
                Util.openFile(activity, file.localPath);
            }

            @Override
            public void onMoreOperationTwo(MtFile file) {
                Util.openFolder(activity, file.localPath);
            }
        });
        filesView.setAdapter(fileAdapter);

        timerStopped = detail.statusId != 1;
        countdownLayout.setVisibility(timerStopped || detail.claimedDate == null ? View.GONE : View.VISIBLE);
        handler.removeCallbacks(timerRunnable);
        timerRunnable.run();
    }

    Duration formatElapsedTime(long claimMillis) {
        return DateUtils.durationBetween(claimMillis, System.currentTimeMillis());
    }

    void updateTimerText(Duration elapsed) {
        countdownLayout.setDuration(elapsed);
    }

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
        timerStopped = true;
        handler.removeCallbacks(timerRunnable);
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
