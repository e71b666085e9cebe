/*
 * Previews a local video, takes a caption and posts the video to the server. Tapping send does two
 * async steps together: m4m's MediaComposer compresses the video into a temp mp4, and
 * GetServerUrlProtocol fetches an upload URL. Whichever finishes last starts PublishProcotol with
 * the compressed file and a saved first frame. The handler, the compression listener and onClick
 * share url, files, compressIsEnd and mediaComposer, and all of them touch these on the UI thread.
 * initView must run first, because the size and bitrate it reads from the source set the
 * compression targets.
 */
package com.belroria.eliveandroid.square.activity;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.eliveandroid.BaseActivityMonitorService;
import com.belroria.eliveandroid.Constant;
import com.belroria.eliveandroid.Deeper;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.protocol.GetServerUrlProtocol;
import com.belroria.eliveandroid.square.protocol.PublishProcotol;
import com.belroria.eliveandroid.utils.BitmapUtil;
import com.belroria.eliveandroid.utils.CommonUtils;
import com.belroria.eliveandroid.utils.DateUtil;
import com.belroria.eliveandroid.utils.FileUtils;
import com.belroria.eliveandroid.utils.MyLog;
import com.belroria.eliveandroid.utils.NumberUtil;
import com.belroria.eliveandroid.utils.StringUtils;
import com.belroria.eliveandroid.utils.ToastUtils;
import com.belroria.media.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.m4m.AudioFormat;
import org.m4m.IProgressListener;
import org.m4m.MediaComposer;
import org.m4m.MediaFileInfo;
import org.m4m.Uri;
import org.m4m.VideoFormat;
import org.m4m.android.AndroidMediaObjectFactory;
import org.m4m.android.AudioFormatAndroid;
import org.m4m.android.VideoFormatAndroid;
import org.m4m.domain.FileSegment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PublishActivity extends BaseActivityMonitorService implements View.OnClickListener {
    private static final String TAG = PublishActivity.class.getSimpleName();

    private ImageView back;
    private TextView tv_send;
    private EditText edit_content;
    private VideoView mVideoView;
    private ImageView video_img;
    private ImageView video_play;

    private String videoPath;
    /**
     * Source length in milliseconds from metadata, 0 when absent; used only for the bitrate
     * estimate.
     */
    private long videoDuration;
    /**
     * Path of the saved first frame; it stays null if reading or saving fails, and then only the
     * video is uploaded.
     */
    private String imgPath;
    /**
     * Caption set by checkData; blank input is replaced with a default sentence.
     */
    private String content;

    /**
     * Both the default target bitrate and the cap on it: a source is only given its own bitrate
     * when that is lower.
     */
    private static final int DAFULT_KBYTES = 968;

    /**
     * The message codes come from GetServerUrlProtocol and PublishProcotol: 9200 means the URL
     * arrived, -1 means the URL request failed, 7 means publishing failed and 0 means it
     * succeeded. 9 only resets the send button and dialog; checkData also sends it when the
     * compression cannot start.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GetServerUrlProtocol.MSG_REQUEST_SUCCESS://获取上传路径成功
                    // The URL is kept either way; if compression is still running, onMediaDone
                    // sees it is non-null and posts from there.
                    url= (String) msg.obj;
                    MyLog.d(TAG,"url="+url);
                    if(compressIsEnd){
                        progressDialog.setMessage(getString(R.string.square_diglog_text));
                        new PublishProcotol("" + Deeper.getInstance().mUser.getUserid(), "", PublishProcotol.SQUARE_VIDEO, url, content, files, mHandler).execute();
                    }else{
                        progressDialog.setMessage(getString(R.string.square_diglog_compress_video));
                    }
                    break;
                case PublishProcotol.FAIL://发表结果
                case GetServerUrlProtocol.MSG_REQUEST_FAIL://errorcode=-1，获取上传路径失败，包括网络错误和系统错误
                    // Both failures re-enable send and close the dialog but keep compression
                    // state, so a retry reuses a finished or running compression.
                    if(msg.what==PublishProcotol.FAIL){
                        ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_upload_fail));
                    }else{
                        ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_get_url_fail));
                    }
                    tv_send.setEnabled(true);
                    progressDialog.dismiss();
                    break;
                case PublishProcotol.SUCCESS:
                    ToastUtils.showStringToast(PublishActivity.this, getString(R.string.square_upload_success));
                    progressDialog.dismiss();
                    // Success closes the screen after the toast.
                    finish();
                    break;
                case PublishProcotol.FINISH:
                    tv_send.setEnabled(true);
                    // Guarded because this reset can come when the dialog was never shown or was
                    // already closed.
                    if(progressDialog!=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pic);

        // Must not be null: initView calls startsWith on it straight away.
        videoPath = getIntent().getStringExtra("path");

        initView();
        initAction();

    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        tv_send = (TextView) findViewById(R.id.publish_send);
        edit_content = (EditText) findViewById(R.id.publish_content);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        video_img = (ImageView) findViewById(R.id.video_img);
        video_play = (ImageView) findViewById(R.id.video_play);
        video_play.setOnClickListener(this);

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if(videoPath.startsWith("file://"))videoPath = videoPath.substring("file://".length());

        try {
            FileInputStream inputStream = new FileInputStream(videoPath);
            mmr.setDataSource(inputStream.getFD());
            // Unparsable or missing metadata falls back to the given defaults: 0 here, and 640x360
            // for the size below.
            videoDuration = NumberUtil.parseLong(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION), 0L);
            int videoBitRate = NumberUtil.parseInt(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);
            // METADATA_KEY_BITRATE is in bits per second; dividing by 1024 gives the unit used for
            // the target, e.g. 2,000,000 becomes 1953.
            videoBitRate = videoBitRate /1024;

            videoWidthIn = NumberUtil.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 640);
            videoHeightIn = NumberUtil.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 360);

            if(videoBitRate==0){
                // With no bitrate in the metadata, it is estimated as file size times 8 over the
                // duration in whole seconds; the integer division drops any fraction of a second.
                videoBitRate = (int) (FileUtils.getFileSize(videoPath)*8/(videoDuration/1000));
            }
            // Example: a source at 500 gets target 500, while one at 1953 keeps the default 968,
            // so compression never aims above the default.
            if(videoBitRate<DAFULT_KBYTES){
                videoBitRateInKBytes = videoBitRate;
            }
            // The first frame is both the on-screen cover and the second upload file, saved under
            // Constant.TEMFFILE with the current time as its name.
            Bitmap bitmap = mmr.getFrameAtTime();
            imgPath = BitmapUtil.savePhotoToSDCard(bitmap, Constant.TEMFFILE, "" + DateUtil.getNowTime());

            video_img.setImageBitmap(bitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ToastUtils.showLongToast(this,"不支持的视频格式");
            finish();
        }
    }

    private void initAction() {
        back.setOnClickListener(this);
        tv_send.setOnClickListener(this);


        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mediaPlayer) {
                // Cover image and play button are hidden only once playback is ready, so the cover
                // shows until the first frame can.
                video_img.setVisibility(View.GONE);
                video_play.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches unconsumed for the view's own handling.
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                mVideoView.stopPlayback();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play:
                // Each tap sets the path again and starts playback from the beginning.
                mVideoView.setVideoPath(videoPath);
                mVideoView.start();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.publish_send:
                // Send stays disabled until a handler reset, a failure or a compression error
                // turns it on again, which blocks double posts.
                tv_send.setEnabled(false);
                mVideoView.pause();
                // Shown again so the paused preview can be restarted.
                video_play.setVisibility(View.VISIBLE);
                if(CommonUtils.hasNetWork(this)){
                    // Compression runs only once, and not again while it still runs after a failed
                    // URL request. After a failed post, a retry fetches a new URL, and the 9200
                    // handler publishes the file that is already compressed.
                    if(!compressIsEnd && mediaComposer==null){
                        checkData();
                    }

                    //发表前先向服务器拿取上传路径
                    // Each send waits for its own URL, so an earlier one does not publish too.
                    url = null;
                    new GetServerUrlProtocol(16,mHandler).execute();

                    progressDialog.setMessage(getString(R.string.square_diglog_get_url));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }else{
                    ToastUtils.showStringToast(this, getString(R.string.square_list_no_network));
                    tv_send.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Prepares the caption, output path and source info, then starts compression in the
     * background; the outcome arrives through progressListener.
     */
    private void checkData() {
        content = edit_content.getText().toString();
        if(!StringUtils.isValid(content)){
            content = "啥也不说了，看视频为快！";
        }

        //video
        String bare_videoPath_fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf('.'));

        mediaUri = new Uri(videoPath);

        File outputFolder = new File(Constant.TEMFFILE);
        if (!outputFolder.exists()) {
            outputFolder.mkdirs();
        }
        // The millisecond timestamp gives each compression its own output name, e.g. "a" + millis
        // + "_compress.mp4" in the temp folder.
        dstMediaPath = outputFolder.getPath() + "/" + bare_videoPath_fileName + System.currentTimeMillis() + "_compress.mp4";
        // Must come before setTranscodeParameters: it fills mediaFileInfo and audioFormat and
        // picks the output size used there.
        getFileInfo();

        factory = new AndroidMediaObjectFactory(getApplicationContext());
        // A non-null composer tells onClick that a compression is running or done, so send will
        // not start another.
        mediaComposer = new MediaComposer(factory, progressListener);

        try {
            setTranscodeParameters(mediaComposer);
            mediaComposer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // As a compression error: the 9 message, handled after this tap has shown the dialog,
            // closes it and opens send again for a new compression.
            mediaComposer = null;
            ToastUtils.showLongToast(this,"视频压缩错误");
            mHandler.sendEmptyMessage(PublishProcotol.FINISH);
        }
    }

    /************
     * 视频压缩参数
     *******************************************************************************/

    protected int videoWidthOut =640;
    protected int videoHeightOut =360;

    protected int videoWidthIn = 640;
    protected int videoHeightIn = 360;

    protected final String         videoMimeType = "video/avc";

    /**
     * Target video bitrate handed to the encoder; initView may lower it to the source rate.
     */
    protected int videoBitRateInKBytes = DAFULT_KBYTES;

    protected final int videoFrameRate = 30;
    protected final int videoIFrameInterval = 1;

    protected final String audioMimeType = "audio/mp4a-latm";
    protected int audioSampleRate = 44100;
    protected int audioChannelCount = 2;
    /**
     * 22 * 1024 = 22528, passed as the AAC bitrate.
     */
    protected final int audioBitRate= 22 * 1024;

    /**
     * 1 keeps the original speed; it also divides the duration in getFileInfo.
     */
    protected int timeScale = 1;
    protected long duration = 0;
    protected String dstMediaPath = null;
    protected Uri mediaUri;
    protected AudioFormat audioFormat = null ;
    protected VideoFormat videoFormat = null ;
    protected MediaFileInfo mediaFileInfo = null ;

    protected AndroidMediaObjectFactory factory;
    protected MediaComposer mediaComposer;

    /************
     * 自定义视频压缩参数
     *******************************************************************************/

    //压缩开始结束标记
    private boolean compressIsEnd =false;

    /**
     * Every callback that does work posts it with runOnUiThread, the thread mHandler also runs on,
     * so url, files and compressIsEnd only change on that thread.
     */
    public IProgressListener progressListener = new IProgressListener() {
        @Override
        public void onMediaStart() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d(TAG, "Start compression");
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onMediaProgress(float progress) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onMediaDone() {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d(TAG, "End compression");
                        // The compressed video is always first; the cover frame is added second
                        // only when one was saved.
                        files = new File[1];
                        files[0] = new File(dstMediaPath);
                        if(imgPath!=null){
                            files = new File[2];
                            files[0] = new File(dstMediaPath);
                            files[1] = new File(imgPath);
                        }
                        MyLog.d(TAG,"dstMediaPath: "+dstMediaPath);
                        compressIsEnd=true;
                        // Without the upload URL yet, the 9200 reply sends the post.
                        if(url!=null){
                        progressDialog.setMessage(getString(R.string.square_diglog_text));
                        new PublishProcotol("" + Deeper.getInstance().mUser.getUserid(), "", PublishProcotol.SQUARE_VIDEO, url, content, files, mHandler).execute();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        @Override
        public void onMediaPause() {
        }

        @Override
        public void onMediaStop() {
        }

        @Override
        public void onError(Exception exception) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyLog.d(TAG, "error");
                        ToastUtils.showLongToast(PublishActivity.this,"视频压缩错误");
                        progressDialog.dismiss();
                        // Send is open again, and a new send compresses again.
                        mediaComposer = null;
                        tv_send.setEnabled(true);
                    }
                });
            } catch (Exception e) {

            }
        }
    };

    /**
     * Sets the H.264 target at the given size with the chosen bitrate, 30 fps and an I-frame
     * interval of 1.
     */
    protected void configureVideoEncoder(MediaComposer mediaComposer, int videoTrackWidth, int videoTrackHeight) {
        VideoFormatAndroid videoFormat = new VideoFormatAndroid(videoMimeType, videoTrackWidth, videoTrackHeight);
        videoFormat.setVideoBitRateInKBytes(videoBitRateInKBytes);
        videoFormat.setVideoFrameRate(videoFrameRate);
        videoFormat.setVideoIFrameInterval(videoIFrameInterval);
        mediaComposer.setTargetVideoFormat(videoFormat);
    }

    protected void configureAudioEncoder(MediaComposer mediaComposer) {
        // Keeps the source's sample rate and channel count when they are known; otherwise 44100 Hz
        // stereo is used.
        if (audioFormat != null) {
            MyLog.d(TAG, "audioFormat.getAudioSampleRateInHz():" + audioFormat.getAudioSampleRateInHz());
            MyLog.d(TAG, "audioFormat.getAudioChannelCount():" + audioFormat.getAudioChannelCount());
            audioSampleRate = audioFormat.getAudioSampleRateInHz();
            audioChannelCount = audioFormat.getAudioChannelCount();
        }

        AudioFormatAndroid aFormat = new AudioFormatAndroid(audioMimeType, audioSampleRate, audioChannelCount);
        aFormat.setAudioBitrateInBytes(audioBitRate);
        // Encodes audio as AAC Low Complexity.
        aFormat.setAudioProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaComposer.setTargetAudioFormat(aFormat);
    }

    private void configureTimeScaler(MediaComposer mediaComposer) {
            // Applies timeScale to one segment from 0 to the full source duration in microseconds,
            // so mediaFileInfo must already be set.
            mediaComposer.setVideoTimeScale(timeScale, new FileSegment(0, mediaFileInfo.getDurationInMicroSec()));
    }

    protected void setTranscodeParameters(MediaComposer mediaComposer) throws IOException {
        // Source and target first, then the video, audio and time settings, all before start is
        // called.
        mediaComposer.addSourceFile(mediaUri);
        mediaComposer.setTargetFile(dstMediaPath);
        configureVideoEncoder(mediaComposer, videoWidthOut, videoHeightOut);
        configureAudioEncoder(mediaComposer);
        configureTimeScaler(mediaComposer);
    }

    private void getFileInfo() {

        try {
            mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(getApplicationContext()));
            mediaFileInfo.setUri(mediaUri);

            // Microseconds divided by timeScale; with the scale at 1 this is the source length.
            duration = mediaFileInfo.getDurationInMicroSec() / timeScale;
            audioFormat = (AudioFormat) mediaFileInfo.getAudioFormat();
            videoFormat = (VideoFormat) mediaFileInfo.getVideoFormat();

        } catch (Exception e) {
            // A read failure only shows a toast; the format fields stay null and the size rule
            // below still runs on the initView values.
            ToastUtils.showStringToast(this, e.getMessage() != null ? e.getMessage() : e.toString());
        }

        // Sources up to 640 on both sides keep their size, e.g. 480x360 or 640x640. Larger ones
        // become 640x360 when wider than tall (1920x1080), else 360x640 (1080x1920, and also
        // 1080x1080).
        if (videoWidthIn <= 640 && videoHeightIn <= 640) {
            videoWidthOut = videoWidthIn;
            videoHeightOut = videoHeightIn;
        } else {
            if (videoWidthIn > videoHeightIn) {
                videoWidthOut = 640;
                videoHeightOut = 360;
            } else {
                videoWidthOut = 360;
                videoHeightOut = 640;
            }
        }
    }

    /**
     * Null until a 9200 reply arrives; each send clears it so only that send's reply counts.
     */
    private String url;
    /**
     * Built in onMediaDone; it stays null until compression has finished.
     */
    private File[] files;


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
