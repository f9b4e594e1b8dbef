// Stand-in for Glide (served, but it needs androidx libraries that are not): it only sets a
// loaded bitmap on the view, with no caching.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class Glide {
    private Bitmap bitmap;

    public static Glide with(Activity activity) {
        return new Glide();
    }

    public Glide load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public Glide diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public Glide skipMemoryCache(boolean skip) {
        return this;
    }

    public void into(ImageView view) {
        view.setImageBitmap(bitmap);
    }
}
