/*
 * Receives requests and responses from the messaging SDK and reacts with toasts or by closing
 * itself. onCreate builds the API object and passes the launching intent to handleIntent, which
 * calls back onReq or onResp on this activity; onNewIntent does the same for later intents.
 */
package garvevex.machineui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.marstranslation.free.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import garvevex.common.ErrorHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI api;

    private void closeActivity() {
        finish();
    }

    /**
     * Assumes the message's mediaObject is a WXAppExtendObject; shows its description, extInfo and
     * file path in one toast, then finishes.
     */
    private void showMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage wxMsg = req.message;

        WXAppExtendObject extendObject = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("extInfo: ");
        msg.append(extendObject.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(extendObject.filePath);

        ErrorHandler.showToast(msg.toString());

        closeActivity();
    }

    @Override
    public void onReq(BaseReq req) {
        // Type 3 only finishes; type 4 is cast to a message request; any other type is ignored and
        // leaves the activity open.
        switch (req.getType()) {
            case 3:
                closeActivity();
                break;
            case 4:
                showMessage((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        // Maps the error code to a string resource: 0 is success, -2 cancel, -4 deny, and
        // everything else unknown.
        switch (resp.errCode) {
            case 0:
                result = R.string.errcode_success;
                break;
            case -2:
                result = R.string.errcode_cancel;
                break;
            case -4:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        ErrorHandler.showToast(getString(result));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this newer intent instead of the launching
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
