/*
 * Tests Order's local quote and its check before payment. The order helper fills an OrderData with
 * an English source and a target priced at 0.05 per word, then initializes the singleton Order.
 * quote registers a QuoteChangeCallback, starts the quote refresh and returns the first price,
 * word count and seconds reported. The check test walks the CanPlaceOrder results for empty text,
 * a missing target, the "nil" target code, a missing source, a file without an upload response,
 * and a complete order.
 */
package garvevex.human.api.order;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.QuoteChangeCallback;
import garvevex.launcher.Host;

/** The order's local quote and the checks made before an order may be paid for. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        Host.freshStorage();
    }

    /**
     * A null targetCode leaves the target unset; any other code gets the label Chinese and the
     * 0.05 price.
     */
    static Order order(String text, String targetCode) {
        Order.OrderData data = new Order.OrderData();
        data.text = text;
        data.sourceLanguage = new MtLanguage("en", "English");
        data.targetLanguage = targetCode == null ? null : new MtLanguage(targetCode, "Chinese");
        if (targetCode != null) {
            data.targetLanguage.price = 0.05;
        }
        // initialize replaces the singleton, so the returned order is the one Order.getInstance
        // now holds.
        Order.initialize(data, "text");
        return Order.getInstance();
    }

    static String words(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append("word ");
        }
        return text.toString();
    }

    /** Price, words and seconds of the quote for this text. */
    static double[] quote(String text) throws Exception {
        // A future hands the first reported quote back to the test thread; later reports cannot
        // change an already completed future.
        CompletableFuture<double[]> quote = new CompletableFuture<double[]>();
        Order order = order(text, "zh");
        order.setQuoteChangeCallback(new QuoteChangeCallback() {
            public void onQuoteChanged(double price, long words, float seconds) {
                quote.complete(new double[]{price, words, seconds});
            }

            public void onCanPlaceOrder(Order.CanPlaceOrder type) {
            }

            public void onError(MtException e) {
            }
        });
        order.startQuoteRefresh();
        // Throws TimeoutException, failing the test, if no quote is reported within five seconds.
        return quote.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void quoteIsThePerWordPriceAndHalfAnHourThenAThirdOfAMinuteAWordPast100() throws Exception {
        // The expected values fit price = words × 0.05 (400 × 0.05 = 20). Seconds stay at 1800 up
        // to 100 words, and from 101 words they equal 20 per word plus 40 (101 → 2060, 400 →
        // 8040).
        assertEquals("[0.6, 12.0, 1800.0]", Arrays.toString(quote(words(12))));
        assertEquals("[5.0, 100.0, 1800.0]", Arrays.toString(quote(words(100))));
        assertEquals("[5.05, 101.0, 2060.0]", Arrays.toString(quote(words(101))));
        assertEquals("[20.0, 400.0, 8040.0]", Arrays.toString(quote(words(400))));
    }

    @Test
    public void ordersWithoutContentOrLanguagesOrWithFilesStillUploadingAreRefused() {
        assertEquals(Order.CanPlaceOrder.CONTENT, order("", "zh").checkCanPlaceOrder());
        assertEquals(Order.CanPlaceOrder.TARGET, order("hello", null).checkCanPlaceOrder());
        // A target with code "nil" is expected to report SOURCE rather than TARGET.
        assertEquals(Order.CanPlaceOrder.SOURCE, order("hello", "nil").checkCanPlaceOrder());
        assertEquals(Order.CanPlaceOrder.OK, order("hello", "zh").checkCanPlaceOrder());
        Order noSource = order("hello", "zh");
        noSource.getOrderData().sourceLanguage = null;
        assertEquals(Order.CanPlaceOrder.SOURCE, noSource.checkCanPlaceOrder());

        Order order = order("", "zh");
        // A file with no upload response blocks the order with FILE even though the text is empty;
        // once its response has a link, the order is OK with no text at all.
        UploadableFile file = order.orderFileManager.addFile("/tmp/letter.txt");
        assertEquals(Order.CanPlaceOrder.FILE, order.checkCanPlaceOrder());
        file.fileUploadResponse = new FileUploadResponse();
        file.fileUploadResponse.link = "f1";
        assertEquals(Order.CanPlaceOrder.OK, order.checkCanPlaceOrder());
    }
}
