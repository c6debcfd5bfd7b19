/*
 * Hosts the editor for the current template. It picks a canvas view from the template's local
 * class name, resets label defaults, and lets the user replace images or text through child
 * activities; their results are written back into the canvas at the selected element index. The
 * finished canvas is rendered into a bitmap on the UI thread, then saved to the gallery, set as
 * wallpaper, handed to a locker, or shared. The slow part runs on a worker thread that reports
 * back through one handler on the main thread. The fields selected and modify carry state between
 * element clicks, activity results, saves and the back key, and the same events toggle the action,
 * choose and share bars.
 */
package com.dalvonix.tianxigua.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.torrilin.data.AFListAdapter;
import com.torrilin.tools.AFLog;
import com.torrilin.tools.ConfigManager;
import com.torrilin.tools.FileUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.forum.activity.LoginActivity;
import com.dalvonix.forum.activity.TopicEditActivity;
import com.dalvonix.forum.data.UserData;
import com.dalvonix.forum.services.UserDataManager;
import com.dalvonix.forum.tools.ImageHelper;
import com.dalvonix.tianxigua.AppConstants;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.LabelElement;
import com.dalvonix.tianxigua.data.LocalShapeTemplateData;
import com.dalvonix.tianxigua.data.ShareItemData;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateElement;
import com.dalvonix.tianxigua.lock.LockWallpaper;
import com.dalvonix.tianxigua.lock.live.LiveLauncher;
import com.dalvonix.tianxigua.services.FeedbackTools;
import com.dalvonix.tianxigua.services.TemplateHistory;
import com.dalvonix.tianxigua.services.TemplateMake;
import com.dalvonix.tianxigua.services.TemplateManager;
import com.dalvonix.tianxigua.tianxiguaApp;
import com.dalvonix.tianxigua.utils.HardCode;
import com.torrilin.tools.ToastUtils;
import com.dalvonix.tianxigua.view.CanvasView;
import com.dalvonix.tianxigua.view.ShareGridItem;
import com.dalvonix.tianxigua.view.template.PwdLockCanvasView;
import com.dalvonix.tianxigua.view.template.ShapeTextCanvasView;
import com.dalvonix.tianxigua.view.template.Template16CanvasView;
import com.dalvonix.tianxigua.view.template.Template174CanvasView;
import com.dalvonix.tianxigua.view.template.Template17CanvasView;
import com.dalvonix.tianxigua.view.template.Template1CanvasView;
import com.dalvonix.tianxigua.view.template.Template42CanvasView;
import com.dalvonix.tianxigua.view.template.Template46CanvasView;
import com.dalvonix.tianxigua.view.template.Template49CanvasView;
import com.dalvonix.tianxigua.view.template.Template9CanvasView;
import com.dalvonix.tianxigua.view.template.TemplateLensCanvasView;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the toolbar click listener, the canvas element listener, the ShareSDK callback target
 * and the share-grid item listener, so every user path comes back to methods of this one object.
 */
public class ProcessActivity extends Activity implements View.OnClickListener, CanvasView.OnElementClickListener, PlatformActionListener, AdapterView.OnItemClickListener {

    /**
     * Message codes for the handler; the 2xx request codes below go to startActivityForResult
     * instead and are matched in onActivityResult, so the two sets are never compared with each
     * other.
     */
    private final static int MSG_SAVE_OK = 101;
    private final static int MSG_SAVE_FAIL = 102;
    private final static int MSG_LOCK_OK = 103;
    private final static int MSG_LOCK_FAIL = 104;
    private final static int MSG_WALLPAPER_OK = 105;
    private final static int MSG_WALLPAPER_FAIL = 106;

    private final static int MSG_POP_HINT = 203;

    /**
     * Set true when a photo or text result changes the canvas, and set back to false only after a
     * gallery save succeeds; back() asks for confirmation while it is true. Sharing, locking and
     * setting the wallpaper leave it as it is.
     */
    private boolean modify = false;

    private final static float W = 320;

    private CanvasView canvasView;
    /**
     * Request codes matched in onActivityResult; both results are applied to the element whose
     * index is in selected.
     */
    private final static int ADD_PHOTO = 201;
    private final static int UPDATE_TEXT = 202;
    private Template curTemplate;

    /**
     * Index of the element last tapped on the canvas, -1 until the first tap. The crop size and
     * the results of both child activities use it, so the click callbacks set it before the choose
     * bar or the text editor opens.
     */
    private int selected = -1;

    private AFListAdapter shareAdapter;
    private View shareBar;

    /**
     * One progress dialog is reused by save, wallpaper and lock, and the handler dismisses it on
     * every message.
     */
    ProgressDialog dialog;

    /**
     * Guards the one-time transfer of template data to the canvas in onWindowFocusChanged.
     */
    private boolean inited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the framework throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.process_layout);

        dialog = new ProgressDialog(this);

        // Without a current template nothing below runs: no canvas is created, no listeners are
        // set and no bars are wired, so the screen shows only the bare layout.
        curTemplate = TemplateManager.getInstance().getCurTemplate();
        if (curTemplate != null) {
            AFLog.d("name: " + curTemplate.getName());

            // Maps the template's local class name to a specialised canvas; a null or unrecognised
            // name falls back to the plain CanvasView. Example: "SharpStarViewController" gives a
            // ShapeTextCanvasView built with the star shape data.
            String localClass = curTemplate.getLocalClass();
            if (localClass == null) {
                canvasView = new CanvasView(this);
            }
            else {
                if (localClass.equals("SharpHeartViewController")) {
                    canvasView = new ShapeTextCanvasView(this, LocalShapeTemplateData.ShapeHeartTemplate);
                }
                else if (localClass.equals("SharpStarViewController")) {
                    canvasView = new ShapeTextCanvasView(this, LocalShapeTemplateData.ShapeStarTemplate);
                }
                else if (localClass.equals("SharpLogoViewController")) {
                    canvasView = new ShapeTextCanvasView(this, LocalShapeTemplateData.ShapeLogoTemplate);
                }
                else if (localClass.equals("PwdLockTemplateViewController")) {
                    canvasView = new PwdLockCanvasView(this);
                }
                else if (localClass.equals("Template1ViewController")) {
                    canvasView = new Template1CanvasView(this);
                }
                else if (localClass.equals("Template42ViewController")) {
                    canvasView = new Template42CanvasView(this);
                }
                else if (localClass.equals("Template9ViewController")) {
                    canvasView = new Template9CanvasView(this);
                }
                else if (localClass.equals("Template46ViewController")) {
                    canvasView = new Template46CanvasView(this);
                }
                else if (localClass.equals("Template16ViewController")) {
                    canvasView = new Template16CanvasView(this);
                }
                else if (localClass.equals("Template17ViewController")) {
                    canvasView = new Template17CanvasView(this);
                }
                else if (localClass.equals("Template49ViewController")) {
                    canvasView = new Template49CanvasView(this);
                }
                else if (localClass.equals("Template174ViewController")) {
                    canvasView = new Template174CanvasView(this);
                }
                else if (localClass.equals("LensTemplateViewController")) {
                    canvasView = new TemplateLensCanvasView(this);
                }
                else {
                    canvasView = new CanvasView(this);
                }
            }
            LinearLayout wrap = (LinearLayout) findViewById(R.id.canvas_wrap);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);


            wrap.addView(canvasView, params);
            canvasView.setOnElementClickListener(this);
            // The template comes from a singleton manager, so label edits from an earlier session
            // would still be on it. Each LabelElement is put back to its default color, font and
            // text before the view first draws, and elements of other types are left alone.
            if (curTemplate.getElements() != null) {
                for (TemplateElement element : curTemplate.getElements()) {
                    if (element instanceof LabelElement) {
                        LabelElement e = (LabelElement) element;
                        e.setTextColor(e.getDefaultTextColor());
                        e.setFontName(e.getDefaultFontName());
                        e.setText(e.getDefaultText());
                    }
                }
            }

            // Runs after the label reset and before updateData, so whatever it changes is what the
            // canvas first draws.
            HardCode.adjust(curTemplate);

            findViewById(R.id.action_ok).setOnClickListener(this);
            findViewById(R.id.action_back).setOnClickListener(this);
            findViewById(R.id.action_share).setOnClickListener(this);
            findViewById(R.id.action_lock).setOnClickListener(this);
            findViewById(R.id.action_wallpaper).setOnClickListener(this);
            findViewById(R.id.process_gallery).setOnClickListener(this);
            findViewById(R.id.process_camera).setOnClickListener(this);
            // The choose bar starts hidden and appears only after an image element is tapped,
            // which ensures selected holds an element index whenever gallery or camera is clicked.
            findViewById(R.id.process_choose_bar).setVisibility(View.GONE);

            // The wallpaper button is shown only when the locker is enabled and the desired
            // minimum wallpaper width equals the screen height in pixels. Example: on a screen
            // 1920 px tall, a desired width of 1920 shows the button and 2160 hides it.
            LockWallpaper locker = LockWallpaper.Create(this);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            int wallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
            if (locker.isEnable() && wallpaperWidth == WWScreenUtils.getInstance(this).getHeightByPX()) {
                findViewById(R.id.action_wallpaper).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.action_wallpaper).setVisibility(View.GONE);
            }

            inited = false;

            shareBar = findViewById(R.id.share_bar);
            shareAdapter = new AFListAdapter(this, ShareGridItem.class);
            GridView gridView = (GridView) findViewById(R.id.share_grid);
            gridView.setAdapter(shareAdapter);
            // Items come from ShareItemData.getAllShare. An item whose name is null opens the
            // system share chooser in onItemClick, and any other name is passed to share().
            shareAdapter.addAll(ShareItemData.getAllShare(this));


            gridView.setOnItemClickListener(this);

            // Queues the usage hint, which appears two seconds later through the handler.
            popHint();

            // Every creation with a template records it in the history and posts a click to the
            // feedback service.
            TemplateHistory.getInstance(getApplicationContext()).add(curTemplate);

            // post feedback
            FeedbackTools.postClick(this, curTemplate.getName());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart opens an analytics session that the matching onStop closes.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Template data is pushed to the canvas only on the first focus change, when the window is
        // showing and the view has been laid out. Later focus changes, such as returning from a
        // child activity, leave the edited canvas untouched.
        if (canvasView != null && !inited) {
            canvasView.updateData(curTemplate);
            inited = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bars are restored whether the child returned OK or was cancelled, because the click
        // callbacks hid the action bar before launching it.
        hideChooseBar();
        showActionBar();
        if (canvasView != null && resultCode == RESULT_OK) {
            // Any OK result marks the canvas modified, even a photo result that carries no bitmap
            // extra.
            modify = true;
            if (requestCode == ADD_PHOTO) {
                // The crop activity returns a string under "bitmap", which is passed unchanged to
                // setImage for the selected element.
                String bitmapStr = data.getStringExtra("bitmap");
                if (bitmapStr != null) {
                    canvasView.setImage(this.selected, bitmapStr);
                }
            }
            else if (requestCode == UPDATE_TEXT) {
                String text = data.getStringExtra("text");
                // A missing color extra reads as 0, and updateText receives that value unchanged.
                int color = data.getIntExtra("color", 0);
                String font = data.getStringExtra("font");
                canvasView.updateText(this.selected, text, color, font);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back) {
            back();
        }
        else if (v.getId() == R.id.action_ok) {
            // The bitmap is rendered here on the UI thread before the thread starts; only the file
            // write runs in GenThread.
            dialog.setMessage(getResources().getString(R.string.saving_gallery));
            dialog.show();

            GenThread thread = new GenThread(getBitmap());
            thread.start();

        }
        else if (v.getId() == R.id.action_share) {
            showShareBar();
        }
        else if (v.getId() == R.id.action_wallpaper) {
            dialog.setMessage(getResources().getString(R.string.setting_wallpaper));
            dialog.show();
            SetWallpaperThread thread = new SetWallpaperThread();
            thread.start();
        }
        else if (v.getId() == R.id.action_lock) {
            // When the locker is not enabled, the image is written to a timestamped JPEG in the
            // tmp directory on the UI thread and its path is handed to LiveLauncher under
            // "wallpaper". Otherwise SetLockThread writes the file and sets it through the locker
            // in the background.
            LockWallpaper locker = LockWallpaper.Create(this);
            if (!locker.isEnable()) {
                Intent intent = new Intent();
                intent.setClass(this, LiveLauncher.class);

                // save file to tmp
                Bitmap bitmap = this.getBitmap();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = formatter.format(new Date());
                String path = tianxiguaApp.tmpDir + File.separator + fileName + ".jpg";

                FileUtils.saveBitmap2SD(bitmap, path);
                intent.putExtra("wallpaper", path);
                startActivity(intent);
            }
            else {
                dialog.setMessage(getResources().getString(R.string.setting_lock));
                dialog.show();
                SetLockThread thread = new SetLockThread();
                thread.start();
            }
            // post feedback
            FeedbackTools.postMake(this, curTemplate.getName());
        }
        else if (v.getId() == R.id.process_gallery || v.getId() == R.id.process_camera) {
            // The crop activity receives the target element's width and height as floats under "w"
            // and "h", plus type 0 for gallery or 1 for camera; its result comes back as
            // ADD_PHOTO.
            Pair<Float, Float> size = canvasView.getImageSize(this.selected);

            Intent intent = new Intent();
            intent.putExtra("w", size.first);
            intent.putExtra("h", size.second);
            int type = 0;
            if (v.getId() == R.id.process_camera) {
                type = 1;
            }
            intent.putExtra("type", type);
            intent.setClass(this, PhotoCropActivity.class);
            startActivityForResult(intent, ADD_PHOTO);
        }
    }

    /**
     * Renders the canvas when made, on the UI thread, and sets it as the system wallpaper off the
     * UI thread. The outcome is reported to the handler as MSG_WALLPAPER_OK or MSG_WALLPAPER_FAIL.
     */
    private class SetWallpaperThread extends Thread {
        private final Bitmap bitmap = getBitmap();

        @Override
        public void run() {
            // The handler is created together with the activity, so this check passes for any
            // thread started from onClick.
            if (handler != null) {
                // setAsWallpaper runs here on the worker thread, and its boolean decides which of
                // the two messages is sent.
                if (setAsWallpaper(bitmap)) {
                    handler.sendEmptyMessage(MSG_WALLPAPER_OK);
                }
                else {
                    handler.sendEmptyMessage(MSG_WALLPAPER_FAIL);
                }
            }
        }
    }

    /**
     * Writes a timestamped JPEG to the tmp directory and passes that file to the locker.
     * Exceptions from the locker are printed and reported as MSG_LOCK_FAIL.
     */
    private class SetLockThread extends Thread {
        private final Bitmap bitmap = getBitmap();

        @Override
        public void run() {
            if (handler != null) {
                // save file to tmp

                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = formatter.format(new Date());

                String path = tianxiguaApp.tmpDir + File.separator + fileName + ".jpg";

                FileUtils.saveBitmap2SD(bitmap, path);
                LockWallpaper locker = LockWallpaper.Create(ProcessActivity.this);
                File bitmapFile = new File(path);
                try {
                    locker.setWallpaperByFile(bitmapFile, true, false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Clearing path is how the failure reaches the message choice below; only the
                    // locker call is inside the try, not the file write before it.
                    path = null;
                }

                Message msg = handler.obtainMessage();

                if (path != null) {
                    msg.what = MSG_LOCK_OK;
                    // On success the path travels in the message bundle; the handler's lock branch
                    // shows only a toast.
                    Bundle data = new Bundle();
                    data.putString("path", path);
                    msg.setData(data);
                }
                else {
                    msg.what = MSG_LOCK_FAIL;
                }

                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Hands the bitmap to the system WallpaperManager and turns an IOException into false; other
     * exceptions reach the caller. It is called from SetWallpaperThread, off the UI thread.
     */
    public boolean setAsWallpaper(Bitmap bitmap) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            wallpaperManager.setBitmap(bitmap);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves a bitmap rendered beforehand to the gallery through ImageHelper as
     * "guolin_<timestamp>.jpg". It reports MSG_SAVE_OK with the path, or MSG_SAVE_FAIL when
     * saveImage returns null; a null bitmap makes run send no message.
     */
    private class GenThread extends Thread {
        Bitmap bitmap = null;

        public GenThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void run() {
            if (handler != null && bitmap != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = formatter.format(new Date());

                String path = ImageHelper.saveImage(ProcessActivity.this, bitmap, "guolin_" + fileName + ".jpg");

                // create an empty bundle
                Bundle b = new Bundle();
                // The path goes into the bundle even when it is null; the handler reads it only
                // for MSG_SAVE_OK.
                b.putString("path", path);

                Message msg = handler.obtainMessage();
                msg.setData(b);
                if (path != null) {
                    msg.what = MSG_SAVE_OK;
                }
                else {
                    msg.what = MSG_SAVE_FAIL;
                }
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Draws the canvas view into a new ARGB_8888 bitmap of the view's current size, at 4 bytes per
     * pixel, so a 1080 by 1920 view takes about 8.3 MB. The view must already be laid out, because
     * createBitmap throws for a zero width or height. Every save, share, lock and wallpaper path
     * calls this on the UI thread.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        canvasView.draw(c);
        return bitmap;
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the main thread's looper and every worker result is handled on the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // dismiss load dialog
            dialog.dismiss();
            if (msg.what == MSG_SAVE_OK) {
                // A successful save is the only place that clears modify. The saved path is
                // recorded through TemplateMake, and the share bar opens so the user can share at
                // once.
                modify = false;
                Bundle b = msg.getData();
                TemplateMake.getInstance(ProcessActivity.this).add(b.getString("path"));
                ToastUtils.showToast(ProcessActivity.this, R.string.save_gallery);
                showShareBar();
            }
            else if (msg.what == MSG_SAVE_FAIL) {
                AFLog.d("download fail");
                ToastUtils.showToast(ProcessActivity.this, R.string.save_gallery_fail);

            }
            else if (msg.what == MSG_LOCK_OK) {
                ToastUtils.showToast(ProcessActivity.this, R.string.set_lock_success);
            }
            else if (msg.what == MSG_LOCK_FAIL) {
                ToastUtils.showToast(ProcessActivity.this, R.string.set_lock_fail);
            }
            else if (msg.what == MSG_POP_HINT) {
                // The hint arrives two seconds after being posted, when the activity may already
                // be finishing, and a dialog shown then would attach to a closing window.
                if (!isFinishing()) {
                    AlertDialog.Builder builder =
                        new AlertDialog.Builder(ProcessActivity.this).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setMessage(R.string.process_hint);
                    Dialog dlg = builder.create();
                    dlg.setCanceledOnTouchOutside(true);
                    dlg.show();

                }
            }
            else if (msg.what == MSG_WALLPAPER_OK) {
                ToastUtils.showToast(ProcessActivity.this, R.string.set_wallpaper_success);
            }
            else if (msg.what == MSG_WALLPAPER_FAIL) {
                ToastUtils.showToast(ProcessActivity.this, R.string.set_wallpaper_fail);
            }

        }
    };


    /**
     * Slides the action bar down from one bar height above its place over 300 ms; the visibility
     * is set first so the animation is drawn.
     */
    private void showActionBar() {
        final View view = findViewById(R.id.action_bar);
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * A translate animation only moves the drawing, so the bar is set GONE when the slide ends;
     * until then isActionBarVisible still reports it as visible.
     */
    private void hideActionBar() {
        final View view = findViewById(R.id.action_bar);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Together with selected, this result decides in onImageClick whether a repeated tap restores
     * the action bar or opens the choose bar.
     */
    private boolean isActionBarVisible() {
        return findViewById(R.id.action_bar).getVisibility() == View.VISIBLE;

    }

/**
 * Grows the gallery and camera icons from half size around their own centres over 400 ms, while
 * the bar slides up from one bar height below. A bar that has never been laid out reports height
 * 0, so its slide then covers no distance.
 */
private void showChooseBar() {
        Animation showBtn1 = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
    Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        Animation showBtn2 = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
    Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        showBtn1.setDuration(400);
        showBtn2.setDuration(400);

        findViewById(R.id.process_gallery_img).startAnimation(showBtn1);
        findViewById(R.id.process_camera_img).startAnimation(showBtn2);

        final View view = findViewById(R.id.process_choose_bar);
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /**
     * Sets GONE at the end of the animation, as hideActionBar does; onActivityResult calls this
     * even when the bar is already hidden.
     */
    private void hideChooseBar() {
        final View view = findViewById(R.id.process_choose_bar);
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Opens the label editor with the current text, font, color and limits. It answers under
     * UPDATE_TEXT with "text", "color" and "font", which onActivityResult applies to the element
     * in selected.
     */
    private void editText(String text, int color, String fontPath, int maxLines, int maxSize) {
        Intent intent = new Intent();
        intent.setClass(this, LabelEditActivity.class);
        intent.putExtra("text", text);
        intent.putExtra("font", fontPath);
        intent.putExtra("color", color);
        intent.putExtra("max_lines", maxLines);
        intent.putExtra("max_length", maxSize);
        startActivityForResult(intent, UPDATE_TEXT);
    }

    /**
     * Rendering happens here on the UI thread, saving on a worker thread, and the rest continues on
     * the UI thread. The file here is named "guolin_<timestamp>" without the ".jpg" suffix
     * GenThread adds.
     */
    private void share(final String name) {
        // The bitmap is captured before the thread starts and is later handed to ShareSDK as image
        // data, alongside the saved file path.
        final Bitmap bitmap = getBitmap();
        new Thread() {
            @Override
            public void run() {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                final String fileName = formatter.format(new Date());
                final String path = ImageHelper.saveImage(ProcessActivity.this, bitmap, "guolin_" + fileName);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed save stops here with a toast on the UI thread, and no share is
                        // attempted.
                        if (path == null) {
                            ToastUtils.showToast(ProcessActivity.this, R.string.share_fail);
                            return;
                        }
                        
                        // "DISCUSS" is handled inside the app. Without a logged-in user it shows a
                        // login prompt and opens LoginActivity, and the saved image is not used
                        // for this attempt; with a user it opens the topic editor with the image
                        // path.
                        if(name.equals("DISCUSS")){
                            UserData user = UserDataManager.getInstance(ProcessActivity.this).getUserData();
                            if (user == null) {
                                Toast.makeText(ProcessActivity.this,
                                    R.string.login_first,
                                    Toast.LENGTH_LONG).show();
        
                                Intent intent = new Intent();
                                intent.setClass(ProcessActivity.this, LoginActivity.class);
                                startActivity(intent);
        
                            }else{
                                Intent intent = new Intent();
                                intent.setClass(ProcessActivity.this, TopicEditActivity.class);
                                intent.putExtra("type", "topic");
                                intent.putExtra("image", path);
                                startActivity(intent);
                            }
                        }
                        else {
                            // share with user choice
                            Platform plat = ShareSDK.getPlatform(ProcessActivity.this, name);
                            // Any other name is looked up as a ShareSDK platform, and this
                            // activity receives that platform's onComplete, onError and onCancel
                            // callbacks.
                            plat.setPlatformActionListener(ProcessActivity.this);
                            Platform.ShareParams params = new Platform.ShareParams();
                            String title = "自己动手做手机壁纸，玩得不亦乐乎～#果林壁纸#http://share.example/app/";
                            params.setText(title);
                            params.setTitle("果林壁纸");
                            params.setTitleUrl("http://share.example/app/");
                            params.setShareType(2);
                            params.setImageData(bitmap);
                            params.setImagePath(path);
                            params.setUrl("http://share.example/app/");
                            params.setSite("果林工作室");
                            params.setSiteUrl("http://share.example/app/");
                            plat.share(params);
                        }
                    }
                });
            }
        }.start();

    }

    private void showShareBar() {
        shareBar.setVisibility(View.VISIBLE);
    }

    private void hideShareBar() {
        shareBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Each toast in these callbacks is posted through runOnUiThread, so it is shown on the
        // main thread whatever thread the callback arrives on.
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showToast(ProcessActivity.this, R.string.share_cancel);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showToast(ProcessActivity.this, R.string.share_sucess);
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        runOnUiThread(new Runnable() {
            public void run() {
                ToastUtils.showToast(ProcessActivity.this, R.string.share_fail);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null name selects the system share chooser. The image is saved synchronously on the UI
        // thread and sent as an ACTION_SEND stream with a file Uri and type image/jpeg.
        ShareItemData data = (ShareItemData) shareAdapter.getItem(position);
        if (data.getName() == null) {

            // save file to tmp
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = formatter.format(new Date());
            Bitmap bitmap = this.getBitmap();
            String path = ImageHelper.saveImage(ProcessActivity.this, bitmap, "guolin_" + fileName);
            if (path == null) {
                // When the save fails, the method returns before the bar is hidden and before the
                // share feedback is posted.
                return;
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_title)));
        }
        else {
            // Named items go to share(), which saves on its own thread, so the bar hides and
            // feedback is posted before the share itself starts.
            share(data.getName());
        }
        hideShareBar();

        // post feedback
        FeedbackTools.postShare(this, curTemplate.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first closes an open share bar and goes through back() only when that bar is
        // closed. Super is not called for the back key, so it gets no default handling here; other
        // keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareBar != null && shareBar.getVisibility() == View.VISIBLE) {
                hideShareBar();
            }
            else {
                back();
            }
        }
        else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * With unsaved changes, a dialog offers abandon, which finishes, or cancel, which keeps the
     * editor open; without changes the activity finishes at once.
     */
    private void back() {
        if (modify) {

            AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setPositiveButton(R.string.abandon,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }

                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

            builder.setMessage(R.string.abandon_modify);
            AlertDialog dlg = builder.create();
            dlg.show();

        }
        else {
            finish();
        }
    }

    @Override
    public void onImageClick(int index) {
        // Tapping an image element while the share bar is open only closes that bar. A second tap
        // on the same element while the action bar is hidden brings the action bar back; any other
        // tap swaps the action bar for the choose bar. Example: the first tap on element 2 moves
        // selected from -1 to 2 and opens the choose bar; tapping 2 again closes it, while tapping
        // 3 instead reopens the choose bar for 3.
        int oldSelect = selected;
        selected = index;
        if (shareBar.getVisibility() == View.VISIBLE) {
            hideShareBar();
        }
        else if (!isActionBarVisible() && oldSelect == selected) {
            showActionBar();
            hideChooseBar();
        }
        else {
            hideActionBar();
            showChooseBar();
        }
    }

    @Override
    public void onTextClick(int index, String value, int color, String font, int maxLine, int maxLength) {
        // selected is updated before the share-bar check, so even a tap that only closes the share
        // bar redirects later results to this element.
        selected = index;

        if (shareBar.getVisibility() == View.VISIBLE) {
            hideShareBar();
        }
        else {
            // A hidden action bar here means the choose bar is open, so it is closed before the
            // editor starts; the action bar comes back in onActivityResult.
            if (!isActionBarVisible()) {
                hideChooseBar();
            }
            hideActionBar();
            editText(value, color, font, maxLine, maxLength);
        }
    }

    @Override
    public void onDisableInterClick(int index) {
        // For an element whose background cannot be changed, this closes an open choose bar,
        // restores the action bar, and then explains with a toast.
        selected = index;

        if (shareBar.getVisibility() == View.VISIBLE) {
            hideShareBar();
        }
        else {
            if (findViewById(R.id.process_choose_bar).getVisibility() == View.VISIBLE) {
                showActionBar();
                hideChooseBar();
            }
            ToastUtils.showToast(this, R.string.disable_change_background);
        }
    }


    private void popHint() {
        // The open counter lives in the preferences file named by ConfigManager, under
        // AppConstants.KeyOpenTime, and starts at 0. The hint is scheduled on the first three
        // creations (counts 0, 1 and 2), and once the stored value reaches 3 it is neither
        // incremented nor shown again. commit writes synchronously before onCreate continues.
        SharedPreferences settings = getSharedPreferences(ConfigManager.GetInstance().getSetting(), MODE_PRIVATE);
        int openTime = settings.getInt(AppConstants.KeyOpenTime, 0);
        if (openTime < 3) {
            handler.sendEmptyMessageDelayed(MSG_POP_HINT, 2000);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(AppConstants.KeyOpenTime, openTime + 1);
            editor.commit();
        }
    }

}
