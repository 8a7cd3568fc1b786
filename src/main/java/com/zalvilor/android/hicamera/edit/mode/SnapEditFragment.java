/*
 * Lets the user lay text words, with inline emoji images, over a preview of the activity's bitmap,
 * then draws the preview frame into a new bitmap and hands it back to EditImageActivity. initData
 * loads the bitmap, wires the listeners and opens the text input at once. Taps reach onClick, back
 * presses reach handleKeyEvent, and commitSnapWord turns the field's text into a word on
 * SnapWordsView. The flags keyboardVisible, emojiSelected, snapEditing and snapCommitted are
 * shared by these handlers and the keyboard change listener, which uses them to choose the panel
 * layout. saveEditedImage renders the result and closeFragment releases everything and returns to
 * the edit fragment.
 */
package com.zalvilor.android.hicamera.edit.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.android.app.HiApplication;
import com.zalvilor.android.cameralib.BitmapLoader;
import com.zalvilor.android.cameralib.EmojiAdapter;
import com.zalvilor.android.cameralib.analytics.Analytics;
import com.zalvilor.android.cameralib.utils.EmojiImageSpan;
import com.zalvilor.android.cameralib.utils.ImageUtils;
import com.zalvilor.android.cameralib.utils.KeyboardUtils;
import com.zalvilor.android.hicamera.R;
import com.zalvilor.android.hicamera.edit.EditImageActivity;
import com.zalvilor.android.hicamera.view.snap.SnapWordView;
import com.zalvilor.android.hicamera.view.snap.SnapWordsView;
import com.zalvilor.android.ui.base.BaseFragment;
import com.ralsadex.framework.log.LogUtils;

import java.util.HashMap;

public class SnapEditFragment extends BaseFragment {

    private ImageView closeView;
    private ImageView confirmView;

    private RelativeLayout editLayout;
    private ImageView cancelView;
    private ImageView saveView;

    private EditText snapEditText;
    /**
     * Written only by the keyboard change listener; the emoji and keyboard buttons and onPause
     * read it to decide whether the keyboard must be hidden first.
     */
    private boolean keyboardVisible;
    /**
     * Filled by initEmojiIds with 1..118. An adapter position indexes this array to get the asset
     * name of the emoji image.
     */
    private int[] emojiIds;
    /**
     * Zero until the keyboard first reports a nonzero height, then kept. The emoji panel is sized
     * to it so it takes exactly the keyboard's space.
     */
    private int keyboardHeight;
    private RecyclerView emojiRecycler;
    private EmojiAdapter emojiAdapter;
    private LinearLayout emojiTemplateLayout;
    /**
     * Tells the keyboard-hidden branch of the listener to open the emoji panel in the keyboard's
     * place instead of collapsing the bar.
     */
    private boolean emojiSelected;
    private View emojiLayout;
    private LinearLayout actionBar;
    private ImageView emojiButton;
    private ImageView keyboardButton;
    private EditImageActivity editActivity = null;
    private Bitmap previewBitmap  = null;
    private ImageView previewImage = null;
    private FrameLayout previewFrame = null;
    private LinearLayout previewContainer = null;
    /**
     * Pixel size of the source bitmap, used as the size of the rendered output in saveEditedImage.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_close:
                closeFragment();
                break;

            // The report comes first because saveEditedImage always ends by closing the fragment.
            case R.id.iv_certen:
                reportSnapText();
                saveEditedImage();
                break;

            case R.id.iv_add_snap:
                toggleSnapInput();
                break;

            // Puts a word taken out for re-editing back into its parent before the text is
            // cleared; without it that word would vanish.
            case R.id.iv_unsave_edit:
                restoreEditedWord();
                editLayout.setVisibility(View.GONE);
                snapEditText.setVisibility(View.GONE);
                snapEditText.setText("");
                emojiSelected = false;
                ImageUtils.hideView(emojiLayout);
                KeyboardUtils.hideSoftInput(snapEditText, activity);
                break;

            // commitSnapWord reads the field's text, so the text must be cleared only after it, or
            // the word would be skipped as empty.
            case R.id.iv_save_edit:
                commitSnapWord();
                editLayout.setVisibility(View.GONE);
                snapEditText.setText("");
                emojiSelected = false;
                ImageUtils.hideView(emojiLayout);
                break;

            // With the keyboard up this only hides it. The listener then sees emojiSelected set
            // and opens the panel. With the keyboard down the panel is opened here directly, the
            // same way the listener does it.
            case R.id.iv_emoji:
                emojiSelected = true;
                if (keyboardVisible) {
                    KeyboardUtils.hideSoftInput(snapEditText, activity);
                    emojiButton.setImageResource(R.drawable.icon_emoji_unselected);

                } else {
                    emojiTemplateLayout.setVisibility(View.VISIBLE);
                    emojiButton.setImageResource(R.drawable.icon_emoji_selected);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    actionBar.setLayoutParams(params);
                    LinearLayout.LayoutParams emojiparams = (LinearLayout.LayoutParams) emojiTemplateLayout.getLayoutParams();
                    emojiparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // keyboardHeight is still zero if the keyboard has never been shown, which
                    // gives the panel no height.
                    emojiparams.height = keyboardHeight;
                    emojiTemplateLayout.setLayoutParams(emojiparams);
                    emojiLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_keybord:
                if (keyboardVisible) {
                    KeyboardUtils.hideSoftInput(snapEditText, activity);
                } else {
                    // Cleared so that when the keyboard later hides, the listener collapses the
                    // bar instead of opening the emoji panel.
                    emojiSelected = false;
                    KeyboardUtils.showSoftInput(snapEditText, activity);
                }
                break;

            // Does the same as the save button.
            case R.id.iv_right:
                commitSnapWord();
                editLayout.setVisibility(View.GONE);
                snapEditText.setText("");
                emojiSelected = false;
                ImageUtils.hideView(emojiLayout);
                break;

            default:
                break;
        }
    }

    /**
     * Set on the first save so that repeated taps on the confirm button render and hand over only
     * once.
     */
    private boolean captured = false;

    /**
     * Set by commitSnapWord and the back key, cleared when the input opens or a word is re-edited.
     * When the keyboard hides, true collapses the action bar.
     */
    private boolean snapCommitted = false;

    /**
     * True from the moment an existing word is opened for editing until it is committed;
     * restoreEditedWord only reattaches the word while it is true.
     */
    private boolean snapEditing = false;

    /**
     * The word view detached for re-editing, kept so that cancelling can put it back in
     * editingSnapParent.
     */
    private SnapWordView editingSnapView = null;

    private ViewGroup editingSnapParent = null;

    /**
     * Binds the view fields that initData then reads. Only the four top-level buttons get their
     * click listener here; the rest are wired in initData.
     */
    @Override
    protected void initView() {
        super.initView();

        previewImage = (ImageView) rootView.findViewById(R.id.iv_preview);
        previewFrame = (FrameLayout) rootView.findViewById(R.id.rl_preView);
        previewContainer = (LinearLayout) rootView.findViewById(R.id.ll_preView);
        emojiButton = (ImageView) rootView.findViewById(R.id.iv_emoji);
        keyboardButton = (ImageView) rootView.findViewById(R.id.iv_keybord);

        emojiRecycler = (RecyclerView) rootView.findViewById(R.id.emoji_recyclerview);
        emojiTemplateLayout = (LinearLayout) rootView.findViewById(R.id.ll_emoji_templte);
        snapEditText = (EditText) rootView.findViewById(R.id.ed_snap);
        snapWordsView = (SnapWordsView) rootView.findViewById(R.id.rl_snap);
        actionBar = (LinearLayout) rootView.findViewById(R.id.ll_action_bar1);
        emojiLayout = rootView.findViewById(R.id.ll_emoji);


        closeView = (ImageView) rootView.findViewById(R.id.iv_close);
        confirmView = (ImageView) rootView.findViewById(R.id.iv_certen);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_eidt);
        cancelView = (ImageView) rootView.findViewById(R.id.iv_unsave_edit);
        saveView = (ImageView) rootView.findViewById(R.id.iv_save_edit);

        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    /**
     * Fills 118 ids with their index plus one. For example, index 0 holds 1 and index 117 holds
     * 118, so position 4 in the grid loads the asset "emoji/5".
     */
    private void initEmojiIds(){
        int[] temp = new int[118];
        emojiIds = temp;
        for (int i = 0, l = emojiIds.length; i < l; i++) {
            emojiIds[i] = i + 1;
        }
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, R.layout.fragment_sanp);
    }

    /**
     * If the activity has no usable bitmap, the method returns early and skips all the listener
     * wiring and the opening of the input below.
     */
    @Override
    protected void initData() {
        super.initData();
        initEmojiIds();
        editActivity = (EditImageActivity) activity;
        previewBitmap = editActivity.getBitmap();
        if (previewBitmap == null || previewBitmap.isRecycled()) {
            return;
        }
        previewImage.setImageBitmap(previewBitmap);
        previewWidth = previewBitmap.getWidth();
        previewHeight = previewBitmap.getHeight();
        // Posted so that the container has been measured first, since its measured sizes are zero
        // before layout. fitPreviewSize then sizes the frame from those sizes and the bitmap size.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtils.fitPreviewSize(previewContainer.getMeasuredWidth(), previewContainer.getMeasuredHeight(), previewContainer, previewFrame, previewWidth, previewHeight);
                    }
                });
            }
        });
        snapWordsView.setRemoveSnapListener(removeSnapListener);
        snapEditText.setOnEditorActionListener(editorActionListener);
        inputMethodManager = (InputMethodManager) snapEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the emoji grid in five columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity,5);
        emojiRecycler.setLayoutManager(layoutManager);
        emojiAdapter = new EmojiAdapter(activity,emojiIds);
        emojiRecycler.setAdapter(emojiAdapter);
        emojiAdapter.setOnEmojiSelectedListener(emojiSelectListener);
        rootView.findViewById(R.id.iv_add_snap).setOnClickListener(this);
        rootView.findViewById(R.id.iv_right).setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        emojiLayout.setOnClickListener(this);
        // Makes the window resize around the soft keyboard instead of panning it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Switches between keyboard and emoji panel as the soft keyboard shows or hides
        KeyboardUtils.setOnKeyboardChangeListener(activity, new KeyboardUtils.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardChange(int keyboardHeightT, boolean visible) {
                keyboardVisible = visible;
                if (visible) {
                    // Only the first nonzero report is kept. For example, reports of 0, 800 and
                    // 760 leave keyboardHeight at 800, so the emoji panel keeps one fixed size.
                    if(keyboardHeight==0)keyboardHeight = keyboardHeightT;
                    emojiLayout.setVisibility(View.VISIBLE);
                    keyboardButton.setImageResource(R.drawable.icon_keybord_selected);
                    emojiButton.setImageResource(R.drawable.icon_emoji_unselected);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                    // A bottom margin equal to the keyboard height lifts the action bar above the
                    // keyboard.
                    params.setMargins(0, 0, 0, keyboardHeight);
                    actionBar.setLayoutParams(params);
                    emojiTemplateLayout.setVisibility(View.GONE);

                } else {
                    keyboardButton.setImageResource(R.drawable.icon_keybord_unselected);
                    emojiButton.setImageResource(R.drawable.icon_emoji_unselected);

                    // The keyboard was hidden to reach the emoji panel. The panel now fills the
                    // keyboard's height, so the bar's margin goes back to zero.
                    if (emojiSelected) {
                        emojiTemplateLayout.setVisibility(View.VISIBLE);
                        emojiButton.setImageResource(R.drawable.icon_emoji_selected);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        actionBar.setLayoutParams(params);
                        LinearLayout.LayoutParams emojiparams = (LinearLayout.LayoutParams) emojiTemplateLayout.getLayoutParams();
                        emojiparams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        emojiparams.height = keyboardHeight;
                        emojiTemplateLayout.setLayoutParams(emojiparams);

                        emojiLayout.setVisibility(View.VISIBLE);

                    } else {
                        emojiButton.setAlpha(255);
                        // A committed word collapses the bar and panel. An uncommitted re-edit
                        // keeps the bar raised by keyboardHeight, as if the keyboard were still
                        // open.
                        if (snapCommitted) {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                            params.setMargins(0, 0, 0, 0);
                            actionBar.setLayoutParams(params);
                            emojiTemplateLayout.setVisibility(View.GONE);
                            emojiLayout.setVisibility(View.INVISIBLE);
                        } else if (snapEditing && !snapCommitted) {
                            emojiLayout.setVisibility(View.VISIBLE);
                            emojiTemplateLayout.setVisibility(View.GONE);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                            params.setMargins(0, 0, 0, keyboardHeight);
                            actionBar.setLayoutParams(params);
                        }
                    }
                }
            }
        });
        snapWordsView.setOnEditSnapWordListener(editSnapWordListener);
        // Opens the text field and keyboard as soon as the fragment is set up, provided the field
        // starts hidden.
        toggleSnapInput();
    }

    /**
     * Detaches the tapped word's SnapWordView and remembers it and its parent. Cancelling
     * reattaches it through restoreEditedWord; committing instead adds a new word built from the
     * edited text.
     */
    private SnapWordsView.OnEditSnapWordListener editSnapWordListener = new SnapWordsView.OnEditSnapWordListener() {

        @Override
        public void onEditSnapWord(TextView snapText) {
            editLayout.setVisibility(View.VISIBLE);
            snapEditing = true;
            snapCommitted = false;
            CharSequence text = snapText.getText();
            // Expects the tapped TextView to sit directly inside a SnapWordView, which in turn
            // sits inside a ViewGroup.
            SnapWordView snapView = (SnapWordView) snapText.getParent();
            ViewGroup snapViewParent = ((ViewGroup) snapView.getParent());
            snapViewParent.removeView(snapView);
            editingSnapView = snapView;
            editingSnapParent = snapViewParent;
            // This is the only place snapText is set. reportSnapText therefore sends the text of
            // the word most recently opened for editing, or "" if none was.
            SnapEditFragment.this.snapText = text.toString();
            snapEditText.setText(text);
            snapEditText.requestFocus();
            snapEditText.setFocusableInTouchMode(true);
            // Puts the cursor after the existing text so that typing appends to it.
            snapEditText.setSelection(text.length());
            snapEditText.setVisibility(View.VISIBLE);
            KeyboardUtils.showSoftInput(snapEditText,activity);
        }
    };

    private SnapWordsView.OnRemoveSnapListener removeSnapListener = new SnapWordsView.OnRemoveSnapListener() {

        @Override
        public void onRemoveSnap() {
            Analytics.getInstance().logEvent(activity, "gallery_btn_snapword_remove");
        }
    };

    /**
     * Formats the emoji_description string with the position and covers the whole string with one
     * image span. The image is the asset scaled to 30dp square, and the result is inserted at the
     * cursor. The string stays in the text underneath, while the image is what is drawn.
     */
    private EmojiAdapter.OnEmojiSelectedListener emojiSelectListener = new EmojiAdapter.OnEmojiSelectedListener() {
        @Override
        public void onEmojiSelected(int position) {
            String emojiStr = String.format(getResources().getString(R.string.emoji_description), position);
            SpannableString ss = new SpannableString(emojiStr);
            Bitmap bitmap = ImageUtils.loadAssetBitmap(activity, "emoji/", "" + emojiIds[position]);
            int bitmapSize = ImageUtils.dpToPx(activity, 30.0f);
            bitmap = BitmapLoader.scaleBitmap(bitmap, bitmapSize,
                    bitmapSize, true);
            Drawable d = new BitmapDrawable(bitmap);
            // The span draws the drawable at these bounds, so they must match the scaled bitmap.
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            ss.setSpan(new EmojiImageSpan(d), 0, emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = snapEditText.getSelectionStart();
            snapEditText.getText().insert(start, ss);
        }
    };

    /**
     * Only the Done action commits and clears the field. Returning true consumes every editor
     * action, including all the others.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                commitSnapWord();
                snapEditText.setText("");
            }
            return true;
        }
    };

    private InputMethodManager inputMethodManager;
    private SnapWordsView snapWordsView;
    private String snapText = "";

    /**
     * A hidden field is shown, focused and given the keyboard, and snapCommitted is cleared. A
     * visible field is hidden instead. Both paths request the soft input.
     */
    private void toggleSnapInput() {
        editLayout.setVisibility(View.VISIBLE);
        emojiSelected = false;
        if (snapEditText.getVisibility() == View.GONE) {
            snapCommitted = false;
            snapEditText.setVisibility(View.VISIBLE);
            snapEditText.requestFocus();
            snapEditText.setFocusableInTouchMode(true);
            KeyboardUtils.showSoftInput(snapEditText,activity);
        } else {
            snapEditText.setVisibility(View.GONE);
            KeyboardUtils.showSoftInput(snapEditText,activity);
        }
    }

    /**
     * Logs the stored snapText both as a parameter value and under the same event name.
     */
    private void reportSnapText() {
        HashMap<String, String> cparams = new HashMap<>();
        cparams.put("st_photo_edit_text_cont", snapText);
        Analytics.getInstance().logEventWithParams(activity, "st_photo_edit_text_cont", cparams);
    }

    /**
     * Calls deselect on each SnapWordView child. It runs before the frame is drawn into the output
     * and before the words view is released.
     */
    private void resetSnapWords() {
        int count = snapWordsView.getChildCount();
        for (int i = 0; i < count; i++) {
            View currentView = snapWordsView.getChildAt(i);
            if (currentView instanceof SnapWordView) {
                ((SnapWordView) currentView).deselect();
            }
        }
    }

    // Draws the preview frame with its snap words into a new bitmap and hands it to the activity
    private void saveEditedImage() {
        // Renders only once per fragment; later calls return at once.
        if (captured) {
            return;
        }
        captured = true;
        // Without a source bitmap the output falls back to a default square size that depends on
        // the memory level.
        if(previewBitmap == null){
            previewWidth = previewHeight = ImageUtils.getDefaultImageSize(activity, HiApplication.memoryLevel);
        }
        resetSnapWords();
        try {
            Bitmap blend = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            // Maps the on-screen frame to output pixels. For example, a 1080-pixel-wide bitmap and
            // a frame measured at 540 give a scale of 2, so the frame is drawn at twice its size.
            float scale = previewWidth / (float)previewFrame.getMeasuredWidth();
            Matrix matrix = new Matrix();
            matrix.setScale(scale,scale);
            Canvas cv;
            if(blend == null){
                cv = new Canvas(previewBitmap);
            }else{
                cv = new Canvas(blend);
            }
            cv.setMatrix(matrix);
            // Draws the frame with all its children, the preview image and every word, onto the
            // canvas.
            previewFrame.draw(cv);
            // Once the new bitmap is handed over, the preview drawable and the local reference are
            // dropped.
            previewImage.setImageDrawable(null);
            editActivity.updateBitmap(blend);
            previewBitmap = null;
        } catch (Throwable e) {
            System.gc();
            if (LogUtils.isDebugEnabled()) {
                LogUtils.logException(e);
            }
        }
        closeFragment();
    }

    /**
     * Set by onPause when the keyboard was open, so that onResume can show it again.
     */
    private boolean resumeKeyboard = false;

    @Override
    public void onResume() {
        super.onResume();
        if (resumeKeyboard) {
            resumeKeyboard = false;
            KeyboardUtils.showSoftInput(snapEditText,activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardVisible) {
            resumeKeyboard = true;
            KeyboardUtils.hideSoftInput(snapEditText,activity);
        }
    }

    /**
     * Runs once, because editActivity is nulled at the end. It deselects and releases the words,
     * detaches every listener, removes this fragment, pops the whole back stack and shows the
     * activity's edit fragment.
     */
    private void closeFragment() {
        if (editActivity == null) {
            return;
        }
        if (emojiAdapter != null) {
            emojiAdapter.release();
            emojiAdapter.setOnEmojiSelectedListener(null);
        }

        if (snapWordsView != null) {
            resetSnapWords();
            snapWordsView.setOnEditSnapWordListener(null);
            snapWordsView.setRemoveSnapListener(null);
            snapWordsView.release();
            snapWordsView = null;
        }

        if (snapEditText != null) {
            snapEditText.setOnEditorActionListener(null);
        }

        emojiSelectListener = null;
        editorActionListener = null;
        editSnapWordListener = null;
        removeSnapListener = null;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry immediately,
        // before the transaction is committed.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.show(editActivity.getEditFragment());
        editActivity = null;
        // Commits allowing state loss, so closing still goes through after the activity has saved
        // its state.
        ft.commitAllowingStateLoss();
        System.gc();
    }

    /** Puts back the word that was taken out for editing, when the edit is abandoned. */
    private void restoreEditedWord() {
        // Nulling editingSnapView keeps a second call from adding the same view again, because a
        // view can have only one parent.
        if (snapEditing && editingSnapView != null) {
            editingSnapParent.addView(editingSnapView);
            editingSnapView = null;
        }
    }

    /**
     * Ends the input: clears the editing flag, marks the word committed, makes the field
     * unfocusable and hides it along with the keyboard. The add event is logged even when the text
     * is empty, and callers clear the field afterwards.
     */
    private void commitSnapWord() {
        snapEditing = false;
        snapCommitted = true;
        snapEditText.setFocusable(false);
        snapEditText.setFocusableInTouchMode(false);
        snapEditText.setVisibility(View.GONE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(snapEditText.getApplicationWindowToken(), 0);
        }
        Analytics.getInstance().logEvent(activity, "edit_btn_snapword_add");
        if (snapEditText.getText().toString() != null && !snapEditText.getText().toString().equals("")) {
            // The CharSequence keeps its spans, so the added word carries the emoji images as
            // well.
            snapWordsView.addSnapWord(snapEditText.getText());
        }
    }

    /**
     * When the emoji layout is visible, back abandons the current input: it reattaches any word
     * taken out for editing, hides the field and clears its text. Otherwise back closes the
     * fragment. The back key is always consumed.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                editLayout.setVisibility(View.GONE);
                emojiSelected = false;
                // Marked committed so that if the keyboard then hides, the listener collapses the
                // bar instead of raising it.
                snapCommitted = true;
                ImageUtils.hideView(emojiLayout);
                restoreEditedWord();

                snapEditText.getText().toString();
                if (TextUtils.isEmpty("")) {
                    snapEditText.setVisibility(View.GONE);
                    snapEditText.setText("");
                } else {
                    commitSnapWord();
                    snapEditText.setText("");
                    emojiSelected = false;
                }

            } else {
                closeFragment();
            }
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }
}
