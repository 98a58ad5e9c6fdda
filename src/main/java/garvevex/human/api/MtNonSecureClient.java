/*
 * Lazily creates one shared client for MtNonSecureService, passing the generic base null for both
 * its interceptor list and its authenticator.
 */
package garvevex.human.api;

import garvevex.common.api.GenericMtApiClient;

public class MtNonSecureClient extends GenericMtApiClient<MtNonSecureService> {

	public MtNonSecureClient(Class<MtNonSecureService> claz) {
		super(claz, null, null);

	}

	private static MtNonSecureClient instance = null;

	public static MtNonSecureClient getInstance() {
		if (instance == null) {
			instance = new MtNonSecureClient(MtNonSecureService.class);
		}
		return instance;
	}
}
