/*
 * A compound view that inflates widget_camera_controls into itself. It exposes its left, middle
 * and right buttons and its progress bar so an owner can attach handlers. showCameraState and
 * showResultState switch between capture and result modes by changing the icons, the middle
 * button's enabled state and the right panel's visibility.
 */
package garvevex.machineui.ocr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.machineui.view.widget.OCRErrorPopup;
import garvevex.machineui.view.widget.OCRTranslateResultPopup;

public class CameraControls extends FrameLayout {

    ImageView btnLeft;
    ImageView btnMiddle;
    ImageView btnRight;
    OCRErrorPopup messagePopup;
    OCRTranslateResultPopup resultPopup;
    ProgressBar progressBar;
    FrameLayout rightContainer;

    public CameraControls(Context context) {
        super(context);
        initView();
    }

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CameraControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CameraControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor ends here, so child views are bound whichever constructor the layout
     * inflater uses.
     */
    private void initView() {
        // Inflating with this view as the root attaches the layout's children directly, which lets
        // findViewById below find them.
        inflate(getContext(), R.layout.widget_camera_controls, this);
        bindViews();
    }

    private void bindViews() {
        btnLeft = (ImageView) findViewById(R.id.left);
        btnMiddle = (ImageView) findViewById(R.id.middle);
        btnRight = (ImageView) findViewById(R.id.right);
        messagePopup = (OCRErrorPopup) findViewById(R.id.message_popup);
        resultPopup = (OCRTranslateResultPopup) findViewById(R.id.result_popup);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        rightContainer = (FrameLayout) findViewById(R.id.fl_right);
    }

    /**
     * In result mode the middle button shows a done icon and is disabled, so a second capture
     * cannot start. The left button becomes retry and the right container is hidden.
     */
    public void showResultState() {
        btnMiddle.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.ic_done_white_48dp));
        btnMiddle.setEnabled(false);
        btnRight.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.swipe));
        hideRightPanel();
        btnLeft.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.retry));
    }

    /**
     * Re-enables capture and restores the picture and camera icons. The right button's image is
     * left as it is.
     */
    public void showCameraState() {
        showRightPanel();
        btnMiddle.setEnabled(true);
        btnLeft.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.picture));
        btnMiddle.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.ic_camera_alt_black_48dp));
    }

    public void hideRightPanel() {
        rightContainer.setVisibility(GONE);
    }

    public void showRightPanel() {
        rightContainer.setVisibility(VISIBLE);
    }

    public ImageView getBtnLeft() {
        return btnLeft;
    }

    public ImageView getBtnMiddle() {
        return btnMiddle;
    }

    public ImageView getBtnRight() {
        return btnRight;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
