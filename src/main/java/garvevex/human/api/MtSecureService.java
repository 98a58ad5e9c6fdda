/*
 * Retrofit interface for the endpoints reached through MtSecureClient and its token and locale
 * interceptors. It covers the user profile, credit purchase and balance, promotions, task
 * claiming, completion, cancellation, discussion and rating, paged project and transaction lists,
 * order placement and Alipay signing. Every method returns void and delivers its result
 * asynchronously through retrofit's Callback or MtCallback.
 */
package garvevex.human.api;

import java.util.ArrayList;

import garvevex.common.api.MtCallback;
import garvevex.common.api.user.MtUser;
import garvevex.human.api.order.OrderResponse;
import garvevex.human.api.response.specialreponseobjects.CancelResponse;
import garvevex.human.api.response.specialreponseobjects.ClaimResponse;
import garvevex.human.api.response.specialreponseobjects.CompleteTaskResponse;
import garvevex.human.api.response.specialreponseobjects.CreditResponse;
import garvevex.human.api.response.specialreponseobjects.Discussion;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;
import garvevex.human.api.response.specialreponseobjects.SignAlipayResponse;
import garvevex.human.api.response.specialreponseobjects.SpecialOffer;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.api.response.specialreponseobjects.VerifyPaymentResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;

public interface MtSecureService {

	@GET("/api/user")
	public void getUserDetail(retrofit.Callback<MtUser> response);

	
	/**
	 * Sends the amount together with the gateway's transaction id, name and raw response as
	 * multipart form parts to the buycredits endpoint.
	 */
	@Multipart
	@POST("/api/buycredits")
	public void verifyPayment(
			@Part("amount") double amount,
			@Part("transaction_id") String transactionId,
			@Part("gateway_name") String gatewayName,
			@Part("gateway_response") String gatewayResponse,
			MtCallback<VerifyPaymentResponse> resp);
	
	@GET("/api/promotion")
	public void getPromotion(
			MtCallback<ArrayList<SpecialOffer>> resp);
	@Multipart
	@POST("/api/completes/tasks")
	public void completeTask(
			@Part("task_id") int task_id,
			@Part("text") String text,
			MtCallback<CompleteTaskResponse> resp);
	/**
	 * Claiming is a GET request, and the task id travels as the taskId query parameter rather than
	 * as a form part.
	 */
	@GET("/api/claimnow")
	public void claimNow(
			@Query("taskId") int task_id,
			MtCallback<ClaimResponse> resp);

	/**
	 * Both cancel calls are POSTs without a body that carry the id only in the query string:
	 * translators cancel by taskId, customers by orderId.
	 */
	@POST("/api/tasks/cancels")
	public void cancelTasksTranslator(@Query("taskId") int task_id,
										MtCallback<CancelResponse> cancelTasksResponse);
	@POST("/api/orders/cancels")
	public void cancelOrderCustomer(@Query("orderId") int order_id,
									MtCallback<CancelResponse> cancelTasksResponse);

	/**
	 * The result type is Object, so the callback receives the converter's generic form rather than
	 * a model class.
	 */
	@GET("/api/translator")
	public void getTranslators(
			@Query("pairId") int pairId,
			@Query("industryId") int industryId, Callback<Object> resp);
	
	/**
	 * userTaskList and translatorTaskList hit the same /api/project endpoint with identical query
	 * parameters, and they differ only in the model the response is parsed into.
	 */
	@GET("/api/project")
	public void userTaskList(@Query("translation_type") String translation_type, @Query("status") String status
			, @Query("page") int page, @Query("records_per_page") int records_per_page,  MtCallback<GetUserTaskResponse> response);
	
	@GET("/api/project")
	public void translatorTaskList(@Query("translation_type") String translation_type, @Query("status") String status
			, @Query("page") int page, @Query("records_per_page") int records_per_page,  MtCallback<GetTranslatorTaskReponse> response);
	
	/**
	 * Pages with the same page and records_per_page parameters that the project lists use.
	 */
	@GET("/api/transaction")
	public void getTransaction(
			@Query("page") int page,
			@Query("records_per_page") int records_per_page,
			MtCallback<GetTransactionResponse> transResponse);
	
	/**
	 * The order detail arrives as untyped Object, so callers must read its fields without a model.
	 */
	@GET("/api/order")
	public void getOrderDetail(
			@Query("orderId") int orderId, MtCallback<Object> resp);
	
	@GET("/api/task")
	public void getTaskDetails(
			@Query("task_id") int taskId, MtCallback<TaskDetail> resp);
	
	@GET("/api/discussion")
	public void getTaskDiscussion(
			@Query("task_id") int taskId, MtCallback<ArrayList<Discussion>> resp);
	/**
	 * Posts the message as a form part keyed by task_id, and the callback receives the reply as a
	 * plain String.
	 */
	@Multipart
	@POST("/api/discussions")
	public void postTaskDiscussion(@Part("task_id") int taskId,
			@Part("message") String message, MtCallback<String> callback);

	/**
	 * The float rating and the comments go as multipart parts; like the discussion post, the
	 * callback receives a String.
	 */
	@Multipart
	@POST("/api/ratings")
	public void postTaskRating(@Part("task_id") int taskId,
			@Part("rating") float rating,
			@Part("comments") String comments,
			 MtCallback<String> callback);

	/**
	 * The source file is sent as a plain string part named source_file, not as file content. The
	 * word count is sent as a long and the translation type as an int.
	 */
	@Multipart
	@POST("/api/orders")
	public void placeOrder (@Part("source_language_code") String sourceLang,
			@Part("target_language_code") String targetLang,
			@Part("industry_id") int industryId,
			@Part("num_of_words") long numOfWords,
			@Part("text") String text,
			@Part("source_file")  String filePath,
			@Part("translation_type") int translationType,
			MtCallback<OrderResponse> callback);

	@GET("/api/credit")
	public void getCredit(MtCallback<CreditResponse> creditCallback);

	/**
	 * Signing is a GET request, with the order id, total amount and subject passed as query
	 * parameters.
	 */
	@GET("/api/ali/pay/sign")
	public void signAlipay(@Query("order_id") String orderId
								, @Query("total_amount") double totalAmount
								, @Query("subject") String subject
								, MtCallback<SignAlipayResponse> signAlipayResponseCallback);


}
