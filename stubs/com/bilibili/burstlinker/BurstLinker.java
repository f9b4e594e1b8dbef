// Stand-in for the native BurstLinker GIF encoder, handing on to com.squareup:gifencoder.
package com.bilibili.burstlinker;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class BurstLinker {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private OutputStream out;
    private GifEncoder encoder;

    public void init(int width, int height, String path, int threads) throws IOException {
        out = new FileOutputStream(path);
        encoder = new GifEncoder(out, width, height, 0);
    }

    /**
     * Quantizer and dither are ignored here, unlike the native encoder, which picks its colour
     * reduction from them; init ignores threads too.
     */
    public void connect(Bitmap bitmap, int quantizer, int dither, int left, int top, int delayMs) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        encoder.addImage(px, w, new ImageOptions().setLeft(left).setTop(top).setDelay(delayMs, TimeUnit.MILLISECONDS));
    }

    public void release() {
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
