// Stands in for the payment gateway's client SDK: it pays a signed order string and answers with
// the gateway's result. It answers unpaid, unless a test has called setPaid(true) itself.
package gateway;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PayGateway {

    public static final String PAID = "9000";
    public static final String NOT_PAID = "6001";

    private static boolean paid;

    /** For tests only: whether the (pretend) user completes the payment. Nothing else sets it. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Pays {@code order}, blocking like a gateway's pay call (run it off the main thread). The
     * answer holds "resultStatus" ({@link #PAID} or {@link #NOT_PAID}) and, when paid, "trade_no"
     * (the gateway's payment id) and "result" (the order string it paid, signature included).
     */
    public static synchronized Map<String, String> pay(String order) {
        Map<String, String> answer = new HashMap<String, String>();
        answer.put("resultStatus", paid ? PAID : NOT_PAID);
        if (paid) {
            answer.put("trade_no", UUID.randomUUID().toString().replace("-", ""));
            answer.put("result", order);
        }
        return answer;
    }
}
