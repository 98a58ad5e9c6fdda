/*
 * A lazily created single client whose service talks to the OAuth token and logout endpoints; the
 * two extra constructor arguments are passed as null.
 */
package garvevex.common.api.auth;

import garvevex.common.api.GenericMtApiClient;

public class MtAuthClient extends GenericMtApiClient<MtAuthService>{
    private static MtAuthClient instance;
    public MtAuthClient(Class<MtAuthService> cls) {
        super(cls, null, null);
    }

    public static MtAuthClient getInstance() {
        if(instance == null)
            instance = new MtAuthClient(MtAuthService.class);
        return instance;
    }
}
