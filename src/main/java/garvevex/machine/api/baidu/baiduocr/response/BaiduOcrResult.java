package garvevex.machine.api.baidu.baiduocr.response;

import java.util.List;

/**
 * Reply of the OCR service: the recognized text pieces, or on a refused request only the message.
 */
public class BaiduOcrResult {
    public String errMsg;
    public List<BaiduRet> retData;
}
