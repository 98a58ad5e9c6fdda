package garvevex.machineui.ocr;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.machine.api.baidu.baiduocr.response.BaiduOcrResult;
import garvevex.machine.api.baidu.baiduocr.response.BaiduRet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class OcrTask$6$1 implements Callback<BaiduOcrResult> {
    final OcrTask$6 runnable;

    OcrTask$6$1(OcrTask$6 runnable) {
        this.runnable = runnable;
    }

    public void handleResult(BaiduOcrResult t, Response response) {
        StringBuilder result = new StringBuilder();
        // An empty result list is reported as an error, not as an empty result.
        if (t.retData.size() == 0) {
            runnable.task.postError(AppProvider.getContext().getResources().getString(R.string.no_words));
        } else {
            for (BaiduRet r : t.retData) {
                // Words are joined with no separator, so "Hello" and "World" give "HelloWorld".
                result.append(r.word);
            }
            runnable.task.postResult(result.toString());
        }
    }

    @Override
    public void failure(RetrofitError e) {
        // Any Retrofit failure surfaces its message as the error text.
        runnable.task.postError(e.getMessage());
    }

    @Override
    public void success(BaiduOcrResult baiduOcrResult, Response response) {
        handleResult(baiduOcrResult, response);
    }
}
