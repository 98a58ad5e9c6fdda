/*
 * Holds the single in-progress translation order. Its languages, industry, text, files, quote and
 * price live in an OrderData, which the setters persist under storeKey. initialize must run first:
 * it creates the instance and an OrderFileManager that reattaches upload callbacks to stored
 * files. getInstance returns null before initialize or after reset. Setters update the data, can
 * start a background quote refresh, then save and report through QuoteChangeCallback whether the
 * order can be placed. The price is the target language's per-word price times the word count of
 * the text plus uploaded files.
 */
package garvevex.human.api.order;

import java.io.Serializable;
import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.common.StringUtils;
import garvevex.common.engine.R;
import garvevex.human.api.response.specialreponseobjects.GetQuoteResponse;
import garvevex.human.language.Industry;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.QuoteChangeCallback;
import garvevex.human.store.PendingOrderStore;
import garvevex.human.util.WordCountUtils;

public class Order implements Serializable {

	public static final long serialVersionUID = 1685764523;

	OrderData orderData;

	private boolean automaticRefeshQuote;
	private boolean refreshingQuote;
	public OrderFileManager orderFileManager;
	/**
	 * Marked transient, so it is not serialized with the order and must be set again on a
	 * deserialized copy.
	 */
	transient QuoteChangeCallback quoteChangeCallback;

	// Static variables
	static String storeKey;
	/**
	 * Static fields are not part of the serialized form, so the singleton and its store key live
	 * only for the process.
	 */
	static Order instance;

	private Order() {

	}

	public static void initialize(OrderData orderData, String storeKey) {
		instance = new Order();
		instance.orderData = orderData;
		Order.storeKey = storeKey;
		instance.orderFileManager = new OrderFileManager(instance);
		instance.orderFileManager.attachAllCallbacks();
	}

	public static Order getInstance() {
		return instance;
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Example: a target price of 0.05 with 1200 words gives 60.0 before roundPrice; with no target
	 * language the price is 0.0.
	 */
	public double calculatePrice(long wordCount) {
		return StringUtils.roundPrice((getTargetLanguage() != null) ? (getTargetLanguage().price * wordCount)
				: 0.0);
	}

	public void setText(String text) {
		// Only a change in the stripped word count triggers a quote refresh; both branches store
		// the new text and save.
		if (WordCountUtils.countWordsStripped(text) != WordCountUtils
				.countWordsStripped(orderData.text)) {
			orderData.text = text;
			refreshQuoteIfAutomatic();
			saveAndNotify();
		} else {
			orderData.text = text;
			saveAndNotify();
		}
	}

	public void setSourceLanguage(MtLanguage sourceLanguage) {
		// The language check compares references, and it also proceeds when no quote response is
		// stored, even if the language is unchanged.
		if (orderData.sourceLanguage != sourceLanguage
				|| getQuoteResponse() == null) {
			orderData.sourceLanguage = sourceLanguage;
			refreshQuoteIfAutomatic();
			saveAndNotify();
		}
	}

	public void setQuoteChangeCallback(QuoteChangeCallback quoteChangeCallback) {
		this.quoteChangeCallback = quoteChangeCallback;
	}

	public void setAutomaticRefeshQuote(boolean automaticRefeshQuote) {
		this.automaticRefeshQuote = automaticRefeshQuote;
	}

	public void setTargetLanguage(MtLanguage targetLanguage) {
		if (orderData.targetLanguage != targetLanguage
				|| getQuoteResponse() == null) {
			orderData.targetLanguage = targetLanguage;
			refreshQuoteIfAutomatic();
			saveAndNotify();
		}
	}

	/**
	 * Clears the files list, quote, price and text, but keeps the languages and industry, and
	 * neither saves nor notifies.
	 */
	public void clearOrderData() {
		orderData.fileUploadTasks.clear();
		orderData.getQuoteResponse = null;
		orderData.price = 0;
		orderData.text = null;
	}

	// Getters
	public OrderData getOrderData() {
		return orderData;
	}

	public GetQuoteResponse getQuoteResponse() {
		return orderData.getQuoteResponse;
	}

	public MtLanguage getSourceLanguage() {
		return orderData.sourceLanguage;
	}

	public MtLanguage getTargetLanguage() {
		return orderData.targetLanguage;
	}

	public Industry getIndustry() {
		return orderData.industry;
	}

	public String getText() {
		// Replaces a null text with an empty string so that callers and word counting never
		// receive null.
		if (orderData.text == null) {
			orderData.text = "";
		}
		return orderData.text;
	}

	public long getWordCount() {
		long fileWords = orderFileManager.getTotalWordCount();
		return (getText()!= null) ? fileWords + WordCountUtils.analyze(orderData.text).getWordCount()
				: fileWords;
	}

	public void refreshQuoteIfAutomatic() {
		if (automaticRefeshQuote) {
			startQuoteRefresh();
		}
	}

	/**
	 * Each call starts a new thread, so the callbacks fire on that background thread, and two
	 * quick calls run concurrently with no ordering between them.
	 */
	public void startQuoteRefresh() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				if (quoteChangeCallback != null)
					quoteChangeCallback.onCanPlaceOrder(CanPlaceOrder.CALCULATING);

				long wordCount = getWordCount();
				double price;

				price = calculatePrice(wordCount);
				float est;
				// est is 30 up to 100 words, otherwise (words − 100) × 0.33333334 + 34. For
				// example, 400 words gives 134, and the callback receives est × 60 = 8040.
				if (wordCount <= 100) {
					est = 30;
				} else {
					est = ((int) (wordCount - 100)) * (float) 0.33333334 + 34;
				}

				CanPlaceOrder canPlaceOrder = checkCanPlaceOrder();
				if (quoteChangeCallback != null) {
					quoteChangeCallback.onQuoteChanged(price, wordCount,
							est * 60);
					quoteChangeCallback.onCanPlaceOrder(canPlaceOrder);
				}

			}
		}).start();
	}

	/**
	 * Checks run in priority order, and the first failure is returned: unfinished uploads, then
	 * missing content (no files and empty text), then the source language, then the target
	 * language.
	 */
	public CanPlaceOrder checkCanPlaceOrder() {

		String[] fileLinks;
		try {
			fileLinks = orderFileManager.getUploadedLinks();
		} catch (IllegalStateException ise) {
			return CanPlaceOrder.FILE;
		}

		if (fileLinks==null || fileLinks.length==0){
			if (StringUtils.isEmpty(getText()))
				return CanPlaceOrder.CONTENT;
		}

		// A source whose targets came back empty ("nil") needs another source.
		if (getSourceLanguage() == null || getTargetLanguage() != null && "nil".equals(getTargetLanguage().code)) {
			return CanPlaceOrder.SOURCE;
		} else if (getTargetLanguage() == null) {
			return CanPlaceOrder.TARGET;
		} else {
			return CanPlaceOrder.OK;
		}
	}

	/**
	 * Saves the whole OrderData under the static storeKey, then pushes a fresh checkCanPlaceOrder
	 * result. Setters and file callbacks call it.
	 */
	public void saveAndNotify() {
		PendingOrderStore.savePendingOrder(orderData, storeKey);
		if (quoteChangeCallback != null)
			quoteChangeCallback.onCanPlaceOrder(checkCanPlaceOrder());
	}

	/**
	 * Each state's message is read from resources through AppProvider when the enum class first
	 * loads, so AppProvider must be usable by then.
	 */
	public enum CanPlaceOrder {
		CALCULATING(AppProvider.getString2(R.string.calculating)),
		FILE(AppProvider.getString2(R.string.make_sure_all_file_are_uploaded)),
		SOURCE(AppProvider.getString2(R.string.select_a_source_language)),
		TARGET(AppProvider.getString2(R.string.select_a_target_language)),
		CONTENT(AppProvider.getString2(R.string.please_add_content)),
		OK(AppProvider.getString2(R.string.ok_5));
		private String message;

		private CanPlaceOrder(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}

	/**
	 * Serializable snapshot persisted by PendingOrderStore. text starts empty and fileUploadTasks
	 * starts as an empty list, though OrderFileManager's constructor still replaces a null list.
	 */
	public static class OrderData implements Serializable {

		public double price;
		public GetQuoteResponse getQuoteResponse;
		public MtLanguage sourceLanguage;
		public MtLanguage targetLanguage;
		public Industry industry;
		public String text = "";
		public ArrayList<UploadableFile> fileUploadTasks = new ArrayList<UploadableFile>();

	}

}
