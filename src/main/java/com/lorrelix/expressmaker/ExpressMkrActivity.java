/*
 * Builds one emoji from one picked picture per part. onCreate keeps only the model's non-empty
 * pages, filling tabs and parts in step, and starts each pick on its part's first picture. Each
 * pager page is a six-column grid, and a tap replaces that part's pick and redraws the preview.
 * save writes the same composition as a PNG, posts RefreshCustomEmojiEvent and closes the screen.
 */
package com.lorrelix.expressmaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.api.model.RefreshCustomEmojiEvent;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.widgets.LorrelixToolbar;
import com.lorrelix.expressmaker.util.PositionUtil;
import com.lorrelix.expressmaker.widget.ExpressEditAdapter;
import com.lorrelix.expressmaker.widget.RecyclerImageTabLayout;
import com.lorrelix.pic.util.ExpressionFileUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's emoji maker, over the editor's data (ExpressMkrHelper): one tab a part, a tap picks
 * that part's picture; the picks are drawn over the face at their offsets (PositionUtil) into the
 * preview, and Save writes it as a PNG into expression/emoji_maker/.
 */
public class ExpressMkrActivity extends BaseActivity {
    /**
     * tabs, parts and picks are indexed alike: entry i of each belongs to the same pager page.
     */
    private final List<String> tabs = new ArrayList<>();
    private final List<List<String>> parts = new ArrayList<>();
    private String[] picks;
    private ImageView preview;

    /**
     * Starting an activity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK,
     * and fromKeyboard asks for it.
     */
    public static void start(Context context, boolean fromKeyboard) {
        Intent intent = new Intent(context, ExpressMkrActivity.class);
        if (fromKeyboard) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_edit_layout);
        LorrelixToolbar toolbar = findViewById(R.id.express_make_toolbar);
        toolbar.setTitle(R.string.ai_emoji_maker);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setMenuText(getString(R.string.save));
        toolbar.setOnMenuClickListener(v -> save());
        findViewById(R.id.express_progress_bar).setVisibility(View.GONE);
        preview = new ImageView(this);
        // The preview is full width and a third of the screen width tall, inserted as the second
        // child of the toolbar's parent. On a 1080-pixel-wide screen it is 360 pixels tall.
        int side = getResources().getDisplayMetrics().widthPixels / 3;
        ((ViewGroup) toolbar.getParent()).addView(preview, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, side));

        // the pages with pictures (the editor's font page has none); each starts on its first
        List<String> titles = ExpressMkrHelper.INSTANCE.getTitleList();
        // getValue is read at once because the model's MutableLiveData is created holding its
        // lists. Those lists follow getTitleList's order, so lists.get(i) belongs to
        // titles.get(i).
        List<List<String>> lists = new ViewModelProvider(this).get(ExpressEditModel.class).getLists().getValue();
        for (int i = 0; i < titles.size(); i++) {
            // For example, titles [tabA, EMOIJ_FONT, tabB] with the font list empty give tabs
            // [tabA, tabB] and two entries in parts.
            if (!lists.get(i).isEmpty()) {
                tabs.add(titles.get(i));
                parts.add(lists.get(i));
            }
        }
        // with the maker's data not unpacked there is nothing to compose
        if (parts.isEmpty()) {
            Toast.makeText(this, R.string.load_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Every part here passed the non-empty filter above, so get(0) always finds a picture.
        picks = new String[parts.size()];
        for (int i = 0; i < picks.length; i++) {
            picks[i] = parts.get(i).get(0);
        }
        ViewPager pager = findViewById(R.id.express_page);
        pager.setAdapter(new PartPagerAdapter());
        ((RecyclerImageTabLayout) findViewById(R.id.express_tab)).setUpWithViewPager(pager);
        preview.setImageBitmap(compose());
    }

    /** The face first (the editor gives it no offset), then the other picks in tab order. */
    private Bitmap compose() {
        // A face pick goes to index 0 and every other pick to the end, so the others keep tab
        // order. For example, [eyes, face, mouth] gives [face, eyes, mouth]. With no face pick,
        // the first tab's pick sets the size.
        List<String> layers = new ArrayList<>();
        for (String pick : picks) {
            layers.add(pick.contains("/face/") ? 0 : layers.size(), pick);
        }
        // The output takes the first layer's size, so any layer drawn at an offset past its edges
        // is clipped.
        Bitmap face = BitmapFactory.decodeFile(layers.get(0));
        Bitmap emoji = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(emoji);
        for (String layer : layers) {
            // Offsets are looked up by file name alone, and a name with no kept point is drawn at
            // the top-left corner.
            Point point = PositionUtil.getPoint(new File(layer).getName());
            canvas.drawBitmap(BitmapFactory.decodeFile(layer), point == null ? 0 : point.x, point == null ? 0 : point.y, null);
        }
        return emoji;
    }

    private void save() {
        // Each save gets its own file, named by the current time in milliseconds.
        String expressionDir = ExpressionFileUtil.getExpressionDir(this);
        File dir = new File(expressionDir, "emoji_maker");
        try {
            // the album's own files come first, as its pages unpack them
            if (!dir.exists()) {
                // The unzip runs only when the folder is absent. If the folder still does not
                // exist afterwards, opening the output stream throws an IOException and the
                // message toast shows.
                FileCopyUtils.unzip(getAssets().open("emoji_maker.zip"), expressionDir, true);
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "emoji_maker_" + System.currentTimeMillis() + ".png"))) {
                compose().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            // On an IOException the message is shown and the screen stays open, with no event
            // posted.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        EventBus.getDefault().post(new RefreshCustomEmojiEvent());
        finish();
    }

    /**
     * Each page is a plain RecyclerView. instantiateItem adds it to the container and returns it
     * as its key, isViewFromObject compares that key by identity, and destroyItem removes it.
     */
    private class PartPagerAdapter extends PagerAdapter implements RecyclerImageTabLayout.TabViewProvider {
        @Override
        public View getTabView(int position) {
            ImageView tab = new ImageView(ExpressMkrActivity.this);
            ExpressMkrHelper.INSTANCE.getImageLoader().load(ExpressMkrActivity.this, tabs.get(position), tab);
            return tab;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView list = new RecyclerView(ExpressMkrActivity.this);
            list.setLayoutManager(new RtlGridLayoutManager(ExpressMkrActivity.this, 6));
            ExpressEditAdapter adapter = new ExpressEditAdapter(R.layout.express_edit_item, parts.get(position));
            // The listener captures this page's position. The index `at` points into
            // parts.get(position), the same list the adapter was given.
            adapter.setOnItemClickListener((a, view, at) -> {
                picks[position] = parts.get(position).get(at);
                preview.setImageBitmap(compose());
            });
            list.setAdapter(adapter);
            container.addView(list);
            return list;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
