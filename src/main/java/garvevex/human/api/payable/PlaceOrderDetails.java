/*
 * Holds the fields of a translation order and submits it. placeOrder joins the fileMap values into
 * a comma-separated ID list, picks the order type, turns empty text into null, then calls the
 * secure service's placeOrder and passes the failure or the OrderResponse to the given callback.
 */
package garvevex.human.api.payable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import garvevex.common.api.MtCallback;
import garvevex.common.api.error.MtException;
import garvevex.human.api.MtSecureClient;
import garvevex.human.api.MtSecureService;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.listeners.PlaceOrderCallback;
import garvevex.machine.utils.StringUtils;

/**
 * @purpose Data class describing the translation order the user wants to place
 */
public class PlaceOrderDetails implements Serializable {

    public int industryId;

    public long wordCount;

    public String sourceLangCode;

    public String targetLangCode;

    public String text;

    public String id;

    public String order_id;

    public HashMap<String, String> fileMap;

    public static int typeBasic = 1;

    public static int typeText = 2;

    public static int typeFiles = 3;

    public double price;

    public void placeOrder(final PlaceOrderCallback callback) {

        String fileIDs = null;

        // The order falls back to typeText unless usable file IDs are found.
        int type = typeText;
        // fileMap must be non-null when placeOrder runs, since its size is read directly; only its
        // values are sent, as file IDs.
        if (fileMap.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> file : fileMap.entrySet()) {
                builder.append(file.getValue()).append(",");
            }

            fileIDs = builder.toString();
            // Each value adds a trailing comma, which is removed here. Values a1 and b2 give
            // "a1,b2," and then "a1,b2" with typeFiles, while a single empty value gives "," and
            // so no file IDs.
            if (fileIDs.length() > 1) {
                fileIDs = fileIDs.substring(0, fileIDs.length() - 1);
                type = typeFiles;
            } else {
                fileIDs = null;
            }
        }

        // The field itself is overwritten, so an empty text remains null on this object
        // afterwards.
        if (StringUtils.isEmpty(text)) {
            text = null;
        }

        MtSecureService service = MtSecureClient.getInstance().getService();

        service.placeOrder(sourceLangCode, targetLangCode, industryId, wordCount, text, fileIDs, type, new MtCallback<OrderResponse>() {

            @Override
            public void onFailure(MtException error, boolean connectionError) {

                // With a null callback, both the failure and the success result are dropped.
                if (callback != null)
                    callback.onError(error);

            }

            @Override
            public void onSuccess(OrderResponse orderResponse) {

                if (callback != null)
                    callback.onOrderPlaced(orderResponse);
            }
        });
    }

}
