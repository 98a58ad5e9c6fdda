/*
 * Lazily created shared client for the registration service, built with no interceptors or
 * authenticator, so no debug interceptor is attached.
 */
package garvevex.common.api;

public class MtRegisterClient extends GenericMtApiClient<MtRegisterService> {

    private static MtRegisterClient instance;

    public MtRegisterClient(Class<MtRegisterService> cls) {
        super(cls, null, null);
    }

    public static MtRegisterClient getInstance() {
        if (instance == null) {
            instance = new MtRegisterClient(MtRegisterService.class);
        }

        return instance;
    }
}
