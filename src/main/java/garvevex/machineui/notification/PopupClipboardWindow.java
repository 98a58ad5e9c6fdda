/*
 * Shows a draggable floating overlay that translates a piece of text, with spinners for the source
 * and target language. Constructing it removes the previously shown popup and records itself in
 * the static instance. It then inflates and adds its views and fills both spinners from the same
 * LanguageList, so a spinner index is also a LanguageList index. A spinner change saves the chosen
 * language and re-translates only when the position moved. Each translation flags the previous
 * request and gives a new one a TranslationListener, which writes the result or an error into the
 * target view; the More button hands the source text to the app's launch activity and closes the
 * popup.
 */
package garvevex.machineui.notification;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.StringUtils;
import garvevex.lang.AdapterLangBing;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageList;

import org.angmarch.views.NiceSpinner;

public class PopupClipboardWindow extends PopupWindow {
    /**
     * The popup currently on screen; each new popup takes this one down before replacing it.
     */
    public static PopupClipboardWindow instance;
    public static String sharedText = "";
    public LinearLayout container;

    public TextView sourceText;

    public TextView targetText;
    public TextView moreButton;
    public ImageView closeButton;

    public NiceSpinner sourceSpinner;
    public NiceSpinner targetSpinner;

    /**
     * The most recent request, kept so it can be flagged when a newer translation starts.
     */
    private TranslateApi translateApi;

    /**
     * Spinner positions of the last translation; the selection listeners compare against them so
     * re-picking the same entry starts no new request.
     */
    int lastSourcePos = 0;
    int lastTargetPos = 0;

    private String text;

    /**
     * 移除之前的弹出窗口，当前窗口成为唯一实例
     */
    public PopupClipboardWindow(Context context, String text) {
        super(context);

        // Failures while removing the earlier popup, including when there is none yet, are only
        // logged, so the new popup still opens.
        try {
            instance.removeOverlayView();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        instance = this;
        // Kept before addOverlayView, which throws without the overlay permission: BaseActivity
        // re-opens the popup with this text once the permission is granted.
        sharedText = text;
        // Views must be inflated before addOverlayView, which hands rootView to the WindowManager.
        initViews();
        addOverlayView();

        instance.text = text;
        // Two adapters over the same list keep both spinners indexed identically, which
        // translate() relies on when it maps getSelectedIndex() back through
        // LanguageList.getLanguage.
        AdapterLangBing source = new AdapterLangBing(AppProvider.getContext(), R.layout.spinner_item_clipboard, LanguageList.getLanguages());
        AdapterLangBing target = new AdapterLangBing(AppProvider.getContext(), R.layout.spinner_item_clipboard, LanguageList.getLanguages());

        instance.sourceSpinner.setAdapter(source);
        instance.targetSpinner.setAdapter(target);

        // Selection is restored before the listeners are attached, and translate() is called
        // directly for the first result instead of waiting for a selection event.
        instance.restoreSpinnerSelection();
        instance.setListeners();
        instance.translate();
    }

    private void restoreSpinnerSelection() {
        // The last positions follow, so picking any other entry, the first one too, re-translates.
        lastSourcePos = LanguageList.indexOf(LanguageList.getSourceLanguage());
        lastTargetPos = LanguageList.indexOf(LanguageList.getTargetLanguage());
        sourceSpinner.setSelectedIndex(lastSourcePos);
        targetSpinner.setSelectedIndex(lastTargetPos);
    }

    private void initViews() {
        // The cast requires the layout's root to be a RelativeLayout, the type of the base class
        // field.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popup_clipboard_translate, null);
        container = (LinearLayout) rootView.findViewById(R.id.lin_container);

        sourceText = (TextView) rootView.findViewById(R.id.tv_src);
        targetText = (TextView) rootView.findViewById(R.id.tv_target);
        moreButton = (TextView) rootView.findViewById(R.id.tv_more);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);

        sourceSpinner = (NiceSpinner) rootView.findViewById(R.id.sp_src);
        targetSpinner = (NiceSpinner) rootView.findViewById(R.id.sp_target);
    }

    /**
     * 获得翻译的文本
     */
    final void translate() {
        // Empty text starts no request: the source view is cleared and the target view keeps
        // whatever it showed.
        if (!StringUtils.isEmpty(text)) {

            /**
             * 取消之前的请求
             */
            if (translateApi != null) {
                // The earlier request is flagged while it can still be reached, since the field is
                // overwritten with the new request below.
                translateApi.setSuppressed(true);
            }

            // The target wrapper starts with empty content; TranslationListener.onSuccess reads
            // the translation back from the returned wrapper's target language.
            BingLanguageWrapper targetLangWrapper = new BingLanguageWrapper(LanguageList.getLanguage(targetSpinner.getSelectedIndex()));
            targetLangWrapper.setContent("");

            BingLanguageWrapper srcLangWrapper = new BingLanguageWrapper(LanguageList.getLanguage(sourceSpinner.getSelectedIndex()));
            srcLangWrapper.setContent(text);
            sourceText.setText(text);

            // A progress message fills the target view until TranslationListener replaces it with
            // the result or an error.
            targetText.setText(context.getResources().getString(R.string.translation_in_progress));
            translateApi = new TranslateApi();
            translateApi.translate(srcLangWrapper, targetLangWrapper, new TranslationListener(this));
        } else {
            sourceText.setText("");
        }
    }

    public void setListeners() {
        // 设置选择监听器
        sourceSpinner.setOnItemSelectedListener(new SourceLanguageSelectedListener(this));
        targetSpinner.setOnItemSelectedListener(new TargetLanguageSelectedListener(this));
        moreButton.setOnClickListener(new MoreClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        // Touches that reach the container move the whole overlay window.
        container.setOnTouchListener(new DragTouchListener(this));
    }

    static class SourceLanguageSelectedListener implements AdapterView.OnItemSelectedListener {
        final PopupClipboardWindow window;

        SourceLanguageSelectedListener(PopupClipboardWindow window) {
            this.window = window;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The choice is saved to LanguageList even when unchanged, but only a new position
            // triggers a request: with lastSourcePos 2, picking 2 again just saves, while picking
            // 4 sets lastSourcePos to 4 and re-translates.
            LanguageList.setSourceLanguage(LanguageList.getLanguage(position));
            if (window.lastSourcePos != position) {
                window.lastSourcePos = position;
                window.translate();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    static class TargetLanguageSelectedListener implements AdapterView.OnItemSelectedListener {
        final PopupClipboardWindow window;

        TargetLanguageSelectedListener(PopupClipboardWindow window) {
            this.window = window;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Same rule as the source listener: the target language is always saved, and
            // translate() runs only when the position differs from lastTargetPos.
            LanguageList.setTargetLanguage(LanguageList.getLanguage(position));
            if (window.lastTargetPos != position) {
                window.lastTargetPos = position;
                window.translate();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    static class MoreClickListener extends OnClickListenerDebounced {
        final PopupClipboardWindow window;

        MoreClickListener(PopupClipboardWindow window) {
            super();
            this.window = window;
        }

        @Override
        public void onDebouncedClick(View view) {
            // The launch intent carries the action "translate_text" and the source view's text
            // under "data". FLAG_ACTIVITY_NEW_TASK is needed because the popup's context may not
            // be an Activity.
            window.context.startActivity(AppProvider.launchIntent.putExtra("action", "translate_text")
                    .putExtra("data", window.sourceText.getText()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The popup closes once the app has been asked to take over the text.
            window.removeOverlayView();
        }
    }

    static class CloseClickListener extends OnClickListenerDebounced {
        final PopupClipboardWindow window;

        CloseClickListener(PopupClipboardWindow window) {
            super();
            this.window = window;
        }

        @Override
        public void onDebouncedClick(View v) {
            window.removeOverlayView();
        }
    }

    /**
     * Moves the overlay by following the finger in raw screen coordinates, which stay fixed while
     * the window itself moves under the finger.
     */
    static class DragTouchListener implements View.OnTouchListener {
        private int lastX;
        private int lastY;
        private float lastRawX;
        private float lastRawY;
        final PopupClipboardWindow window;

        DragTouchListener(PopupClipboardWindow window) {
            this.window = window;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.rootView.getLayoutParams();

            switch (motionEvent.getAction()) {
                // On press, the window offset and the finger position are both remembered as the
                // drag origin. Returning true keeps the following MOVE events coming to this
                // listener.
                case MotionEvent.ACTION_DOWN:
                    lastX = params.x;
                    lastY = params.y;
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The new offset is the origin plus the finger's travel: with origin x 100, a
                    // press at raw x 400 and the finger now at 460, params.x becomes 160.
                    params.x = lastX + (int) (motionEvent.getRawX() - lastRawX);
                    params.y = lastY + (int) (motionEvent.getRawY() - lastRawY);

                    // The shared LayoutParams object is changed in place, and the window only
                    // moves once updateViewLayout applies it.
                    PopupWindow.windowManager.updateViewLayout(window.rootView, params);
                    return true;
                // Release and all other actions are not consumed.
                default:
                    return false;
            }
        }
    }

    /**
     * Receives the outcome of one translate() call and writes it into the target view.
     */
    public static class TranslationListener implements NetworkRequestListener<LanguageWrapper> {
        final PopupClipboardWindow window;

        public TranslationListener(PopupClipboardWindow window) {
            this.window = window;
        }

        @Override
        public void onError(Exception e) {
            // Any failure shows the network error text, whatever the exception was.
            window.targetText.setText(AppProvider.getString2(R.string.error_network));
        }

        @Override
        public void onSuccess(LanguageWrapper languageWrapper) {
            // A null wrapper counts as a translation error rather than a network error.
            if (languageWrapper != null)
                window.targetText.setText(languageWrapper.getTargetLang().getContent());
            else
                window.targetText.setText(window.context.getResources().getString(R.string.translation_error));
        }
    }

}
