package garvevex.common.storage;

import com.google.gson.reflect.TypeToken;

import garvevex.common.api.user.MtUser;

/**
 * The subclass keeps the MtUser type at runtime for Gson despite erasure.
 */
final class LoggedUserStore$5 extends TypeToken<MtUser>
{
}
