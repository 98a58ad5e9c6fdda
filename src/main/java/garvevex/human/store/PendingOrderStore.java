/*
 * Keeps the latest unfinished order per category in memory and in StringStore, with "file"
 * selecting the file slot and any other category the text slot. Reads fall back to the stored copy
 * when the memory slot is empty.
 */
package garvevex.human.store;

import garvevex.common.api.error.MtException;
import garvevex.common.storage.StringStore;
import garvevex.human.api.order.Order.OrderData;
import garvevex.human.api.order.UploadableFile;

public class PendingOrderStore {

    private static OrderData fileOrder;
    private static OrderData textOrder;

    public static OrderData getPendingOrder(String category) {
        OrderData order = category.equals("file") ? fileOrder : textOrder;
        // The restored order is not kept in the memory slot, so each such call reads StringStore
        // again.
        if (order == null) {
            order = StringStore.getTyped("latestorder" + category, new OrderTypeToken());
            if (!(order == null || order.fileUploadTasks == null)) {
                for (UploadableFile file : order.fileUploadTasks) {
                    // Any upload whose state is 1 in a restored order is marked failed with a
                    // "Cancelled" exception.
                    if (file.getState() == 1) {
                        file.markFailed();
                        file.exception = new MtException("Cancelled");
                    }
                }
            }
        }
        return order;
    }

    public static void clearPendingOrders() {
        textOrder = null;
        fileOrder = null;
        StringStore.remove("latestorderfile");
        StringStore.remove("latestordertext");
    }


    public static void savePendingOrder(OrderData order, String category) {
        if (category.equals("file")) {
            fileOrder = order;
        } else {
            textOrder = order;
        }
        new Thread(new OrderSaveTask(category, order)).start();
    }
}
