/*
 * Drives each editing tool on the same 400 by 300 red and blue photo and checks the bitmap each
 * tool hands back. It uses the editor helpers from EditImageActivityTest. Touches are made as
 * scripted MotionEvent sequences, list items are tapped by binding view holders directly, and the
 * looper is idled after each step. Colour checks look at which half of the photo a pixel came
 * from. Work that runs on the IO looper, the beauty renderer, the filter tool's network flag and
 * the fun mask activity's static shared bitmap are each dealt with where their tool is tested.
 */
package com.zalvilor.android.hicamera.edit;

import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.click;
import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.find;
import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.idle;
import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.open;
import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.shown;
import static com.zalvilor.android.hicamera.edit.EditImageActivityTest.startWithPhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvilor.android.base.LooperCenter;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.camera.mask.data.model.Material;
import com.zalvilor.android.hicamera.edit.mode.FunStikerActivity;
import com.zalvilor.android.hicamera.edit.mode.EditRangeFragment;
import com.zalvilor.android.sense.utils.NetworkUtils;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.ad;
import jp.co.cyberagent.android.gpuimage.bm;
import jp.co.cyberagent.android.gpuimage.ch;
import jp.co.cyberagent.android.gpuimage.t;
import com.zalvilor.android.ui.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModesTest {

    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = EditImageActivityTest.writePhoto(RuntimeEnvironment.getApplication());
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, 10 ms apart, then idles. With
     * equal start and end points it works as a tap.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    static boolean isRed(int pixel) {
        // The loose thresholds let JPEG-decoded and resampled pixels still count as pure red or
        // blue.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    @Test
    public void rotateFlipCropPerspectiveAndSquareReshapeThePhoto() {
        EditImageActivity activity = startWithPhoto(photo);
        // Rotate right: the red left half ends on top.
        click(open(activity, R.id.ll_rotate), R.id.iv_rotate_right, R.id.iv_certen);
        Bitmap rotated = activity.getBitmap();
        assertEquals(300, rotated.getWidth());
        assertTrue(isRed(rotated.getPixel(150, 20)));
        assertTrue(isBlue(rotated.getPixel(150, 380)));
        // Rotating left restores a width of 400, and the horizontal flip moves red to the right:
        // (20, 150) is blue and (380, 150) is red.
        click(open(activity, R.id.ll_rotate), R.id.iv_rotate_left, R.id.tv_filp_horizontal, R.id.iv_certen);
        Bitmap flipped = activity.getBitmap();
        assertEquals(400, flipped.getWidth());
        assertTrue(isBlue(flipped.getPixel(20, 150)));
        assertTrue(isRed(flipped.getPixel(380, 150)));
        assertSame(flipped, shown(activity));

        // Crop: each ratio gives its shape, free keeps 4/5 of each side.
        int[] ratios = {R.id.tv_crop11, R.id.tv_crop43, R.id.tv_crop34, R.id.tv_crop23, R.id.tv_crop916, R.id.tv_crop_free};
        // Expected width over height for each ratio. Free keeps 4/5 of each side, for example 400
        // by 300 becomes 320 by 240, so its ratio stays 4/3.
        float[] shapes = {1f, 4 / 3f, 3 / 4f, 2 / 3f, 9 / 16f, 4 / 3f};
        for (int i = 0; i < ratios.length; i++) {
            Bitmap before = activity.getBitmap();
            click(open(activity, R.id.ll_crop), ratios[i], R.id.iv_certen);
            Bitmap cropped = activity.getBitmap();
            assertNotSame(before, cropped);
            assertEquals(shapes[i], cropped.getWidth() / (float) cropped.getHeight(), 0.05f);
            assertTrue(cropped.getWidth() < before.getWidth() || cropped.getHeight() < before.getHeight());
            // Each crop is undone, so every ratio starts from the flipped photo, and afterwards
            // the very same bitmap instance is current again.
            activity.getEditFragment().rootView.findViewById(R.id.iv_laststep).performClick();
        }
        assertSame(flipped, activity.getBitmap());

        // Perspective: a tilt narrows one edge, the corners outside turn transparent.
        BaseFragment perspective = open(activity, R.id.ll_perspective);
        View wheel = perspective.rootView.findViewById(R.id.seek_bar_x);
        // Dragging the wheel from its middle to its left edge tilts the photo along x.
        drag(wheel, wheel.getWidth() / 2f, 10, 0, 10);
        click(perspective, R.id.save_sticker);
        Bitmap tilted = activity.getBitmap();
        assertEquals(400, tilted.getWidth());
        // The width stays 400, and the corner pixel (1, 1) now falls outside the tilted photo, so
        // its alpha is 0.
        assertEquals(0, Color.alpha(tilted.getPixel(1, 1)));
        assertTrue(isBlue(tilted.getPixel(20, 150)));

        // Square: the photo centred on a black square.
        click(open(activity, R.id.ll_square), R.id.tv_square_black, R.id.save_sticker);
        Bitmap square = activity.getBitmap();
        assertEquals(400, square.getHeight());
        assertEquals(Color.BLACK, square.getPixel(200, 10));
        assertTrue(isRed(square.getPixel(390, 200)));
        // After the tool closes, the main edit panel is visible again.
        assertTrue(activity.getEditFragment().isVisible());
    }

    /** Pixels neither red nor blue, sampled every second pixel. */
    static int otherPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                int pixel = bitmap.getPixel(x, y);
                // Sampling every second pixel in both directions covers a quarter of them, so each
                // hit counts 4 to estimate the full total.
                count += isRed(pixel) || isBlue(pixel) ? 0 : 4;
            }
        }
        return count;
    }

    /** Taps the item at position of a list, bound as the list would bind it. */
    static void tapItem(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
        idle();
    }

    @Test
    public void drawTextAndStickersPaintOnThePhoto() {
        EditImageActivity activity = startWithPhoto(photo);
        // Draw: a green line and a white one; the eraser takes the green one back.
        BaseFragment draw = open(activity, R.id.ll_scrawl);
        View doodle = draw.rootView.findViewById(R.id.iv_doodle);
        float w = doodle.getWidth();
        float h = doodle.getHeight();
        // The code's comment names colour 6 as green and colour 0 as white. The first line is
        // drawn a third of the way down the view and the second two thirds down.
        tapItem((RecyclerView) draw.rootView.findViewById(R.id.rcy_color), 6);
        click(draw, R.id.iv_size5);
        drag(doodle, w * 0.1f, h / 3, w * 0.9f, h / 3);
        tapItem((RecyclerView) draw.rootView.findViewById(R.id.rcy_color), 0);
        drag(doodle, w * 0.1f, h * 2 / 3, w * 0.9f, h * 2 / 3);
        click(draw, R.id.eraser);
        // The eraser, run along the green line, takes it back out, so the pixel checks below find
        // red there.
        drag(doodle, w * 0.1f, h / 3, w * 0.9f, h / 3);
        click(draw, R.id.iv_certen);
        Bitmap drawn = activity.getBitmap();
        assertEquals(400, drawn.getWidth());
        assertTrue(isRed(drawn.getPixel(100, 100)));
        // Rows 100 and 200 are a third and two thirds of the photo's 300 rows. OR-ing in full
        // alpha compares colour only.
        assertEquals(Color.WHITE, drawn.getPixel(300, 200) | 0xFF000000);
        // Clear drops every stroke.
        draw = open(activity, R.id.ll_scrawl);
        tapItem((RecyclerView) draw.rootView.findViewById(R.id.rcy_color), 6);
        // The view is looked up again in the new tool instance, while the earlier w and h are
        // reused.
        drag(doodle = draw.rootView.findViewById(R.id.iv_doodle), w * 0.1f, h / 3, w * 0.9f, h / 3);
        // Clear drops the green stroke before confirming, so the red pixel at (100, 100) is
        // untouched.
        click(draw, R.id.iv_clear, R.id.iv_certen);
        assertTrue(isRed(activity.getBitmap().getPixel(100, 100)));

        // Text with an emoji, drawn into the photo.
        Bitmap before = activity.getBitmap();
        BaseFragment text = open(activity, R.id.ll_text);
        assertEquals(View.VISIBLE, text.rootView.findViewById(R.id.ed_snap).getVisibility());
        ((EditText) text.rootView.findViewById(R.id.ed_snap)).setText("Hi");
        tapItem((RecyclerView) text.rootView.findViewById(R.id.emoji_recyclerview), 0);
        // The tapped emoji goes in as a text tag, placed here in front of "Hi".
        assertTrue(((EditText) text.rootView.findViewById(R.id.ed_snap)).getText().toString().equals("[emoji0]Hi"));
        click(text, R.id.iv_save_edit);
        android.view.ViewGroup words = (android.view.ViewGroup) text.rootView.findViewById(R.id.rl_snap);
        // Saving the edit adds one word view to the rl_snap layer.
        assertEquals(1, words.getChildCount());
        // A tap on the selected word opens it for editing; cancel puts it back.
        View word = words.getChildAt(0);
        // A drag that does not move is a tap. Tapping the selected word takes it off the layer for
        // editing, and cancel puts it back.
        drag(word, word.getWidth() / 2f, word.getHeight() / 2f, word.getWidth() / 2f, word.getHeight() / 2f);
        assertEquals(0, words.getChildCount());
        click(text, R.id.iv_unsave_edit);
        assertEquals(1, words.getChildCount());
        click(text, R.id.iv_certen);
        Bitmap written = activity.getBitmap();
        assertEquals(400, written.getWidth());
        assertFalse(written.sameAs(before));

        // Stickers: one from the first built-in set.
        BaseFragment stickers = open(activity, R.id.ll_sticker);
        ViewPager pager = (ViewPager) stickers.rootView.findViewById(R.id.vp_sticker_material);
        // Five pages of built-in sticker sets. getItem(0) gives the first page, whose grid's first
        // item adds one sticker.
        assertEquals(5, pager.getAdapter().getCount());
        BaseFragment tab = (BaseFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        ((GridView) tab.rootView).performItemClick(null, 0, 0);
        click(stickers, R.id.save_sticker);
        Bitmap stuck = activity.getBitmap();
        assertEquals(300, stuck.getHeight());
        // The sticker must add an estimated 2000 or more pixels that are neither red nor blue.
        assertTrue(otherPixels(stuck) > otherPixels(written) + 2000);
    }

    /** A touch at the given share of a bar's width, released there. */
    static void slide(BaseFragment mode, int bar, float share) {
        View view = mode.rootView.findViewById(bar);
        // x is share of the width inside the padding, so 0 hits the track's left end and 1 its
        // right end.
        float x = view.getPaddingLeft() + share * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        drag(view, x, view.getHeight() / 2f, x, view.getHeight() / 2f);
    }

    @Test
    public void adjustBlurBeautyAndFiltersHandBackTheirResult() throws Exception {
        EditImageActivity activity = startWithPhoto(photo);
        Bitmap original = activity.getBitmap();
        // Adjust: each released bar adds its filter to the chain, in a fixed order.
        EditRangeFragment range = (EditRangeFragment) open(activity, R.id.ll_range);
        // Exposure is set to its maximum, saturation to its minimum, contrast to its maximum and
        // vignette to its minimum, each released to take effect.
        slide(range, R.id.exposure_seekBar, 1f);
        click(range, R.id.rl_range_saturation);
        slide(range, R.id.saturation_seekBar, 0f);
        click(range, R.id.rl_range_contrast);
        slide(range, R.id.contrast_seekBar, 1f);
        click(range, R.id.rl_range_vignette);
        slide(range, R.id.vignette_seekBar, 0f);
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) range.buildFilterChain()).getFilters();
        // The chain holds five filters. The first four carry the bar values in this order: 1 on
        // the exposure bar gives 0.2, 0 on saturation gives 0, 1 on contrast gives 1.4, and 0 on
        // vignette gives a start of 0.3.
        assertEquals(5, chain.size());
        assertEquals(0.2f, ((ad) chain.get(0)).exposure, 0.01f);
        assertEquals(0f, ((bm) chain.get(1)).saturation, 0.01f);
        assertEquals(1.4f, ((t) chain.get(2)).contrast, 0.01f);
        assertEquals(0.3f, ((ch) chain.get(3)).vignetteStart, 0.01f);
        click(range, R.id.save_sticker);
        Bitmap adjusted = activity.getBitmap();
        assertNotSame(original, adjusted);
        assertEquals(400, adjusted.getWidth());

        // Focus blur: sharp in the middle, blurred at the edge.
        BaseFragment blur = open(activity, R.id.ll_focus);
        slide(blur, R.id.blur_seekBar, 1f);
        // The blur runs on LooperCenter's IO looper. That looper is idled, then the main one so
        // the result gets delivered.
        org.robolectric.Shadows.shadowOf(LooperCenter.getInstance().getOrCreateLooper(LooperCenter.IO)).idle();
        idle();
        click(blur, R.id.save_sticker);
        Bitmap blurred = activity.getBitmap();
        // x 190 and 210 lie either side of the colour border at x 200 and stay pure in the sharp
        // middle. At row 2 the border blends both colours above 60.
        assertTrue(isRed(blurred.getPixel(190, 150)) && isBlue(blurred.getPixel(210, 150)));
        int edge = blurred.getPixel(200, 2);
        assertTrue(Color.red(edge) > 60 && Color.blue(edge) > 60);

        // Beauty: the renderer's capture comes back as the photo.
        click(open(activity, R.id.ll_beauty), R.id.save);
        // The renderer returns a new bitmap with the same pixels.
        assertNotSame(blurred, activity.getBitmap());
        assertTrue(activity.getBitmap().sameAs(blurred));

        // Filters: without the SDK's go-ahead the tool stays shut and says so.
        find(activity, R.id.ll_filter).performClick();
        idle();
        assertEquals(app().getString(R.string.main_net_try), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getEditFragment().isVisible());
        // With it, a picked filter renders and comes back.
        NetworkUtils.isAvailable = true;
        Bitmap beauty = activity.getBitmap();
        try {
            BaseFragment filters = open(activity, R.id.ll_filter);
            RecyclerView list = (RecyclerView) filters.rootView.findViewById(R.id.rcy_filter_selector);
            // Picking the third filter renders it onto the photo, and the test idles before
            // saving.
            tapItem(list, 2);
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            click(filters, R.id.save_sticker);
            assertNotSame(beauty, activity.getBitmap());
            assertEquals(400, activity.getBitmap().getWidth());
        } finally {
            // The flag is static, so it is reset even if a check fails; otherwise later tests
            // would start with it set.
            NetworkUtils.isAvailable = false;
        }
    }

    @Test
    public void funMasksComeBackThroughTheSharedBitmap() {
        EditImageActivity activity = startWithPhoto(photo);
        Bitmap original = activity.getBitmap();
        // The fun tool starts FunStikerActivity for a result, passing the photo path as
        // mPhotoPath. It places the current bitmap itself in the static sharedBitmap.
        find(activity, R.id.ll_fun).performClick();
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FunStikerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(photo.getPath(), intent.getStringExtra("mPhotoPath"));
        assertSame(original, EditImageActivity.sharedBitmap);
        assertFalse(find(activity, R.id.red_fun).isShown());

        // The fun activity is built from the intent the editor sent, so it reads the same path and
        // shared bitmap.
        FunStikerActivity fun = org.robolectric.Robolectric.buildActivity(FunStikerActivity.class, intent).setup().get();
        idle();
        Material mask = new Material();
        mask.id = 7;
        // Delivering a mask with id 7 applies it. Saving finishes with result code 302 and
        // ischanged true, and leaves a new bitmap in sharedBitmap.
        fun.onMaterialDownload(mask);
        fun.findViewById(R.id.save_sticker).performClick();
        idle();
        assertTrue(fun.isFinishing());
        org.robolectric.shadows.ShadowActivity shadowFun = org.robolectric.Shadows.shadowOf(fun);
        assertEquals(302, shadowFun.getResultCode());
        assertTrue(shadowFun.getResultIntent().getBooleanExtra("ischanged", false));
        Bitmap masked = EditImageActivity.sharedBitmap;
        assertNotSame(original, masked);

        // Handing that result back makes the editor take sharedBitmap as its photo and show it.
        // The edit is recorded, so undo becomes enabled.
        org.robolectric.Shadows.shadowOf(activity).receiveResult(intent, 302, shadowFun.getResultIntent());
        idle();
        assertSame(masked, activity.getBitmap());
        assertSame(masked, shown(activity));
        assertTrue(find(activity, R.id.iv_laststep).isEnabled());
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
