/*
 * Holds one lazily built Retrofit service for the OCR form POST, reached through
 * getInstance().getService(). The endpoint object returns the static baseUrl each time it is
 * asked, so changing baseUrl redirects later calls without rebuilding the service. Failed requests
 * pass through an error handler. When the error body carries errMsg, the handler turns it into a
 * plain Exception with that message; otherwise it hands back the original RetrofitError.
 */
package garvevex.machine.api.baidu.baiduocr;

import garvevex.machine.api.baidu.baiduocr.response.BaiduOcrResult;

import retrofit.Callback;
import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Client of the OCR service (locate and recognize: the words of an image with their positions).
 * baseUrl is read on every call.
 */
public class BaiduRetrofitClient {

    /**
     * Public and mutable, and read on each request by the endpoint below.
     */
    public static String baseUrl = "http://apis.baidu.com";

    /**
     * Calls are asynchronous: the result or error arrives in the Callback, not as a return value.
     */
    public interface OcrService {
        @FormUrlEncoded
        @POST("/apistore/idlocr/ocr")
        void performOcr(@Field("fromdevice") String fromDevice,
                        @Field("clientip") String clientIp,
                        @Field("detecttype") String detectType,
                        @Field("languagetype") String languageType,
                        @Field("imagetype") int imageType,
                        @Field("image") String image,
                        Callback<BaiduOcrResult> callback);
    }

    /**
     * Built on the first getInstance call and never cleared here.
     */
    private static BaiduRetrofitClient instance;
    private final OcrService service;

    private BaiduRetrofitClient() {
        service = new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        // Because this is read per request rather than captured at build time, a
                        // change to baseUrl takes effect.
                        return baseUrl;
                    }

                    @Override
                    public String getName() {
                        return "ocr";
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        // A refused request carries the service's own message, shown instead of the HTTP status.
                        try {
                            // getBody can throw when the error body does not convert to
                            // BaiduOcrResult; the catch below then falls back to the original
                            // error.
                            BaiduOcrResult body = (BaiduOcrResult) cause.getBody();
                            if (body != null && body.errMsg != null) {
                                return new Exception(body.errMsg);
                            }
                        } catch (RuntimeException e) {
                        }
                        return cause;
                    }
                })
                .build().create(OcrService.class);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two clients.
     */
    public static synchronized BaiduRetrofitClient getInstance() {
        if (instance == null) {
            instance = new BaiduRetrofitClient();
        }
        return instance;
    }

    public OcrService getService() {
        return service;
    }
}
