/*
 * Turns an Order into PlaceOrderDetails only when checkCanPlaceOrder returns OK; otherwise it
 * throws an MtException carrying that state's message. It gathers the uploaded file links, word
 * count, text and price, and tags the result with a random UUID.
 */
package garvevex.human.api.order;

import java.util.HashMap;
import java.util.UUID;

import garvevex.common.api.error.MtException;
import garvevex.human.api.payable.PlaceOrderDetails;

public class PlaceOrderHelper {

	public static PlaceOrderDetails createPlaceOrderDetails(Order order)
			throws MtException {
		Order.CanPlaceOrder canPlaceOrder = order.checkCanPlaceOrder();

		if (canPlaceOrder != Order.CanPlaceOrder.OK)
			throw new MtException(canPlaceOrder.getMessage());

		// checkCanPlaceOrder fetched these links but did not return them, so they are read again
		// here; a failure reports the FILE message.
		String[] fileLinks;
		try {
			fileLinks = order.orderFileManager.getUploadedLinks();
		} catch (IllegalStateException ise) {
			throw new MtException(Order.CanPlaceOrder.FILE.getMessage());
		}

		long wordCount = order.getWordCount();

		HashMap<String, String> fileMap = new HashMap<String, String>();

		// Each link maps to itself, so duplicate links collapse into one entry.
		for (String file : fileLinks) {
			fileMap.put(file, file);
		}

		// The industry id defaults to 1 when no industry is selected.
		int industryId = (order.getIndustry() != null) ? order.getIndustry().id
				: 1;

		PlaceOrderDetails details = new PlaceOrderDetails();

		details.sourceLangCode = order.getSourceLanguage().code;
		details.targetLangCode = order.getTargetLanguage().code;
		details.industryId = industryId;
		details.wordCount = wordCount;
		details.text = order.getText();
		details.price = order.calculatePrice(wordCount);
		details.fileMap = fileMap;
		details.id = UUID.randomUUID().toString();

		return details;

	}
}
