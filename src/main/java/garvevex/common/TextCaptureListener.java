/*
 * Names a callback interface that receives captured text as a String.
 */
package garvevex.common;

import garvevex.common.callbackutils.TCallback;

public interface TextCaptureListener extends TCallback<String>{
}
