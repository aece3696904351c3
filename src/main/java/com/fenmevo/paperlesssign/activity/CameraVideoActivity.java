/*
 * Records a video with the camera view and hands it back to the calling activity as a serialized
 * bean carrying the video, thumbnail and optional watermark image paths. Callers start it through
 * toVideo, and onCreate reads the intent extras first, because the chosen local file paths and
 * upload URL steer every later step. A tap on the take button starts one of three recording modes,
 * picked from the bean's video length string. When the camera reports the finished file, the
 * screen either builds the result images at once (no upload URL) or shows a looping preview whose
 * confirm button uploads the file and only then builds the result. The timers, videoFile,
 * recordLength and the bean are shared state across these callbacks.
 */
package com.fenmevo.paperlesssign.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.paperlesssign.R;
import com.fenmevo.paperlesssign.application.AztApplicationInit;
import com.fenmevo.paperlesssign.bean.VideoBaseBean;
import com.fenmevo.paperlesssign.bean.WaterMarkBean;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.fenmevo.paperlesssign.customer.view.loading.LoadingDialog;
import com.fenmevo.paperlesssign.interfaces.AztSuccessListener;
import com.fenmevo.paperlesssign.params.area.ShanghaiTelecomParams;
import com.fenmevo.paperlesssign.utils.AztImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraVideoActivity extends AppCompatActivity {

    /**
     * The same key carries the input bean in and the filled-in bean back out in the result intent.
     */
    public static final String VIDEO_CONFIG = "VIDEO_CONFIG";
    private static final String WATER_MARK_CONFIG = "WATER_MARK_CONFIG";
    private static final String ORDER_CONFIG = "ORDER_CONFIG";
    private static final String UPLOAD_URL = "UPLOAD_URL";
    private static final String UPLOAD_DATA = "UPLOAD_DATA";
    /**
     * Default file names, used only when the bean has no id, are appended straight to the
     * compressor's video directory path with no separator added. Every recording without an id
     * therefore reuses these same four files.
     */
    public static String VIDEO_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "video.mp4";
    public static String THUMB_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb.jpg";
    public static String PRE_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb-mark-pre.jpg";
    public static String AFTER_PATH = AztApplicationInit.baseCompressor.getVideoPath() + "thumb-mark-after.jpg";
    private ProgressBar pbVideo;
    private Intent inputIntent;
    private VideoBaseBean videoBase;
    private Button ivStop;
    private Button ivTake;
    private ImageButton ivSwitch;
    private CameraView aztCameraView;
    private LinearLayout llRecordButton;
    private TextView tvTime;
    private File videoFile;
    private VideoView player;
    private SeekBar pbPlayer;
    private RelativeLayout rlRecord;
    private RelativeLayout rlPlayer;
    private String uploadUrl;
    private String uploadData;
    private CountDownTimer videoTimer;
    private CountDownTimer simpleTimer;
    private CountDownTimer progressTimer;
    private LoadingDialog loadingDialog;
    /**
     * Maximum recording length in seconds. It stays -1 until a take starts in one of the limited
     * modes.
     */
    private int videoLength = -1;
    /**
     * Elapsed recording seconds. Only the bracketed-array mode's timer updates it, and
     * showProgress sizes the preview bar from it.
     */
    private int recordLength = -1;
    /**
     * Per-recording file paths, filled by initData from either the bean id or the defaults above.
     */
    private String localThumb = "";
    private String localVideo = "";
    private String localPre = "";
    private String localAfter = "";

    /**
     * Only non-null extras are put on the intent, so the activity tests hasExtra to tell whether
     * watermark or order config was given. A missing upload URL or data becomes an empty string in
     * initData, and an empty URL makes recording skip the preview and return the result directly.
     */
    public static void toVideo(Activity activity, VideoBaseBean videoBase, WaterMarkBean waterMarkBean,
                               String orderConfig, String uploadUrl, String uploadData, int requestCode) {
        Intent intent = new Intent(activity, CameraVideoActivity.class);
        intent.putExtra(VIDEO_CONFIG, videoBase);
        if (waterMarkBean != null) {
            intent.putExtra(WATER_MARK_CONFIG, waterMarkBean);
        }
        if (orderConfig != null) {
            intent.putExtra(ORDER_CONFIG, orderConfig);
        }
        if (uploadUrl != null) {
            intent.putExtra(UPLOAD_URL, uploadUrl);
        }
        if (uploadData != null) {
            intent.putExtra(UPLOAD_DATA, uploadData);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set after super.onCreate but before setContentView, so the inflated layout
        // picks it up.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.azt_camera_video);
        loadingDialog = new LoadingDialog(this);
        // The order matters: initData sets the paths and URL that the later steps read.
        // initButtonView must run before playView(false), which touches llRecordButton, pbVideo,
        // ivTake and ivStop. initTipsView needs aztCameraView to exist already.
        initData();
        initBaseView();
        initCameraView();
        initButtonView();
        playView(false);
        initTipsView();
    }

    /**
     * Shows the tip text and frame image from the watermark config, if one was passed.
     * getImgTipText and getImgFrame are compared with equals, so both must be non-null.
     */
    private void initTipsView() {
        TextView tvTip = findViewById(R.id.tv_tips);
        final RelativeLayout rlTips = findViewById(R.id.rl_tip_back);
        WaterMarkBean waterMarkBean = (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG);
        if (waterMarkBean != null) {
            tvTip.setVisibility(waterMarkBean.getImgTipText().equals("") ? View.GONE : View.VISIBLE);
            if (!waterMarkBean.getImgTipText().equals("")) {
                // A non-empty tip flips the camera to the other facing once, before any recording
                // starts.
                aztCameraView.toggleFacing();
            }
            tvTip.setText(waterMarkBean.getImgTipText());
            // The frame is loaded with both Glide caches bypassed and set as the tip area's
            // background when it arrives.
            if (!waterMarkBean.getImgFrame().equals("")) {
                Glide.with(this).load(waterMarkBean.getImgFrame()).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        rlTips.setBackground(resource);
                    }
                });
            }
        }
    }

    /**
     * Binds the preview panel. Confirm uploads the recording and then builds the result; retry
     * just leaves.
     */
    private void initBaseView() {
        rlRecord = findViewById(R.id.azt_rl_record);
        rlPlayer = findViewById(R.id.azt_rl_play);
        player = findViewById(R.id.azt_player);
        pbPlayer = findViewById(R.id.pb_player);
        // The seek bar only displays playback progress, so user input on it is turned off.
        pbPlayer.setEnabled(false);
        pbPlayer.setClickable(false);
        // The loading dialog stays up on success until the activity finishes. On error, or when
        // the upload data can't be read, it is dismissed and the message is shown.
        findViewById(R.id.azt_photo_confirm).setOnClickListener(view -> {
            loadingDialog.show();
            try {
                // On success, uploadData has already stored the server's id on the bean before
                // callBackVideo runs.
                uploadData(new AztSuccessListener() {
                    @Override
                    public void onTips(String tip) {
                    }

                    @Override
                    public void onSuccess(String suc) {
                        callBackVideo();
                    }

                    @Override
                    public void onError(String err) {
                        loadingDialog.dismiss();
                        Toast.makeText(CameraVideoActivity.this, err, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception ex) {
                // Reached when uploadData throws before the request is sent, for example when the
                // upload data text is not a JSON object.
                ex.printStackTrace();
                loadingDialog.dismiss();
                Toast.makeText(CameraVideoActivity.this, "传入数据有误！", Toast.LENGTH_SHORT).show();
            }
        });
        // Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
        findViewById(R.id.azt_photo_retry).setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Turns the recorded file into result images and returns the bean. Glide decodes a frame of
     * the video, which is saved as the thumbnail and read back as a Bitmap. A watermarked copy is
     * made when watermark config was passed, and two more offset copies when the order config's
     * ISWLW is "Y". Any exception while doing this ends the activity with RESULT_CANCELED.
     */
    private void callBackVideo() {
        new Thread(() -> {
            Glide.with(this).load(videoFile).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    try {
                        // The cast assumes Glide delivered a BitmapDrawable. Any other drawable
                        // type throws and lands in the catch below.
                        Bitmap realPic = ((BitmapDrawable) resource).getBitmap();
                        AztImageUtils.saveImage(realPic, localThumb);
                        AztImageUtils.saveRealImage(realPic, localThumb);
                        Bitmap bitmapThumb = BitmapFactory.decodeFile(localThumb);
                        // The order config is parsed as a JSON object for the watermark when
                        // present, otherwise an empty object is used.
                        if (inputIntent.hasExtra(WATER_MARK_CONFIG)) {
                            Bitmap bitmapCompress = AztImageUtils.waterMarkWithConfig(bitmapThumb, videoBase.getWaterText(),
                                    (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG),
                                    inputIntent.hasExtra(ORDER_CONFIG) ? new JSONObject(inputIntent.getStringExtra(ORDER_CONFIG)) : new JSONObject());
                            // The path is derived by text replacement, e.g. "…/42_thumb.jpg"
                            // becomes "…/42_thumb-mark.jpg". String.replace changes every ".jpg"
                            // in the path, not only the extension.
                            String path = localThumb.replace(".jpg", "-mark.jpg");
                            AztImageUtils.saveImage(bitmapCompress, path);
                            videoBase.setWaterMarkPath(path);
                        }
                        videoBase.setThumbPath(localThumb);
                        videoBase.setVideoPath(localVideo);
                        // The order config is parsed a second time, here into the RealNameParams
                        // class through the application's Gson.
                        if(inputIntent.hasExtra(ORDER_CONFIG)){
                            ShanghaiTelecomParams.RealNameParams realNameParams = AztApplicationInit.baseGson.fromJson(inputIntent.getStringExtra(ORDER_CONFIG),ShanghaiTelecomParams.RealNameParams.class);
                            // A null ISWLW is treated the same as any value other than "Y": no pre
                            // and after images are made.
                            if(realNameParams.getISWLW() != null && realNameParams.getISWLW().equals("Y")){
                                // The same thumbnail is watermarked with an extra argument of -10
                                // for the pre image and 5 for the after image. Each result is
                                // saved to its own path and recorded on the bean.
                                Bitmap bitmap = AztImageUtils.waterMarkWithConfig(bitmapThumb, videoBase.getWaterText(),
                                        (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG),
                                        inputIntent.hasExtra(ORDER_CONFIG) ? new JSONObject(inputIntent.getStringExtra(ORDER_CONFIG)) : new JSONObject(),-10);
                                AztImageUtils.saveImage(bitmap, localPre);
                                videoBase.setPrePath(localPre);

                                bitmap = AztImageUtils.waterMarkWithConfig(bitmapThumb, videoBase.getWaterText(),
                                        (WaterMarkBean) inputIntent.getSerializableExtra(WATER_MARK_CONFIG),
                                        inputIntent.hasExtra(ORDER_CONFIG) ? new JSONObject(inputIntent.getStringExtra(ORDER_CONFIG)) : new JSONObject(),5);
                                AztImageUtils.saveImage(bitmap, localAfter);
                                videoBase.setAfterPath(localAfter);
                            }
                        }
                        // The plain thumbnail file is deleted after its path was set on the bean.
                        // The bean then goes back in the original intent, which becomes the
                        // result.
                        runOnUiThread(() -> {
                            new File(localThumb).delete();
                            inputIntent.putExtra(VIDEO_CONFIG, videoBase);
                            setResult(RESULT_OK, inputIntent);
                            finish();
                        });
                    } catch (Exception e) {
                        // Any failure in decoding, watermarking, saving or parsing ends the screen
                        // with RESULT_CANCELED and no bean.
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            setResult(RESULT_CANCELED);
                            finish();
                        });
                    }
                }
            });
        }).start();
    }

    /**
     * Reads the extras and picks the local file names. A VIDEO_CONFIG bean must be present,
     * because getId is called on it without a null check.
     */
    private void initData() {
        inputIntent = getIntent();
        videoBase = (VideoBaseBean) inputIntent.getSerializableExtra(VIDEO_CONFIG);
        uploadUrl = inputIntent.getStringExtra(UPLOAD_URL) == null ? "" : inputIntent.getStringExtra(UPLOAD_URL);
        uploadData = inputIntent.getStringExtra(UPLOAD_DATA) == null ? "" : inputIntent.getStringExtra(UPLOAD_DATA);

        // A null or empty id selects the shared default file names. Any other id prefixes each
        // name, e.g. id "42" gives getVideoPath() + "42_video.mp4".
        if(videoBase.getId() == null || videoBase.getId().length() <= 0){
            localThumb = THUMB_PATH;
            localVideo = VIDEO_PATH;
            localPre = PRE_PATH;
            localAfter = AFTER_PATH;
        }else{
            String id = videoBase.getId();
            localThumb = AztApplicationInit.baseCompressor.getVideoPath() + id +"_thumb.jpg";
            localVideo = AztApplicationInit.baseCompressor.getVideoPath() + id +"_video.mp4";
            localPre = AztApplicationInit.baseCompressor.getVideoPath() + id +"_thumb-mark-pre.jpg";
            localAfter = AztApplicationInit.baseCompressor.getVideoPath() + id +"_thumb-mark-after.jpg";
        }
    }

    /**
     * Sets up the camera and the handler for a finished recording. The elapsed-time label stays
     * hidden until the bracketed-array mode shows it.
     */
    private void initCameraView() {
        tvTime = findViewById(R.id.tv_time);
        tvTime.setVisibility(View.GONE);
        aztCameraView = findViewById(R.id.azt_camera_view);
        // Binding the camera to the activity lifecycle lets CameraView open and close it along
        // with the activity.
        aztCameraView.setLifecycleOwner(this);
        aztCameraView.setUseDeviceOrientation(false);
        aztCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onVideoRecordingStart() {
                super.onVideoRecordingStart();
            }

            @Override
            public void onVideoTaken(VideoResult result) {
                // no timer exists when recording without a length limit
                if (videoTimer != null) {
                    videoTimer.cancel();
                }
                super.onVideoTaken(result);
                ivStop.setVisibility(View.VISIBLE);
                videoFile = result.getFile();
                // uploadUrl is never null after initData, so an empty string decides this branch.
                // Without a URL the result is built straight away; otherwise the preview panel
                // lets the user confirm or retry.
                if (uploadUrl == null || uploadUrl.equals("")) {
                    loadingDialog.show();
                    callBackVideo();
                } else {
                    playView(true);
                }
            }
        });
        aztCameraView.open();
    }

    /**
     * Binds cancel, take, stop and switch. pbVideo is looked up last, which works because the take
     * listener only reads it when tapped.
     */
    private void initButtonView() {
        llRecordButton = findViewById(R.id.ll_record_button);
        // Cancel returns RESULT_CANCELED explicitly and sends back no bean.
        findViewById(R.id.azt_photo_cancel).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        ivTake = findViewById(R.id.azt_photo_take);
        ivStop = findViewById(R.id.azt_photo_stop);
        // Each take starts with the video directory created if absent and the target file
        // pre-created. Failure to create the file shows a toast and returns before any recording
        // starts.
        ivTake.setOnClickListener(view -> {
            File file = new File(AztApplicationInit.baseCompressor.getVideoPath());
            if (!file.exists()) {
                file.mkdirs();
            }
            videoFile = new File(localVideo);
            if (!videoFile.exists()) {
                try {
                    videoFile.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "当前权限异常！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Once recording starts, the camera can no longer be switched.
            ivSwitch.setVisibility(View.GONE);
            // "-1" records with no limit: the stop button shows at once, and only a tap on it ends
            // the recording.
            if (videoBase.getVideoLength().equals("-1")) {
                ivTake.setVisibility(View.GONE);
                ivStop.setVisibility(View.VISIBLE);
                aztCameraView.takeVideoSnapshot(videoFile);
            } else {
                // A bracketed value is read as a JSON array of [seconds before stop is offered,
                // maximum seconds]. For "[5,30]", the stop button appears after 5 s and recording
                // is stopped when 30 elapsed seconds are counted. An array with fewer than two
                // ints throws, and the catch below cancels the screen.
                if (videoBase.getVideoLength().startsWith("[")) {
                    tvTime.setVisibility(View.VISIBLE);
                    try {
                        JSONArray jsonArray = new JSONArray(videoBase.getVideoLength());
                        videoLength = jsonArray.getInt(1);
                        int timeLength = jsonArray.getInt(0);
                        // INVISIBLE keeps the take button's layout space while it cannot be
                        // tapped.
                        ivTake.setVisibility(View.INVISIBLE);
                        // This timer does nothing per tick. It only swaps take for stop once the
                        // delay runs out.
                        simpleTimer = new CountDownTimer(timeLength * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                ivTake.setVisibility(View.GONE);
                                ivStop.setVisibility(View.VISIBLE);
                                cancel();
                            }
                        };
                        // The timer runs one second longer than videoLength, so stopping is done
                        // from onTick once elapsed reaches videoLength, not left to onFinish. The
                        // label shows "00:MM:SS" of elapsed time.
                        videoTimer = new CountDownTimer((videoLength + 1) * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Elapsed whole seconds, computed from the time remaining. With
                                // videoLength 10 and millisUntilFinished 6400, this gives 10 - 6 = 4.
                                int tmpMinSecond = videoLength - (int) (millisUntilFinished / 1000);
                                int tmpSecond = tmpMinSecond % 60;
                                int tmpMinute = tmpMinSecond / 60;
                                tvTime.setText("00:" + (tmpMinute < 10 ? "0" + tmpMinute : tmpMinute) + ":" + (tmpSecond < 10 ? "0" + tmpSecond : tmpSecond));
                                recordLength = tmpMinSecond;
                                if (tmpMinSecond >= videoLength) {
                                    aztCameraView.stopVideo();
                                }
                            }

                            @Override
                            public void onFinish() {
                                cancel();
                            }
                        };
                        videoTimer.start();
                        simpleTimer.start();
                        aztCameraView.takeVideoSnapshot(videoFile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "传入数据有误！", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                } else {
                    // Any other value is a plain number of seconds. Recording is capped by the
                    // camera itself through the duration passed to takeVideoSnapshot.
                    videoLength = Integer.parseInt(videoBase.getVideoLength());
                    ivTake.setVisibility(View.VISIBLE);
                    ivStop.setVisibility(View.GONE);
                    ivSwitch.setVisibility(View.GONE);
                    // In this mode the whole button row is hidden and the user has no stop
                    // control. The countdown bar replaces it, starting full at 100.
                    llRecordButton.setVisibility(View.GONE);
                    pbVideo.setVisibility(View.VISIBLE);
                    pbVideo.setProgress(100);
                    // Ticks every 10 ms so the bar shrinks smoothly toward 0 over the recording
                    // length.
                    videoTimer = new CountDownTimer(videoLength * 1000, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Counts down from 100 to 0. With videoLength 15 and millisUntilFinished 7500, this is
                            // 750000 / 15000 = 50.
                            pbVideo.setProgress((int) (millisUntilFinished * 100 / (videoLength * 1000)));
                        }

                        @Override
                        public void onFinish() {
                            cancel();
                        }
                    };
                    videoTimer.start();
                    aztCameraView.takeVideoSnapshot(videoFile, videoLength * 1000);
                }
            }
        });
        // stopVideo leads to onVideoTaken, which also cancels videoTimer. The elapsed-time label
        // is cleared for the next screen state.
        ivStop.setOnClickListener(view -> {
            aztCameraView.stopVideo();
            tvTime.setVisibility(View.GONE);
            tvTime.setText("");
        });
        // Toggles between front and back cameras. It is only reachable before a take, since taking
        // hides it.
        ivSwitch = findViewById(R.id.azt_switch);
        ivSwitch.setOnClickListener(view -> {
            aztCameraView.toggleFacing();
        });
        pbVideo = findViewById(R.id.pb_video);
    }

    /**
     * Deletes each entry listed directly in the video directory. It does not recurse, and
     * File.delete does not remove a non-empty subdirectory.
     */
    private void deleteAll() {
        String path = AztApplicationInit.baseCompressor.getVideoPath();
        File file = new File(path);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the reference is dropped, so no dialog window stays
        // attached to the destroyed activity.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        // The timers would otherwise go on touching the views and camera of this screen.
        for (CountDownTimer timer : new CountDownTimer[]{videoTimer, simpleTimer, progressTimer}) {
            if (timer != null) timer.cancel();
        }
    }

    /**
     * The back key is ignored. The screen is left only through cancel, retry, confirm or the
     * automatic result after recording.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Swaps between the record panel and the preview panel. Showing starts playback of videoFile,
     * which must already be set. Hiding resets the buttons to the ready-to-take state and stops
     * playback.
     */
    private void playView(boolean show) {
        rlPlayer.setVisibility(show ? View.VISIBLE : View.GONE);
        rlRecord.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            player.setVideoPath(videoFile.getAbsolutePath());
            // On completion the path is set again and playback restarts, so the preview loops.
            // Each loop starts a fresh progress timer.
            player.setOnCompletionListener(mediaPlayer -> {
                player.setVideoPath(videoFile.getAbsolutePath());
                player.start();
                showProgress();
            });
            player.start();
            player.requestFocus();
            showProgress();
        } else {
            // Resets the record row to the ready state: the countdown bar is hidden and only the
            // take button is offered.
            llRecordButton.setVisibility(View.VISIBLE);
            pbVideo.setVisibility(View.GONE);
            player.stopPlayback();
            ivTake.setVisibility(View.VISIBLE);
            ivStop.setVisibility(View.GONE);
        }
    }

    /**
     * 播放视频进度条
     */
    private void showProgress() {
        // A new progressTimer replaces the reference on every call. The bar starts near 1, since
        // at the first tick the formula gives 100 - 99.
        pbPlayer.setProgress(0);
        progressTimer = new CountDownTimer(recordLength * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With recordLength 10 and millisUntilFinished 5000, this gives (500000 - 10000) / 10000 = 49, so
                // the bar shows 51.
                pbPlayer.setProgress(100 - (int) (((millisUntilFinished * 100) - recordLength * 1000) / (recordLength * 1000)));
            }

            @Override
            public void onFinish() {
                cancel();
            }
        }.start();
    }

    /**
     * Posts the recorded file and the upload data as a multipart request. The upload data text is
     * parsed first, so a non-object text throws here, before any request is sent.
     */
    private void uploadData(AztSuccessListener successListener) throws Exception {
        JSONObject object = new JSONObject(uploadData);
        OkGo.<String>post(uploadUrl)
                .params("file", videoFile)
                .params("data", object.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only a numeric "code" of 200 counts as success. A missing "code"
                            // throws JSONException, which is reported through onError.
                            if (jsonObject.getInt("code") == 200) {
                                // The server's "data" string becomes the bean id. The local file
                                // paths were already fixed in initData and are not recomputed from
                                // it.
                                videoBase.setId(jsonObject.getString("data"));
                                successListener.onSuccess("");
                            } else {
                                // The error text is taken from "msg" if present, otherwise from
                                // "message". If neither exists, getString throws and the JSON
                                // error message is reported instead.
                                successListener.onError(jsonObject.has("msg") ? jsonObject.getString("msg") : jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            successListener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The failure is reported with the exception's message before OkGo's
                        // default error handling runs.
                        successListener.onError(response.getException().getMessage());
                        super.onError(response);
                    }
                });
    }
}
