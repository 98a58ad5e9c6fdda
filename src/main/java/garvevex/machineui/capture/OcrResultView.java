/*
 * Shows a captured image with each recognized text region covered by a light box, drawn with its
 * translated text or with the recognized word until a translation arrives. setRegions stores the
 * regions and starts a background thread that requests a translation for each one; each reply
 * writes the region's translatedWord and triggers a redraw on the UI thread. After
 * setOriginalBitmap, touching a region opens a dialog with the combined text, a language picker, a
 * copy button and a text toggle. Choosing languages translates every region again and refreshes
 * the dialog. The view assumes its context is a CaptureResultActivity.
 */
package garvevex.machineui.capture;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.ErrorHandler;
import garvevex.common.LogUtil;
import garvevex.common.api.error.MtException;
import garvevex.lang.SelectorLangAbs;
import garvevex.lang.SelectorLangBing;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TranslateApi;
import garvevex.machine.api.bing.language.BingLanguage;
import garvevex.machine.api.bing.language.BingLanguageWrapper;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.language.LanguageList;
import garvevex.machine.utils.StringUtils;
import garvevex.machineui.util.Utils;

public class OcrResultView extends View {
    private Paint textPaint = null;
    private Paint boxPaint = null;
    private Paint strokePaint = null;

    /**
     * Identity from the start, so the placeholder can be drawn before setOriginalBitmap.
     */
    private Matrix matrix = new Matrix();

    /**
     * Recognized regions. Each holds its source word, its screen rectangle and, once translated,
     * translatedWord, which drawing, the dialog and the translation replies all share.
     */
    ArrayList<BaiduRet> results = new ArrayList<BaiduRet>();
    private Bitmap bitmap;
    /**
     * Selects the dialog's text; the toggle button flips it, and updateText reads it after each
     * translated reply.
     */
    boolean showOriginal = false;

    public OcrResultView(Context context) {
        super(context);
        // A 1x1 placeholder lets onDraw draw a bitmap before setOriginalBitmap supplies the real
        // one.
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public OcrResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public OcrResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OcrResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * With the flag set, this appends every region's translatedWord followed by a newline, so
     * translations a and b give a, newline, b, newline, and a region with no translation adds the
     * text null. With the flag clear, it returns the activity's originalText.
     */
    private String getDisplayText(boolean showOriginal) {
        String text;
        if (showOriginal) {
            StringBuilder builder = new StringBuilder();
            for (BaiduRet ret: results) {
                builder.append(ret.translatedWord);
                builder.append("\n");
            }

            text = builder.toString();
        } else {
            text = ((CaptureResultActivity) getContext()).originalText;
        }

        return text;
    }

    /**
     * Builds and shows the region dialog and stores it as the activity's overlay. The dialog's
     * controls share the edit text and the showOriginal flag, and the language listener passes
     * updateText to translateAll so the text refreshes as replies arrive.
     */
    final void showSelectDialog() {
        final View dialogView = View.inflate(getContext(), R.layout.capture_select_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        builder.setCancelable(true);
        final Dialog dialog = builder.show();
        ((CaptureResultActivity) getContext()).overlay = dialog;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);

        final SelectorLangBing bing = (SelectorLangBing)dialogView.findViewById(R.id.lang_selector);
        bing.start();

        final EditText editText = (EditText)dialogView.findViewById(R.id.etContent);

        final ImageView copyView = (ImageView)dialogView.findViewById(R.id.copy);
        final Button showButton = (Button)dialogView.findViewById(R.id.show);
        final ImageView closeView = (ImageView)dialogView.findViewById(R.id.btnClose);

        // Refreshes the edit text only while the dialog is still showing, because replies can
        // arrive after it closes; any failure is logged rather than thrown.
        final Runnable updateText = new Runnable() {
            @Override
            public void run() {
                if (dialogView != null && dialog != null && dialog.isShowing()) {
                    try {
                        editText.setText(getDisplayText(showOriginal));
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                }
            }
        };

        bing.setLanguageSelectorListener(new SelectorLangAbs.LanguageSelectorListener<BingLanguage>() {
            @Override
            public void onLanguagesLoaded() {

            }

            @Override
            public void onError(MtException e, boolean fillFrom) {
                ErrorHandler.showThrowable(e);

                if (dialog != null && getContext() != null && !((Activity) getContext()).isFinishing()) {
                    dialog.show();
                }
            }

            // Choosing a language pair reshows the dialog that onPopupOpened hid, then translates
            // every region again.
            @Override
            public void onLanguageSelected(BingLanguage from, BingLanguage to) {
                if (dialog != null && getContext() != null && !((Activity) getContext()).isFinishing()) {
                    dialog.show();
                    translateAll(updateText);
                }
            }

            @Override
            public void onPopupOpened() {
                if (dialog != null && getContext() != null && !((Activity) getContext()).isFinishing()) {
                    dialog.hide();
                }
            }
        });

        // The initial content always comes from the false branch of getDisplayText, whatever the
        // flag currently holds.
        editText.setText(getDisplayText(false));

        copyView.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(editText.getText());
                ErrorHandler.showToast(getContext().getString(R.string.copy));
            }
        });

        showButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                // Flips the flag, shows the matching text and relabels the button to match.
                showOriginal = !showOriginal;
                editText.setText(getDisplayText(showOriginal));
                if (showOriginal) {
                    showButton.setText(R.string.ocr_result_show_original);
                } else {
                    showButton.setText(R.string.ocr_result_show_translated);
                }
            }
        });

        closeView.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void initMatrix(RectF originRect) {
        if (matrix == null) {
            matrix = new Matrix();
        }
    }

    /**
     * Sends every region's request from a new thread that runs its own message loop, and passes
     * runnable on to each successful reply.
     */
    private void translateAll(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread needs its own Looper before any Handler is made on it. loop then
                // keeps it processing replies until the last region's has arrived.
                Looper.prepare();
                // Counts replies down from the number of regions. Each region's request calls it
                // exactly once, whether it succeeds, returns null or fails, and the last call
                // quits the loop so the thread can end; with three regions, the third reply stops
                // it.
                final Runnable answered = new Runnable() {
                    int left = results.size();

                    @Override
                    public void run() {
                        if (--left == 0) {
                            Looper.myLooper().quit();
                        }
                    }
                };
                for (final BaiduRet ret: results) {
                    translateResult(ret, runnable, answered);
                }
                Looper.loop();
            }
        }).start();
    }

    /**
     * Requests a translation of one region's word from the associated source language into the
     * current target language.
     */
    final void translateResult(final BaiduRet ret, final Runnable runnable, final Runnable answered) {
        TranslateApi api = new TranslateApi();
        final BingLanguageWrapper srcLang = new BingLanguageWrapper(LanguageAssociations.getFromLanguage(), ret.word);
        BingLanguageWrapper destLang = new BingLanguageWrapper(LanguageList.getTargetLanguage(), "");

        api.translate(srcLang, destLang, new NetworkRequestListener<LanguageWrapper>() {
            @Override
            public void onError(final Exception e) {
                // The reply is counted first. Then, on the UI thread, the error is shown and the
                // activity's static translateCallback is notified if it is set.
                answered.run();
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ErrorHandler.showError(e);
                        if (CaptureResultActivity.translateCallback != null) {
                            CaptureResultActivity.translateCallback.onTranslateError();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(LanguageWrapper response) {
                // A refused or unreadable reply comes as null and is reported as an error.
                if (response == null) {
                    onError(new Exception(getContext().getString(R.string.error)));
                    return;
                }
                answered.run();
                // The translation is stored on the region before the UI-thread work is posted, so
                // the runnable and the redraw both see it.
                ret.translatedWord = response.getTargetLang().getContent();
                if (getContext() != null) {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (runnable != null) {
                                runnable.run();
                            }
                            invalidate();
                        }
                    });
                }
            }
        });
    }

    /**
     * Draws in layers: first the bitmap through the matrix, then every region's box, then every
     * region's text, so no box can cover another region's text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paints are created on the first draw only and reused afterwards.
        if (textPaint == null) {
            textPaint = new Paint();
            boxPaint = new Paint();
            strokePaint = new Paint();
            textPaint.setColor(getResources().getColor(android.R.color.black));
            boxPaint.setColor(Color.parseColor("#ddffffff"));
            strokePaint.setColor(Color.parseColor("#ffffffff"));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(8);
            textPaint.setAntiAlias(true);
            strokePaint.setAntiAlias(true);
            boxPaint.setAntiAlias(true);
        }

        canvas.drawBitmap(bitmap, matrix, textPaint);

        for (BaiduRet ret: results) {
            RectF rect = new RectF(ret.screenRect);
            // The negative inset grows each box by 1dp on every side of the text area.
            rect.inset(-Utils.dpToPx(1.0f), -Utils.dpToPx(1.0f));
            canvas.drawRect(rect, boxPaint);
        }

        for (BaiduRet ret: results) {
            // Text size equals the region's height, and the baseline sits on its bottom edge, so a
            // 40px-tall region gets 40px text starting at its left edge.
            textPaint.setTextSize(ret.screenRect.height());
            textPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            // Shows the recognized word until translatedWord is non-empty.
            canvas.drawText((StringUtils.isEmpty(ret.translatedWord) ? ret.word : ret.translatedWord),
                    ret.screenRect.left, ret.screenRect.bottom, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDrawView(DrawView drawView) {
    }

    /**
     * Replaces the placeholder and installs the touch listener; taps on regions do nothing before
     * this is called.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        initMatrix(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                float x = ev.getX();
                float y = ev.getY();

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each region that contains the touch point opens a dialog.
                        for (BaiduRet ret: results) {
                            if (ret.screenRect.contains(x, y)) {
                                showSelectDialog();
                            }
                        }
                        break;
                }

                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Replaces the region list and starts translating it at once; with no runnable, each reply
     * only triggers a redraw.
     */
    public void setRegions(ArrayList<BaiduRet> results) {
        this.results = results;
        translateAll(null);
    }
}
