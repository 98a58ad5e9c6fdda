package garvevex.common.api;

import com.google.gson.JsonDeserializer;
import com.google.gson.TypeAdapter;

import java.util.Date;

import garvevex.common.api.error.MtServerError;
import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;
import garvevex.human.api.response.specialreponseobjects.GetTranslatorTaskReponse;
import garvevex.human.api.response.specialreponseobjects.GetUserTaskResponse;

/**
 * <h2>TypeAdapters</h2>
 * 
 * Here we are providing a set of helper fields that will be used
 * thorough this package to provide custom deserializers for our {@link com.google.gson.Gson} instances.
 *
 */
public class TypeAdapters {

	// User Task Adapter
	public final static JsonDeserializer<GetUserTaskResponse> userTaskAdapter = new UserTaskDeserializer();
	
	// Translator Task Adapter
	public final static JsonDeserializer<GetTranslatorTaskReponse> translatorTaskAdapter = new TranslatorTaskDeserializer();

    // Transactions Adapter
    public final static JsonDeserializer<GetTransactionResponse> transactionAdapter = new TransactionDeserializer();

    // Server Error Adapter
    public final static JsonDeserializer<MtServerError> serverErrorAdapter = new ServerErrorDeserializer();

    /**
     * A full TypeAdapter rather than a deserializer, so it also controls writing. It accepts
     * numbers sent as JSON strings and reads an empty string as 0.
     */
    public final static TypeAdapter<Double> doubleAdapter = new DoubleTypeAdapter();

    /**
     * Follows the same rules as doubleAdapter. A string that is not a whole number, such as "1.5",
     * throws NumberFormatException.
     */
    public final static TypeAdapter<Integer> integerAdapter = new IntegerTypeAdapter();

    // Date Adapter
    public final static JsonDeserializer<Date> dateAdapter = new DateDeserializer();

}
