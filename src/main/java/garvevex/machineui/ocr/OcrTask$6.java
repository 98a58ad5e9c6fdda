package garvevex.machineui.ocr;

import android.graphics.Bitmap;

import com.marstranslation.free.R;

import java.io.File;

import garvevex.common.AppProvider;
import garvevex.machine.api.baidu.baiduocr.BaiduRetrofitClient;
import garvevex.machine.utils.BitmapUtils;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.machine.utils.FileSizeLimiter;
import garvevex.machineui.util.Utils;

class OcrTask$6 implements Runnable {
    final OcrTask task;

    OcrTask$6(OcrTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reset is posted first, so each run begins with onReset even when it then fails.
        task.postReset();

        // With no selected area, the run ends with an error and no request.
        if (!task.cropView.init()) {
            task.postError(AppProvider.getContext().getResources().getString(R.string.crop_no_select));
            return;
        }

        if (task.cropView.saveCroppedImage(ExternalPersistenceUtils.getCropImageFile().getPath())) {
            String errMessage;

            // 将图片压缩到限定大小以内
            errMessage = new FileSizeLimiter(ExternalPersistenceUtils.getCropImageFile().getPath(), ExternalPersistenceUtils.getCropImageFile().getPath(), 299 * 1024).compressImage();

            if (errMessage != null) {
                task.postError(errMessage);
                return;
            }

            Bitmap bitmap = BitmapUtils.decodeFile(new File(ExternalPersistenceUtils.getCropImageFile().getPath()));
            String base64Image = Utils.bitmapToBase64(bitmap);

            // The decoded bitmap is re-encoded, so the Base64 string is checked on its own.
            // Anything over 300 * 1024 = 307,200 characters is rejected.
            if (base64Image.length() > 300 * 1024) {
                task.postError(AppProvider.getContext().getString(R.string.image_too_big));
                return;
            }

            // Clear is posted only once the image is ready to send.
            task.postClear("");

            BaiduRetrofitClient.getInstance().getService().performOcr("pc", "10.10.10.10", "LocateRecognize", "CHN_ENG", 1, base64Image, new OcrTask$6$1(this));
        } else {
            task.postError(AppProvider.getString2(R.string.orc_task_extraction_failed));
        }

    }
}
