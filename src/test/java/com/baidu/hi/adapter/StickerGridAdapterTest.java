package com.baidu.hi.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.CustomEmotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of downloaded stickers fills whole rows of eight with blank cells, and each sticker shows
 * its name under its image.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerGridAdapterTest {

    @Test
    public void aBlankCellReusedForADownloadedStickerShowsItsName() {
        Context context = RuntimeEnvironment.getApplication();
        List<CustomEmotion> stickers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            CustomEmotion sticker = new CustomEmotion();
            sticker.isRemote = true;
            sticker.setName("smile" + i);
            sticker.setMd5("0123456789abcdef012345678901234" + i);
            stickers.add(sticker);
        }
        StickerGridAdapter adapter = new StickerGridAdapter(context, stickers);
        GridView grid = new GridView(context);

        assertEquals(8, adapter.getCount());
        View blank = adapter.getView(6, null, grid);
        // Scrolling back, the grid hands the blank cell to the second sticker.
        View cell = adapter.getView(1, blank, grid);
        assertEquals("smile1", ((TextView) cell.findViewById(R.id.chat_griditem_textview)).getText().toString());
    }

    /**
     * A new cell size given while the grid is moved down its stickers (with keys, out of touch
     * mode) resizes the cells, and the grid stays where it was.
     */
    @Test
    public void aNewCellSizeKeepsTheGridWhereItWas() {
        List<CustomEmotion> stickers = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            CustomEmotion sticker = new CustomEmotion();
            sticker.isRemote = true;
            sticker.setName("smile" + i);
            sticker.setMd5("0123456789abcdef01234567890123" + (10 + i));
            stickers.add(sticker);
        }
        StickerGridAdapter adapter = new StickerGridAdapter(RuntimeEnvironment.getApplication(), stickers);
        adapter.setItemSize(100);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(screen);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        screen.setContentView(grid, new ViewGroup.LayoutParams(480, 300));
        shadowOf(Looper.getMainLooper()).idle();
        grid.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, grid.getFirstVisiblePosition());

        adapter.setItemSize(110);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(20, grid.getFirstVisiblePosition());
        View first = grid.getChildAt(0);
        assertEquals("smile20", ((TextView) first.findViewById(R.id.chat_griditem_textview)).getText().toString());
        assertEquals(110, first.getLayoutParams().height);
    }
}
