/*
 * Edit-mode fragment that draws the editor's bitmap centred on a square canvas and shows it as a
 * preview. The white and black buttons redraw it; save hands the square bitmap back with
 * updateBitmap, and cancel just closes. Both exits remove this fragment, pop the back stack and
 * show the edit fragment again. The exited flag then blocks any further click.
 */
package com.zalvilor.android.hicamera.edit.mode.square;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.ui.base.BaseFragment;

/**
 * Square/background mode: the photo centred on a square canvas of its longer side, over a white
 * or black background.
 */
public class SquareFragment extends BaseFragment {

    private EditImageActivity editActivity = null;
    private Bitmap sourceBitmap = null;
    private Bitmap squareBitmap = null;
    private ImageView previewImage;
    /**
     * Set by save or cancel, so a second tap cannot act after editActivity has been cleared.
     */
    private boolean exited = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_square);
    }

    @Override
    protected void initView() {
        super.initView();
        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        rootView.findViewById(R.id.tv_square_white).setOnClickListener(this);
        rootView.findViewById(R.id.tv_square_black).setOnClickListener(this);
        rootView.findViewById(R.id.unsave_sticker).setOnClickListener(this);
        rootView.findViewById(R.id.save_sticker).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        editActivity = (EditImageActivity) activity;
        sourceBitmap = editActivity.getBitmap();
        // A missing or recycled source finishes the whole activity, and no square is drawn.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            editActivity.finish();
            return;
        }
        drawSquare(Color.WHITE);
    }

    private void drawSquare(int background) {
        // The side is the longer edge. For example, an 800x600 photo gives an 800x800 canvas with
        // the photo drawn at (0, 100).
        int side = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // Each call allocates a fresh bitmap and replaces the field.
        squareBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squareBitmap);
        // The whole canvas is filled first, so the bands outside the photo take the chosen colour.
        canvas.drawColor(background);
        // Offsets are half of each gap, so an odd gap gives a half-pixel position; the null paint
        // draws with default settings.
        canvas.drawBitmap(sourceBitmap, (side - sourceBitmap.getWidth()) / 2f, (side - sourceBitmap.getHeight()) / 2f, null);
        previewImage.setImageBitmap(squareBitmap);
    }

    @Override
    public void onClick(View v) {
        if (exited) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_square_white:
                drawSquare(Color.WHITE);
                break;
            case R.id.tv_square_black:
                drawSquare(Color.BLACK);
                break;
            case R.id.save_sticker:
                exited = true;
                // Hands back the colour drawn last, which is white unless black was tapped.
                editActivity.updateBitmap(squareBitmap);
                closeEditor();
                break;
            case R.id.unsave_sticker:
                exited = true;
                closeEditor();
                break;
        }
    }

    private void closeEditor() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        // Pops everything on the back stack, not just this fragment, before the queued transaction
        // commits.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.show(editActivity.getEditFragment());
        // getEditFragment is read before the field is cleared; once cleared, the exited flag keeps
        // onClick from using it.
        editActivity = null;
        // Allows the commit after state has been saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }
}
