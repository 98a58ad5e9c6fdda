package garvevex.machineui.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.StringUtils;
import garvevex.lang.AdapterLangBing;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.language.LanguageList;

import org.angmarch.views.NiceSpinner;

/**
 * Overlay popup that translates a given text. Only one is kept on screen, tracked by the static
 * instance.
 */
public class PopupClipboardWindow extends PopupWindow {
    public static PopupClipboardWindow instance;
    public static String sharedText = "";
    public LinearLayout container;

    public TextView sourceText;

    public TextView targetText;
    public TextView moreButton;
    public ImageView closeButton;

    public NiceSpinner sourceSpinner;
    public NiceSpinner targetSpinner;

    private TranslateApi translateApi;

    int lastSourcePos = 0;
    int lastTargetPos = 0;

    private String text;

    /**
     * 移除之前的弹出窗口，当前窗口成为唯一实例
     */
    public PopupClipboardWindow(Context context, String text) {
        super(context);

        // For the first window, instance is still null. That exception, like any other from
        // removal, is only logged.
        try {
            instance.removeOverlayView();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        instance = this;
        // Kept before addOverlayView, which throws without the overlay permission: BaseActivity
        // re-opens the popup with this text once the permission is granted.
        sharedText = text;
        // Views must be inflated before addOverlayView, which attaches rootView.
        initViews();
        addOverlayView();

        instance.text = text;
        AdapterLangBing source = new AdapterLangBing(AppProvider.getContext(), R.layout.spinner_item_clipboard, LanguageList.getLanguages());
        AdapterLangBing target = new AdapterLangBing(AppProvider.getContext(), R.layout.spinner_item_clipboard, LanguageList.getLanguages());

        instance.sourceSpinner.setAdapter(source);
        instance.targetSpinner.setAdapter(target);

        // Selection must be restored before translate(), which reads the spinner indices.
        instance.restoreSpinnerSelection();
        // Listeners are attached after the restore, so restoring the selection never reaches them.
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
        // With empty text no request is sent, and the target text keeps whatever it showed before.
        if (!StringUtils.isEmpty(text)) {

            /**
             * 取消之前的请求
             */
            if (translateApi != null) {
                translateApi.setSuppressed(true);
            }

            // The target wrapper carries only the language. Its content comes from the reply.
            BingLanguageWrapper targetLangWrapper = new BingLanguageWrapper(LanguageList.getLanguage(targetSpinner.getSelectedIndex()));
            targetLangWrapper.setContent("");

            BingLanguageWrapper srcLangWrapper = new BingLanguageWrapper(LanguageList.getLanguage(sourceSpinner.getSelectedIndex()));
            srcLangWrapper.setContent(text);
            sourceText.setText(text);

            // This placeholder stays until the listener writes the result or an error text.
            targetText.setText(context.getResources().getString(R.string.translation_in_progress));
            translateApi = new TranslateApi();
            translateApi.translate(srcLangWrapper, targetLangWrapper, new PopupClipboardWindow$TranslationSuccesListener(this));
        } else {
            sourceText.setText("");
        }
    }

    public void setListeners() {
        // 设置选择监听器
        sourceSpinner.setOnItemSelectedListener(new PopupClipboardWindow$1(this));
        targetSpinner.setOnItemSelectedListener(new PopupClipboardWindow$2(this));
        moreButton.setOnClickListener(new PopupClipboardWindow$3(this));
        closeButton.setOnClickListener(new PopupClipboardWindow$4(this));
        container.setOnTouchListener(new PopupClipboardWindow$5(this));
    }

}
