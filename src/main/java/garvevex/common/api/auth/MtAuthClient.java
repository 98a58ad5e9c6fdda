package garvevex.common.api.auth;

import garvevex.common.api.GenericMtApiClient;

public class MtAuthClient extends GenericMtApiClient<MtAuthService>{
    private static MtAuthClient instance;
    public MtAuthClient(Class<MtAuthService> service_klass) {
        super(service_klass, null, null);
    }

    public static MtAuthClient initGson() {
        if(instance == null)
            instance = new MtAuthClient(MtAuthService.class);
        return instance;
    }
}
