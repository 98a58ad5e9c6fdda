/*
 * Retrofit interface for the endpoints that MtNonSecureClient serves without interceptors: file
 * word counting, source and target language lists, industries and quote pricing. uploadFile
 * returns its response directly, so it blocks the calling thread until the server replies. Every
 * other method returns void and delivers its result through a callback.
 */
package garvevex.human.api;

import garvevex.common.api.MtCallback;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;
import garvevex.human.api.response.specialreponseobjects.GetAllLanguagesResponse;
import garvevex.human.api.response.specialreponseobjects.GetQuoteResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface MtNonSecureService {
	// Declares all non authorized API methods

	@Multipart
	@POST("/api/nonsecure/wordcounts")
	public FileUploadResponse uploadFile(@Part("file") TypedFile fileDesc);

	@GET("/api/nonsecure/language")
	public void getLanguages(
			retrofit.Callback<GetAllLanguagesResponse> response);

	/**
	 * Multipart POST that sends the chosen source code as the form part language_code; the reply
	 * uses the same model as the full language list.
	 */
	@Multipart
	@POST("/api/nonsecure/languages")
	public void getTargetLanguages(@Part("language_code") String srcLangCode,
			retrofit.Callback<GetAllLanguagesResponse> response);

	@GET("/api/nonsecure/industry")
	public void getIndustries(retrofit.Callback<Object> response);

	/**
	 * Every quote input, including the word count, travels as a string form part, and the result
	 * comes through MtCallback rather than retrofit's Callback.
	 */
	@Multipart
	@POST("/api/nonsecure/quotes")
	public void getQuotePrice(
			@Part("source_language_code") String sourceLangCode,
			@Part("target_language_code") String targetLangCode,
			@Part("industry_code") String industryCode,
			@Part("number_of_words") String numberOfWords,
			MtCallback<GetQuoteResponse> response);

}
