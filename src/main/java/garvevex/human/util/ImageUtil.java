/*
 * Loads an image URL with Glide into an ImageView, resized to width by height pixels and
 * center-cropped to fill it.
 */
package garvevex.human.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageUtil {
    public static void loadImage(Context context, ImageView imageView, String url, int width, int height) {
        Glide.with(context).load(url)
                .override(width, height)
                .centerCrop()
                .into(imageView);
    }
}
