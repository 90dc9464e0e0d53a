// Stand-in for the maker's library (cn.drabevex.easyandroid), which can't be had: only what the app calls.
package cn.drabevex.easyandroid.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;

/** A small chain over a Glide request. */
public class GlideUtils {
    private final RequestManager manager;
    private RequestBuilder<Drawable> request;

    private GlideUtils(RequestManager manager) {
        this.manager = manager;
    }

    public static GlideUtils with(Context context) {
        return new GlideUtils(Glide.with(context));
    }

    public GlideUtils load(Object model) {
        request = manager.load(model);
        return this;
    }

    public GlideUtils placeholder(int resId) {
        request = request.placeholder(resId);
        return this;
    }

    public GlideUtils error(int resId) {
        request = request.error(resId);
        return this;
    }

    public GlideUtils roundedCorners(int radius) {
        request = request.transform(new RoundedCorners(Math.max(1, radius)));
        return this;
    }

    public GlideUtils listener(RequestListener<Drawable> listener) {
        request = request.listener(listener);
        return this;
    }

    public GlideUtils circleCrop() {
        request = request.circleCrop();
        return this;
    }

    public void into(ImageView imageView) {
        request.into(imageView);
    }
}
