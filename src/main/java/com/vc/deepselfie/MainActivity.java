/*
 * Builds the launcher's category list from the Trending string followed by the folder name of each
 * AppConst.IMG_MENUS entry, and wires three buttons that open the photo screen or the live screen.
 * Every button goes through start, which writes the chosen category into Session.CATEGORY_ID and
 * an input-source value into DeepSelfiePhoto.INPUT_SOURCE before launching, so the next screen
 * takes its setup from these static fields and not from the intent.
 */
package com.vc.deepselfie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.vc.deepselfie.consts.AppConst;
import com.vc.deepselfie.consts.Session;

import java.util.ArrayList;
import java.util.List;

/** The launcher: picks a category (Trending first) and a mode. */
public class MainActivity extends Activity {
    private Spinner category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<String> names = new ArrayList<>();
        names.add(getString(R.string.trending));
        for (String menu : AppConst.IMG_MENUS) {
            // Keeps only the part before the comma, so "celebrity,3" shows as "celebrity" and list
            // position i + 1 matches IMG_MENUS index i.
            names.add(menu.split(",")[0]);
        }
        category = findViewById(R.id.category);
        category.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));

        findViewById(R.id.photo_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(DeepSelfiePhoto.class, 256);
            }
        });
        findViewById(R.id.photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start(DeepSelfiePhoto.class, 258);
            }
        });
        findViewById(R.id.live_selfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current INPUT_SOURCE back unchanged, so the live screen keeps
                // whatever value the last photo button stored.
                start(DeepSelfieActivity.class, DeepSelfiePhoto.INPUT_SOURCE);
            }
        });
    }

    private void start(Class<? extends Activity> screen, int inputSource) {
        // Trending is the first entry, so the spinner position is one past the IMG_MENUS index.
        Session.CATEGORY_ID = category.getSelectedItemPosition() - 1;
        // Both static fields must be written before startActivity, because the started screen
        // reads them from shared state.
        DeepSelfiePhoto.INPUT_SOURCE = inputSource;
        startActivity(new Intent(this, screen));
    }
}
