/*
 * Adapts Android bitmaps to the gifencoder library. start must come first to set the stream, then
 * addFrame is called for each frame, and finish closes the GIF.
 */
package com.vc.deepselfie.utils;

import android.graphics.Bitmap;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the added frames as one looping GIF, sized by the first frame. */
public class AnimatedGifEncoder {
    private OutputStream out;
    private GifEncoder encoder;

    public void start(OutputStream out) {
        this.out = out;
    }

    public void addFrame(Bitmap frame) throws IOException {
        int w = frame.getWidth(), h = frame.getHeight();
        // The encoder is created lazily, with the first frame's size.
        if (encoder == null) {
            encoder = new GifEncoder(out, w, h, 0);
        }
        // Copies all w × h ARGB pixels row by row, with a stride of w.
        int[] px = new int[w * h];
        frame.getPixels(px, 0, w, 0, 0, w, h);
        encoder.addImage(px, w, new ImageOptions());
    }

    public void finish() throws IOException {
        // Needs at least one added frame, since the encoder exists only after the first addFrame.
        encoder.finishEncoding();
    }
}
