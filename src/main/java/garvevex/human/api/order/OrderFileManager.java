/*
 * Manages the files attached to an Order, keeping them in the order's OrderData list so they
 * persist with it. Each file gets a secondary upload callback: on error it saves and notifies the
 * order, and on success it also starts a quote refresh. attachAllCallbacks re-establishes these
 * callbacks for files already in the list. Word counts and download links come from each file's
 * upload response.
 */
package garvevex.human.api.order;

import android.webkit.MimeTypeMap;

import java.io.Serializable;
import java.util.ArrayList;

import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;
import garvevex.human.listeners.FileUploadCallback;

public class OrderFileManager implements Serializable {

	Order order;

	public OrderFileManager(Order order) {
		this.order = order;
		if (this.order.getOrderData().fileUploadTasks == null) {
			this.order.getOrderData().fileUploadTasks = new ArrayList<UploadableFile>();
			order.saveAndNotify();
		}
	}

	/**
	 * Looks up the type from the URL's extension and returns null when Android's MimeTypeMap knows
	 * no type for it.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	public void attachAllCallbacks() {
		for (UploadableFile uf : getFileUploadTasks()) {
			attachCallback(uf);
		}
	}

	public void attachCallback(UploadableFile uploadableFile) {
		uploadableFile.setSecondaryCallback(new FileUploadCallback() {

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(MtException e) {
				order.saveAndNotify();
			}

			@Override
			public void onUploaded(FileUploadResponse response) {
				order.saveAndNotify();
				order.startQuoteRefresh();
			}
		});
	}

	public UploadableFile addFile(String filePath) {
		UploadableFile file = new UploadableFile(filePath, getMimeType(filePath));
		getFileUploadTasks().add(
				(file));
		attachCallback(file);
		order.saveAndNotify();
		return file;
	}

	/**
	 * Throws as soon as any file lacks an upload link, so a returned array is always fully filled;
	 * with no files it returns an empty array.
	 */
	public String[] getUploadedLinks() throws IllegalStateException {
		ArrayList<UploadableFile> listToUpload = getFileUploadTasks();
		String[] files = new String[listToUpload.size()];

		int i = 0;
		for (UploadableFile uf : listToUpload) {
			if (uf.fileUploadResponse != null
					&& uf.fileUploadResponse.link != null) {
				files[i++] = uf.fileUploadResponse.link;
			} else {
				throw new IllegalStateException("Not all files uploaded");
			}
		}
		return files;
	}

	public ArrayList<UploadableFile> getFileUploadTasks() {
		return order.getOrderData().fileUploadTasks;
	}

	/**
	 * Files without an upload response add nothing, so the total grows only as uploads complete.
	 */
	public long getTotalWordCount() {
		long wordCount = 0;
		for (UploadableFile uf : getFileUploadTasks()) {
			if (uf.fileUploadResponse != null) {
				wordCount += uf.fileUploadResponse.wordCount;
			}
		}
		return wordCount;
	}

	public void removeAllFiles() {
		// Iterate over a copy so that removing from the list is safe
		for (UploadableFile file : new ArrayList<UploadableFile>(order.getOrderData().fileUploadTasks)) {
			// Each file's upload is cancelled and its secondary callback cleared, so a late result
			// no longer reaches this order.
			file.cancelUpload();
			order.getOrderData().fileUploadTasks.remove(file);
			file.setSecondaryCallback(null);
		}
		// Refreshes and saves once after all removals, so the quote reflects the emptied list.
		order.startQuoteRefresh();
		order.saveAndNotify();

	}

	
}
