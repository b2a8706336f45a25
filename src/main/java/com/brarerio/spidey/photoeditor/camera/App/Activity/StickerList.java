/*
 * Lists sticker image files from folders under the working storage directory: a horizontal row
 * shows one thumbnail per folder, and a three-column grid shows the files of the selected folder.
 * onCreate collects the folder names from the intent extras and reads each folder once to take its
 * first file as that folder's thumbnail. It then wires both lists through setupList and opens the
 * first folder. Taps on either list reach one shared listener, which tells the lists apart by
 * their parent view. A broadcast with action "ACTION_LIST" closes the screen, and the receiver is
 * unregistered in onDestroy.
 */
package com.brarerio.spidey.photoeditor.camera.App.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarerio.spidey.photoeditor.camera.App.R;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AdConstants;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.ItemSpacingDecoration;
import com.brarerio.spidey.photoeditor.camera.App.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoGalleryAdapter;
import com.brarerio.spidey.photoeditor.camera.App.adapter.PhotoThumbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sticker folders named by Edit_photo ("c1".."c20", or "sticker_type" = "kid") shown as a row of
 * categories, each by its first sticker, and the chosen folder's stickers in a grid. The files are
 * the ones Edit_photo unzipped under AdConstants.STORAGE_DIR.
 */
public class StickerList extends BaseAdActivity {

    /**
     * Kept so the shared click listener can tell a category tap from a sticker tap by comparing
     * the tapped cell's parent with this view.
     */
    private RecyclerView categoryView;
    private PhotoGalleryAdapter stickerAdapter;
    /**
     * Folder names in category order; index i matches index i of the thumbnail list given to the
     * category adapter, so a category position selects folders.get(position).
     */
    private ArrayList<String> folders = new ArrayList<>();
    /**
     * The paths the grid currently shows; showCategory replaces this field and the adapter's data
     * together, so a grid position indexes the same list here.
     */
    private ArrayList<String> stickers = new ArrayList<>();

    // StikerEdit sends this once the edited sticker is saved, just before it hands it to Edit_photo.
    BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an extra "FINISHLIST" equal to "FINISH" closes the list; any other broadcast
            // with this action is ignored.
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    // Shared by both lists: a category tap refills the grid, a sticker tap opens it in StikerEdit.
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView parent = (RecyclerView) v.getParent();
            // NO_POSITION comes back when the tapped view no longer maps to an adapter item, for
            // example while it is being removed, so the tap is dropped rather than indexing a list
            // with -1.
            int position = parent.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (parent == categoryView) {
                showCategory(position);
            } else {
                Intent intent = new Intent(getHostActivity(), StikerEdit.class);
                // The grid position indexes stickers, which is why showCategory must keep that
                // field in step with the grid adapter.
                intent.putExtra("sticker_path", stickers.get(position));
                startActivity(intent);
            }
        }
    };

    private ArrayList<String> listStickers(String folder) {
        ArrayList<String> paths = new ArrayList<>();
        // STORAGE_DIR ends with a slash and the folder names are relative, so a name such as
        // "sticker/kid/" becomes a path inside the working folder; listFiles gives null when the
        // folder is missing or is not a directory, and that yields an empty list.
        File[] files = new File(AdConstants.STORAGE_DIR + folder).listFiles();
        if (files != null) {
            // File order compares path text, so "10.png" comes before "2.png"; the category
            // thumbnail is the first file in this order.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only plain files become stickers.
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private void showCategory(int position) {
        // The folder is read from disk again on every category tap, so files added since onCreate
        // appear.
        stickers = listStickers(folders.get(position));
        stickerAdapter.setPaths(stickers);
    }

    private void setupList(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(layoutManager);
        // Each call adds one more decoration, so setupList must run only once per list.
        recyclerView.addItemDecoration(new ItemSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setAdapter(adapter);
        // The photo adapters have no click listener of their own, so each cell gets one as it is added.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Runs on every attach, recycled cells included, so every cell on screen carries
                // the shared listener.
                view.setOnClickListener(itemClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        // The kids button sends only "sticker_type"; the others fill c1..c20, "NO/NO/NO" marking an unused slot.
        if ("kid".equals(getIntent().getStringExtra("sticker_type"))) {
            folders.add("sticker/kid/");
        } else {
            // Slots c1 to c20 are read in order, and missing or "NO/NO/NO" slots are skipped, so
            // positions close up: if only c1 and c3 are set, the c3 folder becomes position 1.
            for (int i = 1; i <= 20; i++) {
                String folder = getIntent().getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    folders.add(folder);
                }
            }
        }
        ArrayList<String> thumbs = new ArrayList<>();
        for (String folder : folders) {
            ArrayList<String> files = listStickers(folder);
            // An empty or missing folder still gets an entry, the empty string, so thumbs stays
            // index-aligned with folders.
            thumbs.add(files.isEmpty() ? "" : files.get(0));
        }

        PhotoThumbAdapter categoryAdapter = new PhotoThumbAdapter(getHostActivity());
        stickerAdapter = new PhotoGalleryAdapter(getHostActivity());
        categoryView = (RecyclerView) findViewById(R.id.recyclerCategory);
        setupList(categoryView, new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false), categoryAdapter);
        setupList((RecyclerView) findViewById(R.id.recyclerSticker), new GridLayoutManager(getHostActivity(), 3), stickerAdapter);
        categoryAdapter.setPaths(thumbs);
        // With no folders, both lists stay empty; showCategory(0) would otherwise fail on
        // folders.get(0).
        if (!folders.isEmpty()) {
            showCategory(0);
        }

        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Registered here and unregistered in onDestroy, so the screen listens for the close
        // broadcast for its whole life.
        registerReceiver(listReceiver, new IntentFilter("ACTION_LIST"));
        if (AppUtils.shouldShowAd(getHostActivity())) {
            initAdLayout(R.id.adLayout);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch logs that and
            // still lets super.onDestroy() run.
            unregisterReceiver(listReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }
}
