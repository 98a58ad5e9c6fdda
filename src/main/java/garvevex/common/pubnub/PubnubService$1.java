package garvevex.common.pubnub;

/**
 * Has no members and no behavior.
 */
class PubnubService$1 {
}
