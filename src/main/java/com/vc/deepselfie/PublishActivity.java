/*
 * Decodes the file named by the PATH_KEY extra into the screen's image view, and starts it if the
 * drawable is animated. The share button sends the same file through the system chooser.
 */
package com.vc.deepselfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/** Shows the image or GIF named by the PATH_KEY extra, and shares it. */
public class PublishActivity extends Activity {
    private static final String TAG = "PublishActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        final File file = new File(getIntent().getStringExtra("PATH_KEY"));

        try {
            // An animated GIF plays where ImageDecoder exists; before that its first frame shows.
            Drawable drawable = Build.VERSION.SDK_INT >= 28
                    ? ImageDecoder.decodeDrawable(ImageDecoder.createSource(file))
                    : Drawable.createFromPath(file.getPath());
            ((ImageView) findViewById(R.id.publish_image)).setImageDrawable(drawable);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            // If decoding fails, the image view stays empty, but the share button is still wired
            // and sends the file.
            Log.e(TAG, Log.getStackTraceString(e));
        }

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from the extension alone, so any name that does not end in
                // ".gif" is sent as a PNG.
                share.setType(file.getName().endsWith(".gif") ? "image/gif" : "image/png");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
