/*
 * Turns typed text into a transparent PNG image. onCreate loads every font file under the assets
 * "fonts" folder and a fixed colour list, and marks the first entry of each list as chosen. It
 * hands both lists to grid adapters; tapping a grid cell moves the mark and restyles the input
 * through applyStyle. On done, saveText measures each line with a Paint copied from the input's
 * current typeface, colour and size, then draws the lines centred into a bitmap of exactly that
 * size. It writes the bitmap to text.png in the app's files folder and returns that path as the
 * activity result.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.adapter.ColorAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.FontAdapter;
import com.brarerio.spidey.photoeditor.camera.App.options.Option;
import com.brarerio.spidey.photoeditor.camera.App.options.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Text screen started by MagicActivity for request 444. The typed text is drawn in the chosen font
 * and colour onto a transparent bitmap just big enough for it, saved as a PNG and returned under
 * "text_path".
 */
public class TextActivity extends BaseAdActivity {

    private EditText textInput;
    private FontAdapter fontAdapter;
    private ColorAdapter colorAdapter;
    private ArrayList<Setting> fonts = new ArrayList<>();
    private ArrayList<Option> colors = new ArrayList<>();
    /**
     * Index of the chosen font in fonts; it starts at 0, the only entry created with true.
     */
    private int fontPosition = 0;
    private int colorPosition = 0;
    /**
     * Colour codes in grid order; each becomes one Option whose label applyStyle parses with
     * Color.parseColor, and the first one is the starting colour.
     */
    private String[] colorCodes = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#00BCD4", "#4CAF50", "#FFEB3B", "#FF9800", "#795548"};

    // Shows the selected font and colour on the typed text.
    private void applyStyle() {
        // With no font assets the list is empty and the input keeps its default typeface; colours
        // need no such check, because colorCodes always fills colors.
        if (!fonts.isEmpty()) {
            textInput.setTypeface(Typeface.createFromAsset(getAssets(), fonts.get(fontPosition).label));
        }
        textInput.setTextColor(Color.parseColor(colors.get(colorPosition).label));
    }

    private void saveText() {
        // split drops trailing empty strings, so trailing line breaks add no height, and text made
        // only of line breaks gives an empty array.
        String[] lines = textInput.getText().toString().split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(textInput.getTypeface());
        paint.setColor(textInput.getCurrentTextColor());
        paint.setTextSize(textInput.getTextSize());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this is the full height of one line; for example, ascent -40 and
        // descent 10 give 50.
        float lineHeight = metrics.descent - metrics.ascent;
        float width = 0;
        // The bitmap is as wide as the widest line.
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // Nothing typed: the screen closes without a result.
        if (width == 0) {
            finish();
            return;
        }
        // The height is one line height per line, rounded up, so two lines of 50 give a 100-pixel
        // bitmap; an ARGB_8888 bitmap starts fully transparent, so only the glyphs show.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With CENTER alignment the x passed is the middle of each line, so width / 2 centres
        // every line within the widest one.
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], width / 2, i * lineHeight - metrics.ascent, paint);
        }
        // Kept in the app's files, not in the save folder that My Works lists: MagicActivity only decodes it.
        File file = new File(getFilesDir(), "text.png");
        // Each save overwrites the same text.png; try-with-resources closes the stream on both the
        // success and failure paths.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.logException(e);
            Toast.makeText(getHostActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
            // On a write failure the screen stays open and shows a message, so the user can press
            // done again.
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("text_path", file.getAbsolutePath());
        // The caller reads the path from "text_path" in its onActivityResult.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textInput = (EditText) findViewById(R.id.edt_text);
        try {
            // The list gives bare file names, so the folder prefix is added to form the asset
            // paths that createFromAsset takes.
            for (String name : getAssets().list("fonts")) {
                // fonts.isEmpty() is true only for the first name added, so that entry alone gets
                // true, matching fontPosition 0.
                fonts.add(new Setting("fonts/" + name, fonts.isEmpty()));
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        for (String code : colorCodes) {
            // By the same rule only the first colour gets true, matching colorPosition 0.
            colors.add(new Option(code, colors.isEmpty()));
        }
        fontAdapter = new FontAdapter(getHostActivity());
        fontAdapter.setItems(fonts);
        colorAdapter = new ColorAdapter(getHostActivity());
        colorAdapter.setItems(colors);
        // Runs once before any tap, so the input already shows the starting font and colour.
        applyStyle();

        GridView fontGrid = (GridView) findViewById(R.id.grid_font);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the same Setting objects, so flipping the flags moves its mark.
                fonts.get(fontPosition).enabled = false;
                // The old mark is cleared before the index moves, so exactly one font stays
                // marked.
                fontPosition = position;
                fonts.get(fontPosition).enabled = true;
                fontAdapter.notifyDataSetChanged();
                applyStyle();
            }
        });
        GridView colorGrid = (GridView) findViewById(R.id.grid_color);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                colors.get(colorPosition).enabled = false;
                // Same mark-moving order as the font grid, so exactly one colour stays marked.
                colorPosition = position;
                colors.get(colorPosition).enabled = true;
                colorAdapter.notifyDataSetChanged();
                applyStyle();
            }
        });

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.txt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveText either finishes with a result, finishes without one when nothing was
                // typed, or stays open after a write failure.
                saveText();
            }
        });
        if (AppUtils.shouldShowAd(getHostActivity())) {
            initAdLayout(R.id.adLayout);
        }
    }
}
