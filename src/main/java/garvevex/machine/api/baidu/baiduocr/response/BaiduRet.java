package garvevex.machine.api.baidu.baiduocr.response;

import android.graphics.RectF;

/**
 * One recognized piece of text. rect is its box in pixels of the image sent; screenRect and
 * translatedWord are filled in by the screen-capture translation.
 */
public class BaiduRet {
    public String word;
    public Rect rect;
    public RectF screenRect;
    public String translatedWord;

    public static class Rect {
        public int left;
        public int top;
        public int width;
        public int height;
    }
}
