/*
 * Lazily creates one shared client for MtSecureService, configured with a token interceptor, a
 * locale interceptor and a TokenAuthenticator.
 */
package garvevex.human.api;

import com.squareup.okhttp.Interceptor;

import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.auth.AddLocaleInterceptor;
import garvevex.common.api.auth.AddTokenInterceptor;
import garvevex.common.api.auth.TokenAuthenticator;

public class MtSecureClient extends GenericMtApiClient<MtSecureService> {
	/**
	 * Filled once when the class loads, token interceptor first and then locale; every constructed
	 * client receives this same list.
	 */
	static List<Interceptor> interceptors = new ArrayList<Interceptor>();
	static {
		interceptors.add(new AddTokenInterceptor());
		interceptors.add(new AddLocaleInterceptor());
	}
	public MtSecureClient(Class<MtSecureService> claz) {
		super(claz, interceptors, new TokenAuthenticator());
	}

	private static MtSecureClient instance = null;

	public static MtSecureClient getInstance() {
		if (instance == null) {
			instance = new MtSecureClient(MtSecureService.class);
		}
		return instance;
	}
}
