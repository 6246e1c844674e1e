/*
 * Runs the note editor screen. It places an EditorFragment in a container, creates a
 * NoteEditorController as the presenter, and passes lifecycle, keyboard and permission events to
 * that controller. Callbacks from the editor content, such as HTML loaded, image, audio and
 * link-card presses, and share content, become popups, dialogs and navigation. The editor bridge
 * is reached through getPresenter, which reads editorFragment. That field is set only in
 * onAttachFragment, so the bridge cannot be used before the fragment attaches. Opening and closing
 * play scale animations anchored on the list item rectangle passed in the intent, and the static
 * cachedBitmap serves as a shrinking snapshot on exit.
 */
package com.baidu.inote.ui.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.inote.NoteApplication;
import com.baidu.inote.R;
import com.baidu.inote.editor.NoteHtmlUtil;
import com.baidu.inote.editor.NoteUtil;
import com.baidu.inote.event.EventPoster;
import com.baidu.inote.mob.AMApplication;
import com.baidu.inote.mob.analytics.AnalyticsManager;
import com.baidu.inote.mob.analytics.StatApiManager;
import com.baidu.inote.mob.util.FileUtils;
import com.baidu.inote.mob.util.ScreenUtils;
import com.baidu.inote.remind.ReminderManager;
import com.baidu.inote.service.bean.FavoriteInfo;
import com.baidu.inote.service.bean.ImageItem;
import com.baidu.inote.service.bean.MainAnimLocationInfo;
import com.baidu.inote.service.bean.NetDiskDownloadItem;
import com.baidu.inote.service.bean.NoteListItemInfo;
import com.baidu.inote.ui.IntentNavigator;
import com.baidu.inote.ui.LongPicShareActivity;
import com.baidu.inote.ui.base.ToolbarActivity;
import com.baidu.inote.ui.camera.CameraActivity;
import com.baidu.inote.ui.camera.GalleryActivity;
import com.baidu.inote.ui.widget.CommonDialog;
import com.baidu.inote.ui.widget.CubicBezierInterpolator;
import com.quararex.JsCallbackHandler;

import rx.Subscriber;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts both as the host view that NoteEditorController drives and as the receiver of keyboard
 * changes and editor-script callbacks.
 */
public class EditorActivity extends ToolbarActivity implements EditorContract.EditorPresenterHost,
        KeyboardWatcher.Callback, JsCallbackHandler {
    // 退出动画使用的笔记截图
    public static Bitmap cachedBitmap = null;

    @BindView(R.id.menu_more)
    View menuMore;

    /**
     * popLeft and popCancelLeft are the horizontal offsets of the more menu when it shows the pin
     * entry or the unpin entry. popTop is its vertical offset. All three are passed negated to
     * showAsDropDown.
     */
    @BindDimen(R.dimen.editor_pop_window_width)
    int popWidth;
    @BindDimen(R.dimen.editor_pop_left_padding)
    int popLeft;
    @BindDimen(R.dimen.editor_pop_cancel_left_padding)
    int popCancelLeft;
    @BindDimen(R.dimen.editor_pop_top_padding)
    int popTop;

    @BindView(R.id.toolbar_menu_layout)
    View toolbarMenuLayout;
    @BindView(R.id.format_bar)
    View formatBar;
    @BindView(R.id.format_bar_button_voice)
    ImageView voiceButton;
    @BindView(R.id.format_bar_button_photo)
    ImageView photoButton;
    @BindView(R.id.format_bar_button_image)
    ImageView imageButton;
    @BindView(R.id.format_bar_button_todo)
    ImageView todoButton;
    /**
     * Shown in place of the format bar while voice input is active, and hidden again whenever the
     * keyboard appears.
     */
    @BindView(R.id.audioToText)
    AudioToTextView audioToTextView;
    @BindView(R.id.cover_view)
    View coverView;
    @BindView(R.id.root_layout)
    ViewGroup rootLayout;
    /**
     * Shown instead of the format bar and toolbar menu only when the note's noteDeleteState is -2.
     */
    @BindView(R.id.recycler_layout)
    View recycleLayout;
    @BindView(R.id.recover_layout)
    View recoverTabLayout;
    @BindView(R.id.delete_layout)
    View deleteTabLayout;
    /**
     * Made visible by showRemind and hidden again when the reminder is cleared from
     * remind_delete_btn.
     */
    @BindView(R.id.remind_layout)
    LinearLayout remindLayout;
    @BindView(R.id.remind_text)
    TextView remindText;
    @BindView(R.id.remind_delete_btn)
    TextView remindDelete;

    /**
     * Created in onCreate. Every later lifecycle callback and click handler dereferences it
     * without a null check.
     */
    private EditorContract.EditorView presenter;
    /**
     * Assigned in onAttachFragment rather than when the transaction is committed. The share
     * action, getPresenter and onDestroy all go through it.
     */
    private EditorFragment editorFragment;

    /**
     * The dialog is opened when sharing starts and closed by the share callbacks. shareStartTime
     * is recorded at the same moment so the dialog stays up for at least one second.
     */
    private ProgressDialog progressDialog;
    private long shareStartTime;

    private CommonDialog confirmDialog;
    protected EditorPopWindow editorPopWindow;
    protected FavoritePopWindow favoritePopWindow;

    /**
     * Holds the callback handed to hideKeyboardWithCallback. exitEditor clears it on entry, so a
     * callback that fires later no longer points at a live instance through this field.
     */
    private NoteUtil.HideCallback backCallback;
    private int screenWidth;
    /**
     * Updated only by onKeyboardChanged. It decides whether toggleKeyboard is needed to bring the
     * keyboard up, so a stale value would hide the keyboard instead of showing it.
     */
    private boolean keyboardShowing;
    /**
     * Set once the exit animation starts. A second back press during the animation takes the early
     * branch of exitEditor and finishes at once through super.onBackPressed.
     */
    private boolean backInProgress = false;
    /**
     * Read from the intent. When it is null, no enter animation plays and back goes straight to
     * the default behaviour.
     */
    private MainAnimLocationInfo animInfo;
    /**
     * -9999 marks that no animation info was supplied. finish() checks animTop against it before
     * recycling the shared snapshot bitmap.
     */
    private int animLeft = -9999;
    private int animTop = -9999;
    private final long placeholderId = 0L;

    @Override
    protected int getToolbarLayoutId() {
        return R.layout.editor_toolbar_view;
    }

    @Override
    protected boolean showDivider() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen behind show around the content while the
        // scale animations run.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The views and the fragment transaction are set up before the presenter is created and
        // started.
        initViews();

        presenter = new NoteEditorController(this);
        presenter.start();

        editorPopWindow = new EditorPopWindow(this);
        favoritePopWindow = new FavoritePopWindow(this);
    }

    private void initViews() {
        setContentView(R.layout.editor_layout);
        // The watcher is built from this activity and reports through onKeyboardChanged, which
        // keeps keyboardShowing and the editor frame height in step.
        KeyboardWatcher keyboardWatcher = new KeyboardWatcher(this);
        keyboardWatcher.setCallback(this);
        audioToTextView.initialize(AMApplication.getInstance(), this);
        // Cached before playEnterAnimation, because the enter scale and the snapshot scale both
        // divide by it.
        screenWidth = ScreenUtils.getScreenWidth(this);
        playEnterAnimation();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    private void playEnterAnimation() {
        // The fragment transaction is committed whether or not animation info is present, so the
        // editor content loads in both cases.
        showEditorFragment();
        Intent intent = getIntent();
        animInfo = (MainAnimLocationInfo) intent.getSerializableExtra("note_view_anim_info");
        if (animInfo != null) {
            animLeft = animInfo.viewLeft;
            animTop = animInfo.viewTop;
            // Horizontal start scale is the item width over the screen width, and anything above
            // 0.5 is treated as full width. Example: an item from x=40 to x=680 on a 1080-wide
            // screen gives 640/1080 ≈ 0.59, which becomes 1.0. An item 300 wide gives about 0.28
            // and grows to 1.
            float fromScale = (animInfo.viewRight - animInfo.viewLeft) * 1.0f / screenWidth;
            if (fromScale > 0.5) {
                fromScale = 1.0f;
            }
            // Despite its name, this animation only scales. The content grows vertically from 0 to
            // full height, and horizontally from fromScale, around the centre of the item
            // rectangle given in absolute pixels.
            ScaleAnimation translateAnimation = new ScaleAnimation(
                    fromScale,
                    1.0f,
                    0.0f,
                    1.0f,
                    Animation.ABSOLUTE,
                    (animInfo.viewLeft + animInfo.viewRight) / 2,
                    Animation.ABSOLUTE,
                    (animInfo.viewBottom + animInfo.viewTop) / 2);
            translateAnimation.setDuration(300);
            contentContainer.startAnimation(translateAnimation);
        }
    }

    /**
     * There are three outcomes. When already finishing, nothing happens. With no animation info,
     * or with an exit already running, the default back runs at once. Otherwise the exit animation
     * starts and the default back runs only when it ends.
     */
    private void exitEditor() {
        backCallback = null;
        if (isFinishing() || animInfo == null || backInProgress) {
            if (!isFinishing()) {
                super.onBackPressed();
            }
            return;
        }
        backInProgress = true;
        // The snapshot overlay is added only while a usable bitmap exists. Without one, only the
        // fading and shrinking content is animated.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            showSnapshotAnimation();
        }
        playExitAnimation();
    }

    private void playExitAnimation() {
        // Passing true makes both child animations share the set's interpolator. setFillAfter
        // keeps the content invisible after the last frame, so it does not flash back before the
        // activity closes.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setInterpolator(createInterpolator());

        // Shrinks the content to zero around (animLeft, animTop), the top-left corner of the list
        // item, while the alpha animation fades it from 0.5 to 0 over the same 250 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0F,
                0.0F,
                1.0F,
                0.0F,
                Animation.ABSOLUTE,
                (float) animLeft,
                Animation.ABSOLUTE,
                (float) animTop);

        scaleAnimation.setDuration(250);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0);
        alphaAnimation.setDuration(250);

        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isFinishing()) {
                    // Calls the superclass back handling directly. This skips this class's
                    // override, which would start the keyboard-hiding and animation path again.
                    EditorActivity.super.onBackPressed();
                }
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentContainer.startAnimation(animationSet);
    }

    private CubicBezierInterpolator createInterpolator() {
        // A new interpolator is created for each call. The exit set and the snapshot scale both
        // use these same control points, so they follow the same timing curve.
        return new CubicBezierInterpolator(0.24f, 0.98f, 0.46f, 0.99f);
    }

    /**
     * Overlays the cached note image at the item's position and scales it from roughly
     * full-content size down to its natural size. The image appears to shrink into the list item
     * while the content behind it fades.
     */
    private void showSnapshotAnimation() {
        int viewHeight = animInfo.viewBottom - animInfo.viewTop;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(app);
        float screenHeight = app.getResources().getDisplayMetrics().heightPixels;

        ImageView imageView = new ImageView(this);
        // When the item extends past the bottom of the screen, the bitmap is cropped to the
        // visible rows. Example: screen height 1920, status bar 60, animTop 1600, item height 400.
        // Then 1600+400+60 = 2060 > 1920, and the space left is 1920-1600-60 = 260, so a 400-row
        // bitmap keeps its top 260 rows.
        if (animTop + viewHeight + statusBarHeight > screenHeight) {
            int displayHeight = (int) screenHeight - animTop - statusBarHeight > cachedBitmap.getHeight() ? cachedBitmap.getHeight() : (int) screenHeight - animTop - statusBarHeight;
            Bitmap destBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), displayHeight);
            // The original is recycled and the static field is repointed, so finish() later
            // recycles the cropped copy rather than the original.
            if (!cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
            }
            cachedBitmap = destBitmap;
        }
        imageView.setImageBitmap(cachedBitmap);
        ViewGroup.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).topMargin = animTop;
            ((FrameLayout.LayoutParams) layoutParams).leftMargin = animInfo.viewLeft;
        }
        // Added to rootView with margins that place the image's top-left corner on the item's
        // top-left corner.
        rootView.addView(imageView, layoutParams);

        float pivotY;
        // The vertical pivot depends on where the item sits relative to a ±200 px band around the
        // screen middle. With a 1920 px screen the middle is 960. animTop 500 is below 760 and
        // pivots at the top, animTop 900 pivots at the centre, and animTop 1300 pivots at the
        // bottom.
        if (animTop < (float) screenHeight / 2 - 200) {
            pivotY = 0f;
        } else if (animTop < (float) screenHeight / 2 + 200 && animTop >= (float) screenHeight / 2 - 200) {
            pivotY = 0.5f;
        } else {
            pivotY = 1.0f;
        }
        // The start scales stretch the image to the content area. Example: screen height 1920,
        // status bar 60 and item height 400 give 1860/400 = 4.65 vertically. A 1080 screen with a
        // 1000-wide item gives 1.08 horizontally. viewHeight is the uncropped height even when the
        // bitmap was cropped.
        float fromScaleY = ((float) screenHeight - statusBarHeight) / viewHeight;
        float fromScaleX = screenWidth * 1.0f / (animInfo.viewRight - animInfo.viewLeft);

        ScaleAnimation translateAnimation = new ScaleAnimation(
                fromScaleX,
                1,
                fromScaleY,
                1,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                pivotY
        );
        translateAnimation.setDuration(250);
        // Fill-after keeps the image at its item-sized end state until the activity finishes.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(createInterpolator());
        imageView.startAnimation(translateAnimation);
    }

    @Override
    protected void onNavigateBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // When the keyboard hides, exitEditor runs through onHidden. If hideKeyboardWithCallback
        // returns false, exitEditor runs immediately instead.
        backCallback = new NoteUtil.HideCallback() {
            @Override
            public void onHidden() {
                exitEditor();
            }
        };
        if (!NoteUtil.hideKeyboardWithCallback(EditorActivity.this, backCallback)) {
            exitEditor();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the system close transition is replaced by none, since
        // the custom exit animation has already played.
        overridePendingTransition(0, 0);
        // The shared snapshot is recycled only when the editor was opened with animation info.
        // Editors opened without it leave the static bitmap untouched.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()
                && animTop != -9999) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.clearSaveFlags();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The auto-save is scheduled before the superclass pause handling runs.
        presenter.scheduleAutoSave();
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Voice input resources are released first, then the presenter is torn down, and the
        // fragment's web view is destroyed before the superclass destroy.
        if (audioToTextView != null) {
            audioToTextView.release();
        }
        presenter.onDestroy();
        if (editorFragment != null) {
            editorFragment.destroyWebView();
        }
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This catches both the fragment added by showEditorFragment and one the fragment manager
        // re-attaches after the activity is recreated.
        if (fragment instanceof EditorFragment) {
            this.editorFragment = (EditorFragment) fragment;
        }
    }

    private void showEditorFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.editor_fragment_container, EditorFragment.newInstance(), "fragment_tag_editor");
        // commit() is asynchronous, so editorFragment stays null until onAttachFragment runs.
        // getPresenter must not be called before that point.
        ft.commit();
    }

    public NoteListItemInfo getCurrentNote() {
        return presenter.getNoteInfo();
    }

    @OnClick({2131689721, 2131689742, 2131689743, 2131689744, 2131689741, 2131689723, 2131689648, 2131689649,
            2131689885, 2131689886, 2131689716, 2131689729})
    public void viewsOnClick(View v) {
        // Only the ids with a case below do anything; any other bound view falls through the
        // switch unhandled.
        switch (v.getId()) {
            case R.id.menu_alert:
                showRemindDialog(getCurrentNote());
                StatApiManager.sendEvent(app, 150001);
                break;

            case R.id.menu_more:
                showMoreMenu(getCurrentNote());
                break;

            case R.id.remind_layout:
                StatApiManager.sendEvent(app, 150016);
                showRemindDialog(getCurrentNote());
                break;

            case R.id.remind_delete_btn:
                //清除提醒
                StatApiManager.sendEvent(app, 150017);
                // Clearing goes through the reminder manager with the current note, and the
                // reminder bar is hidden straight away without waiting for a result.
                app.getReminderManager().updateNote(this, getCurrentNote());
                remindLayout.setVisibility(View.GONE);
                break;

            case R.id.menu_share:
                NoteUtil.hideKeyboard(this);
                // The dialog is indeterminate and not cancelable. It stays until onShareContent's
                // callbacks dismiss it, after the bridge returns the share HTML.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.share_create_html), true, false);
                shareStartTime = System.currentTimeMillis();
                editorFragment.getPresenter().fetchShareContent();
                StatApiManager.sendEvent(app, 150021);
                break;

            //*********正文区域*********
            case R.id.format_bar_button_todo:
                // After the checklist is inserted, the keyboard is brought up only if it is not
                // already showing, because toggleKeyboard would otherwise hide it.
                getPresenter().insertChecklist();
                if (!keyboardShowing) {
                    NoteUtil.toggleKeyboard(this);
                }
                StatApiManager.sendEvent(app, 150005);
                break;

            case R.id.format_bar_button_photo:
                // Request code 1111 is handled in onActivityResult, which passes the returned
                // picture paths to the presenter.
                IntentNavigator.startActivityForResult(this, CameraActivity.class, 1111);
                getActivity().overridePendingTransition(R.anim.photo_activity_open, 0);
                StatApiManager.sendEvent(app, 150002);
                break;

            case R.id.format_bar_button_image:
                IntentNavigator.startActivity(this, GalleryActivity.class);
                StatApiManager.sendEvent(app, 150003);
                break;

            case R.id.format_bar_button_voice:
                EditorAudioPermission.requestAudioPermission(this);
                StatApiManager.sendEvent(app, 150004);
                break;

            case R.id.recover_layout:
                //调用恢复已删除笔记
                EventPoster.postNoteItemBatch(getCurrentNote());
                finish();
                break;
            case R.id.delete_layout:
                // showPage(-1) is called before the note is posted and the screen finishes.
                presenter.showPage(-1);
                EventPoster.postNoteItems(getCurrentNote());
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for every request code, so a cancelled picker that
        // returns no intent leaves the note unchanged.
        if (data == null) {
            return;
        }
        String[] pictures;
        switch (requestCode) {
            case 1111:
                // For 1111 the pictures are passed on whatever the result code, whereas 1112
                // requires RESULT_OK and shows a not-found toast otherwise.
                pictures = data.getStringArrayExtra("pictures");
                presenter.showImagePaths(pictures);
                break;

            case 1112:
                if (resultCode == Activity.RESULT_OK) {
                    pictures = data.getStringArrayExtra("pictures");
                    presenter.showImagePaths(pictures);
                } else {
                    Toast.makeText(this, R.string.img_file_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void showCover() {
        coverView.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        coverView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to EditorAudioPermission, which decides among the toast,
        // rationale and voice-input methods of this class.
        EditorAudioPermission.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showStorageDeniedToast() {
        Toast.makeText(app, R.string.denied_audio_permission, Toast.LENGTH_SHORT).show();
    }

    void showStorageDeniedForeverToast() {
        Toast.makeText(app, R.string.denied_audio_permission_forever, Toast.LENGTH_SHORT).show();
    }

    public void showAudioToText() {
        // The keyboard is hidden and the format bar made invisible, so it keeps its space, while
        // the voice view is shown. If startListening throws, the denial toast appears and the
        // voice view stays visible.
        NoteUtil.hideKeyboard(this);
        audioToTextView.setVisibility(View.VISIBLE);
        formatBar.setVisibility(View.INVISIBLE);
        try {
            audioToTextView.startListening();
        } catch (Exception ex) {
            Toast.makeText(app, R.string.denied_audio_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The confirm button lets the pending permission request proceed and the cancel button cancels
     * it, so the request is always answered from this dialog.
     */
    void showRationaleDialog(final permissions.dispatcher.PermissionRequest request) {
        final CommonDialog dialog = CommonDialog.create(this);
        dialog.setContentWithRes(this, getString(R.string.rationale_audio_msg), R.string.dialog_btn_sure_text,
                R.string.dialog_btn_cancel_text);
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.proceed();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request.cancel();
            }
        });
        dialog.show();
    }

    public void hideAudioToText() {
        // This reverses showAudioToText. The keyboard is toggled up only when it is hidden, then
        // the voice view is removed and the format bar restored.
        if (!keyboardShowing) {
            NoteUtil.toggleKeyboard(this);
        }
        audioToTextView.setVisibility(View.GONE);
        formatBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardChanged(boolean visible, int keyboardHeight) {
        keyboardShowing = visible;
        // The bridge receives the visibility as the string "true" or "false".
        getPresenter().onKeyboardChange(String.valueOf(visible));
        int height = 0;
        if (keyboardShowing) {
            audioToTextView.setVisibility(View.GONE);
            formatBar.setVisibility(View.VISIBLE);
            // Before rootLayout is laid out its height is 0. The frame height then comes from
            // getEditorHeight, minus the keyboard height converted to dp when the keyboard is up.
            // Once laid out, it is derived from the root's real height.
            if (rootLayout.getHeight() == 0) {
                height = NoteUtil.getEditorHeight(this) - ScreenUtils.pxToDp(this, keyboardHeight);
            } else {
                height = NoteUtil.getContentHeight(this, rootLayout.getHeight());
            }
        } else {
            if (rootLayout.getHeight() == 0) {
                height = NoteUtil.getEditorHeight(this);
            } else {
                height = NoteUtil.getContentHeight(this, rootLayout.getHeight());
            }
        }
        getPresenter().setInitialFrameHeight(height);
    }

    @Override
    public EditorScriptBridge getPresenter() {
        // This delegates to the fragment and throws a NullPointerException if it is called before
        // the fragment attaches.
        return editorFragment.getPresenter();
    }

    private void showRemindDialog(final NoteListItemInfo info) {
        Calendar minTime = Calendar.getInstance();
        // The earliest selectable time is the early-remind offset plus one minute, in whole
        // minutes, with integer division rounding down. Example: an offset of 300000 ms gives
        // 360000/60000 = 6 minutes from now, an offset of 90000 gives 2, and an offset of 0 gives
        // 1.
        long min = (app.getAppPreferences().getRemindEarlyTime().offsetMillis + 60 * 1000L) / (60 * 1000L);
        minTime.add(Calendar.MINUTE, (int) min);
        // reminderTime is stored in seconds, hence the factor of 1000. An existing reminder at or
        // after the minimum becomes the picker's starting time, while an earlier one is replaced
        // by the minimum.
        if (info.isHasRemind && info.noteRemindInfo.reminderTime * 1000L >= minTime.getTimeInMillis()) {
            //设置过提醒,且时间大于等于当前时间,则时间为设置时间
            minTime.setTimeInMillis(info.noteRemindInfo.reminderTime * 1000L);
        }
        app.getReminderManager().showReminderPicker(this, info, minTime, new ReminderManager.ReminderCallback() {
            @Override
            public void onTimeSelected(Calendar calendar) {
                showRemind(calendar, true);
            }
        });
    }

    private void showMoreMenu(final NoteListItemInfo info) {
        View detailMenuView = LayoutInflater.from(this).inflate(R.layout.edit_pop_window_layout, null);
        // The popup is built afresh on each tap, and the constructor's last argument, true, makes
        // it focusable.
        final PopupWindow popupWindow = new PopupWindow(detailMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_bg));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Animation_Pop_DropDownDown);

        TextView tagView = (TextView) detailMenuView.findViewById(R.id.note_dialog_tag);
        TextView topView = (TextView) detailMenuView.findViewById(R.id.note_dialog_top);
        TextView unstickView = (TextView) detailMenuView.findViewById(R.id.note_dialog_unstick);

        // Guide notes get only the delete entry, with tagging, pinning and both dividers hidden.
        if (app.getGuideNoteLoader().isGuideItem(info)) {
            tagView.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            unstickView.setVisibility(View.GONE);
            detailMenuView.findViewById(R.id.divider_line_1).setVisibility(View.GONE);
            detailMenuView.findViewById(R.id.divider_line_2).setVisibility(View.GONE);
            popupWindow.showAsDropDown(menuMore, -popLeft, -popTop);
        } else {
            // The toast text is fixed from topState when the menu is built. Only one of the pin or
            // unpin entries is visible, and the x offset changes to match.
            final int messageRes;
            if (info.topState == 0) {
                messageRes = R.string.action_top_success;
                unstickView.setVisibility(View.GONE);
                topView.setVisibility(View.VISIBLE);
                popupWindow.showAsDropDown(menuMore, -popLeft, -popTop);
            } else {
                messageRes =  R.string.action_clear_top_success;
                unstickView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.GONE);
                popupWindow.showAsDropDown(menuMore, -popCancelLeft, -popTop);
            }

            // 置顶
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    StatApiManager.sendEvent(app, 150013);
                    AnalyticsManager.onEventId(view.getContext(), 150013);
                    // The pin entry passes 1 to presenter.hideOverlay and the unpin entry passes
                    // 0.
                    EditorActivity.this.presenter.hideOverlay(1);
                    Toast.makeText(app, messageRes, Toast.LENGTH_SHORT).show();
                }
            });

            // 取消置顶
            unstickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    StatApiManager.sendEvent(app, 150014);
                    AnalyticsManager.onEventId(view.getContext(), 150014);
                    EditorActivity.this.presenter.hideOverlay(0);
                    Toast.makeText(app, messageRes, Toast.LENGTH_SHORT).show();
                }
            });

            // 标签
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                    IntentNavigator.openTagAdd(EditorActivity.this, info.id);

                }
            });
        }

        // 删除
        detailMenuView.findViewById(R.id.note_dialog_dele).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatApiManager.sendEvent(app, 150007);
                AnalyticsManager.onEventId(view.getContext(), 150007);
                // showPage(-2) is called before the popup is dismissed and the screen finishes.
                EditorActivity.this.presenter.showPage(-2);
                popupWindow.dismiss();
                EditorActivity.this.finish();
            }
        });

        // 标签
        detailMenuView.findViewById(R.id.note_dialog_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                StatApiManager.sendEvent(app, 150022);
                AnalyticsManager.onEventId(view.getContext(), 150022);
                IntentNavigator.openTagAdd(EditorActivity.this, info.id);

            }
        });

        // The menu-opened events are sent after the popup is shown, whichever branch ran.
        StatApiManager.sendEvent(app, 150006);
        AnalyticsManager.onEventId(this, 150006);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public NoteApplication getNoteApplication() {
        return app;
    }

    @Override
    public void onEditorFocusChange(boolean editable) {
    }


    private void showEditorPopWindow(String src, double left, double top, double height, double width, int type) {
        // Popups appear only for local media URLs or bundled asset files. Any other source is
        // ignored.
        if (!NoteHtmlUtil.isLocalMediaUrl(src) && !src.startsWith("file:///android_asset/")) {
            return;
        }
        int pxLeft = ScreenUtils.dpToPx(this, (float) left);
        int pxTop = ScreenUtils.dpToPx(this, (float) top);
        int space = getResources().getDimensionPixelOffset(R.dimen.pop_window_view_height);

        editorPopWindow.setMode(type);
        editorPopWindow.setNoteInfo(getCurrentNote());
        editorPopWindow.setContent(src);
        // Dividers are hidden when the smaller of height and width is 90 or less, in the units the
        // script passed.
        if(Math.min(height, width) <= 90){
            editorPopWindow.setDividersVisible(View.GONE);
        }else{
            editorPopWindow.setDividersVisible(View.VISIBLE);
        }

        // When isNotEnoughRoom returns true, the window uses the up style and sits two spaces
        // above pxTop. Otherwise it sits three quarters of a space above pxTop. Example, measured
        // from the root's top: root height 1600, pxTop 500 and space 120 give y offsets of -1340
        // and -1190, which place the window at 260 and 410.
        boolean enoughRoom = editorPopWindow.isNotEnoughRoom(true, pxTop);
        // The window shifts left by one space only when pxLeft exceeds it. With space 120, pxLeft
        // 300 becomes 180 and pxLeft 100 stays 100.
        boolean needOffset = pxLeft > space;
        if (enoughRoom) {
            editorPopWindow.setAnimationStyle(R.style.Animation_Pop_DropDownUp);
            editorPopWindow.showAsDropDown(rootLayout,
                    needOffset ? pxLeft - space : pxLeft,
                    -(rootLayout.getHeight() - pxTop + space * 2));
        } else {
            editorPopWindow.setAnimationStyle(R.style.Animation_Pop_DropDownDown);
            editorPopWindow.showAsDropDown(rootLayout,
                    needOffset ? pxLeft - space : pxLeft,
                    -(rootLayout.getHeight() - pxTop + space * 3 / 4));
        }
    }

    private void showDeleteAudioDialog(final String path) {
        // Any dialog still open is dismissed first, so only one confirmation shows at a time.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = CommonDialog.create(this).setContentText(this,
                getResources().getString(R.string.dialog_del_audio_content),
                getResources().getString(R.string.dialog_btn_sure_text),
                getResources().getString(R.string.dialog_btn_cancel_text))
                .setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the bridge removes the audio element from the content, and
                        // then the attachment file at path is deleted.
                        getPresenter().deleteAudioBySrc();
                        app.getAttachmentCleaner().deleteAttachment(path);
                    }
                });
        confirmDialog.show();
    }

    private void updateContent(NoteListItemInfo info, boolean editable, int mode) {
        ArrayList<NetDiskDownloadItem> netDiskDownloads = new ArrayList<NetDiskDownloadItem>();
        // The HTML is cleaned, then audio is rewritten for the editor. Any net-disk downloads
        // found are collected into the list, which is handed to the presenter after the content is
        // set.
        String rawContent = HtmlCleaner.cleanHtml(info.content);
        String noteContent = NoteUtil.nullToEmpty(NoteHtmlUtil.processAudioForEditor(this.app, rawContent,
                info.absPath, netDiskDownloads, info));
        // A note with noteDeleteState -2 has its editor disabled before the content is loaded.
        if (info.noteDeleteState == -2) {
            getPresenter().setDisabled();
        }
        getPresenter().setContent(noteContent, false);
        // Non-editable notes that are not deleted are focused and then blurred with zero delay
        // after the content is set.
        if (info.noteDeleteState != -2 && !editable) {
            getPresenter().focus(true);
            getPresenter().blurDelayed(0L);
        }
        presenter.showNetDiskDownloads(netDiskDownloads);
    }

    private void updateToolbar(int mode, boolean editable, NoteListItemInfo info) {
        // In editable mode, mode 1 starts the voice-permission flow, mode 2 restores keyboard and
        // format bar, and mode 3 hides the keyboard and shows the format bar. Other modes only
        // show the menu.
        if (editable) {
            toolbarMenuLayout.setVisibility(View.VISIBLE);
            switch (mode) {
                case 1:
                    EditorAudioPermission.requestAudioPermission(this);
                    break;
                case 2:
                    hideAudioToText();
                    break;
                case 3:
                    NoteUtil.hideKeyboard(this);
                    audioToTextView.setVisibility(View.GONE);
                    formatBar.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            if (info != null) {
                formatBar.setVisibility(View.VISIBLE);
                NoteUtil.hideKeyboard(this);
                // Deleted notes show only the recycle layout. Others get the toolbar menu and set
                // the local editable to true, so the reminder bar below becomes tappable.
                if (info.noteDeleteState == -2) {
                    audioToTextView.setVisibility(View.GONE);
                    formatBar.setVisibility(View.GONE);
                    recycleLayout.setVisibility(View.VISIBLE);
                    toolbarMenuLayout.setVisibility(View.GONE);
                } else {
                    recycleLayout.setVisibility(View.GONE);
                    toolbarMenuLayout.setVisibility(View.VISIBLE);
                    editable = true;
                }
                // The reminder bar is shown only from this non-editable branch. For deleted notes
                // it is passed false, which disables it and hides its delete button.
                if (info.isHasRemind) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(info.noteRemindInfo.reminderTime * 1000L);
                    showRemind(calendar, editable);
                }
            }
        }
    }

    @Override
    public void onHtmlLoaded() {
        NoteListItemInfo info = presenter.getNoteInfo();
        boolean editable = presenter.isEditable();
        int mode = presenter.getMode();
        updateContent(info, editable, mode);
        updateToolbar(mode, editable, info);
        presenter.refreshView();

    }

    public void showRemind(Calendar calendar, boolean enable) {
        // Every call sends these events, including when the bar is rebuilt for a loaded note.
        StatApiManager.sendEvent(app, 150015);
        AnalyticsManager.onEventId(app, 150015);
        remindLayout.setVisibility(View.VISIBLE);
        remindLayout.setEnabled(enable);

        int color, imageRes;
        // A reminder time already past gets the expired background, text colour and icon. A future
        // one gets the upcoming style.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            remindLayout.setBackgroundColor(Color.parseColor("#d9d9d9"));
            color = Color.parseColor("#ffffff");
            imageRes = R.drawable.expired_remind_white_ring;
        } else {
            remindLayout.setBackgroundColor(Color.parseColor("#f7edba"));
            color = Color.parseColor("#a06937");
            imageRes = R.drawable.remind_ring;
        }
        remindText.setTextColor(color);
        remindDelete.setTextColor(color);
        // The delete button is shown only when the bar is enabled.
        remindDelete.setVisibility(enable ? View.VISIBLE : View.GONE);
        remindText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imageRes), null, null, null);
        remindText.setText(getResources().getString(R.string.reminder_notice_text,
                DateFormat.format("MM月dd日EE kk:mm", calendar)));
    }

    @Override
    public void onImageClick(String imgUrl, String content) {
        // The image list is built from the given content, and the preview opens on the clicked URL
        // for the current note.
        ArrayList<ImageItem> items = NoteHtmlUtil.getImageItems(app, content);
        IntentNavigator.openPhotoPreview(this, presenter.getNoteInfo().id, presenter.getNoteInfo(), items,
                imgUrl);
    }

    @Override
    public void onImageLongPress(String imgUrl, double max, double min, double l, double r, int mode) {
        // The script's four numeric values are passed positionally as left, top, height and width.
        showEditorPopWindow(imgUrl, max, min, l, r, mode);
        StatApiManager.sendEvent(app, 150020);
    }

    @Override
    public void onAudioLongPress(String imgUrl) {
        // The URL argument is used as the attachment path that the delete dialog removes.
        showDeleteAudioDialog(imgUrl);
    }

    @Override
    public void onLinkClick(String link) {
        IntentNavigator.openThirdPartyWeb(this, link, "");
    }

    @Override
    public void onAudioPlay() {
        StatApiManager.sendEvent(app, 150010);
    }

    @Override
    public void onAudioPause() {
        StatApiManager.sendEvent(app, 150011);
    }

    @Override
    public void onAudioFastRemove() {
        //发送笔记相关事件
        StatApiManager.sendEvent(this, 150018);
        AnalyticsManager.onEventId(this, 150018);
    }

    /**
     * These three script callbacks are accepted but take no action in this editor.
     */
    @Override
    public void onGotoPage(String json, boolean loaded, boolean destroyed) {

    }

    @Override
    public void onLoginCommand(boolean loaded, String json) {

    }

    @Override
    public void onBackCommand(boolean isDirty) {

    }


    @Override
    public void onShareContent(final String html) {
        //一秒延时
        generateShareQrCode(new LongPicShareActivity.ShareCallback() {
            @Override
            public void onShareReady(final String url, final Bitmap qrCode) {
                // The loading dialog is kept for at least one second from the tap. Example: a
                // result after 350 ms waits a further 650 ms, while one after 1200 ms opens the
                // share screen at once. The share screen is opened before the dialog is dismissed.
                long usedTime = System.currentTimeMillis() - shareStartTime;
                // The share screen receives the HTML with audio and link cards removed.
                final String shareContent = NoteHtmlUtil.removeAudioAndLinkCards(html);
                //计算时间先跳转到界面,再关闭loading
                if (usedTime > 1000) {
                    IntentNavigator.openLongPicShare(EditorActivity.this, shareContent, url);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    toolbarMenuLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IntentNavigator.openLongPicShare(EditorActivity.this, shareContent, url);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 1000 - usedTime);
                }
            }

            @Override
            public void onShareError(String error) {
                // On error the dialog is dismissed and no share screen opens.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void generateShareQrCode(final LongPicShareActivity.ShareCallback callback) {
        // A single item is mapped on the IO scheduler and delivered on the main thread, so the
        // file is written off the UI thread and the callback runs where views can be touched.
        rx.Observable.just((Object) null)
                .map(new rx.functions.Func1<Object, String>() {
                    @Override
                    public String call(Object o) {
                        Bitmap bitmapQR = null;
                        String tag = null;
                        try {
                            // The bitmap from this call is written as JPEG at quality 100 to the
                            // file shareQRImage in the app's share directory. The bitmap is
                            // recycled in the finally block.
                            bitmapQR = com.zxing.c.a_2.a(getString(R.string.share_qr_code_apk), 300, null);
                            tag = FileUtils.getAppDirectory(AMApplication.getInstance(), "share")
                                    + "/" + "shareQRImage";
                            FileOutputStream fos = new FileOutputStream(tag);
                            bitmapQR.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            // Exceptions are swallowed here. The path, or null if building it
                            // failed, still arrives through onNext rather than onError.
                            e.printStackTrace();
                        } finally {
                            if (bitmapQR != null) {
                                bitmapQR.recycle();
                            }
                        }
                        return tag;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onShareError("");
                        }
                    }
                    @Override
                    public void onNext(String path) {
                        if (callback != null) {
                            // The callback receives only the file path, and its bitmap argument is
                            // always null here.
                            callback.onShareReady(path, null);
                        }
                    }
                });
    }

    @Override
    public void onPasteImageLoad(String[] photos) {
        // The pasted photo paths are passed straight to presenter.deleteImages.
        presenter.deleteImages(photos);
    }

    @Override
    public void onLinkCardClick(long favId, String linkText) {
        NoteListItemInfo info = getCurrentNote();
        // The favourite is recorded on the in-memory note before its detail screen opens with mode
        // 2.
        addFavoriteToNote(favId, linkText, info);
        IntentNavigator.openFavoriteDetail(this, info, favId, 2);
    }

    private void addFavoriteToNote(long favId, String linkText, NoteListItemInfo info) {
        // A missing list is created on first use. An id already present leaves the existing entry
        // and its path unchanged, so each favourite id appears at most once.
        if (info.attachFavorite == null) {
            info.attachFavorite = new ArrayList<FavoriteInfo>();
        }
        boolean idExists = false;
        for (FavoriteInfo current : info.attachFavorite) {
            if (current.id == favId) {
                idExists = true;
                break;
            }
        }
        if (!idExists) {
            FavoriteInfo favoriteInfo = new FavoriteInfo();
            favoriteInfo.id = favId;
            favoriteInfo.path = linkText;
            info.attachFavorite.add(favoriteInfo);
        }
    }

    @Override
    public void onLinkCardLongPress(long favId, String linkText, double left, double top) {
        // This uses the same placement rule as showEditorPopWindow, with the favourite popup and
        // no media-source check.
        favoritePopWindow.setNoteIdAndLink(favId, linkText);
        int pxLeft = ScreenUtils.dpToPx(this, (float) left);
        int pxTop = ScreenUtils.dpToPx(this, (float) top);
        int space = getResources().getDimensionPixelOffset(R.dimen.pop_window_view_height);

        boolean enoughRoom = favoritePopWindow.isNotEnoughRoom(true, pxTop);
        boolean needOffset = pxLeft > space;
        if (enoughRoom) {
            favoritePopWindow.setAnimationStyle(R.style.Animation_Pop_DropDownUp);
            favoritePopWindow.showAsDropDown(rootLayout,
                    needOffset ? pxLeft - space : pxLeft,
                    -(rootLayout.getHeight() - pxTop + space * 2));
        } else {
            favoritePopWindow.setAnimationStyle(R.style.Animation_Pop_DropDownDown);
            favoritePopWindow.showAsDropDown(rootLayout,
                    needOffset ? pxLeft - space : pxLeft,
                    -(rootLayout.getHeight() - pxTop + space * 3 / 4));
        }
    }

    @Override
    public void onUpdateNoteResponse(boolean editable, boolean textChanged, String json) {
        // The arguments are reordered for the presenter, with json passed before textChanged.
        this.presenter.updateNoteState(editable, json, textChanged);
    }

}
