/*
 * Plays a single video inside an activity and shows its details, recommendations and download,
 * share and VR-launch actions. The video is either a remote item whose detail and recommendation
 * list the presenter loads by id, or a local file described by the launching intent. Presenter
 * callbacks (showVideoDetail, showRecommendList, the network callbacks) feed refreshDetail and
 * refreshUi, which in turn start playCurrentVideo. Background Timer tasks post messages to
 * uiHandler, which runs progress updates, control auto-hide and the play-next countdown on the
 * main thread. Flags such as playing, pendingPrepare, detailReady and fromPlayNext are shared
 * across these callbacks, and together they decide when playback starts, pauses or moves to the
 * next id in the play list.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.prefs.PreferenceHelper;
import com.baidu.sw.library.ui.ExpandableHeightGridView;
import com.baidu.sw.library.ui.MyNestedScrollView;
import com.baidu.sw.library.utils.ConvertUtils;
import com.baidu.sw.library.utils.Logger2;
import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vr.vrplayer.VrView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadDbManager;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.download.RequestManager;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.TimeEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.DisplayMode;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.b.PreferenceKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.application.ApplicationPresenterProvider;
import com.baidu.vrbrowser2d.ui.base.BaseActivity;
import com.baidu.vrbrowser2d.ui.offline.ResourceOfflineActivity;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.ui.unityentry.UnityLaunchEvent;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.baidu.vrbrowser2d.ui.views.CustomToast;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the presenter's TagView callbacks, handles all button clicks through one onClick
 * switch, and handles recommendation grid taps through onItemClick.
 */
public class VideoPreviewDetailActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, VideoContract.TagView {

    /**
     * Message codes for uiHandler: MSG_PROGRESS refreshes the time text and seek bar,
     * MSG_HIDE_CONTROLS hides the control bar, and MSG_COUNTDOWN steps the play-next countdown.
     */
    private static final int MSG_PROGRESS = 1;

    private static final int MSG_HIDE_CONTROLS = 2;

    private static final int MSG_COUNTDOWN = 3;

    /**
     * Number of countdown ticks before the next video starts on its own; startCountdownTimer
     * resets countdownSeconds to this value.
     */
    private static final int COUNTDOWN_TOTAL = 5;

    /**
     * Delay in milliseconds before the control bar hides itself after the last interaction (3000
     * ms).
     */
    private static final int HIDE_DELAY_MS = 3 * 1000;

    /**
     * Action codes passed to dispatchAction, which maps each one to a UI reaction; ACTION_EMPTY
     * maps to a handler with an empty body.
     */
    private static final int ACTION_FIRST_OPEN_MASK = 0;

    private static final int ACTION_FIRST_OPEN_TOAST = 1;

    private static final int ACTION_PLAY_NEXT = 2;

    private static final int ACTION_NETWORK_TIPS = 3;

    private static final int ACTION_NO_NETWORK = 4;

    private static final int ACTION_EMPTY = 5;

    private static final int ACTION_RETRY_NETWORK = 6;

    /**
     * Error kinds for showPlayError, which chooses the two dialog text lines from them.
     */
    private static final int ERROR_CANNOT_PLAY = 0;

    private static final int ERROR_PLAYER = 1;

    private static final String TAG = "VideoPreviewDetailActivity";

    private ImageView pageBackground;

    private Button closeButton;

    private Button downloadButton;

    private Button shareButton;

    private Button play2vrButton;

    private Button play2vrButton2;

    private Button play2vrButton3;

    private ImageButton descOpenButton;

    private Button pausePlayButton;

    private Button screenSwitchButton;

    private TextView appNameView;

    private TextView secondsTipsView;

    private TextView videoNameView;

    private TextView videoRateView;

    private TextView appFileSizeView;

    private TextView appDownloadCountsView;

    private TextView appDetailView;

    private TextView vedioTitleView;

    private TextView progressText;

    private FrameLayout descOpenFrame;

    private MyNestedScrollView scrollView;

    private LinearLayout toolbar;

    private SwipeToLoadLayout swipeToLoadLayout;

    private FrameLayout halfTop;

    private NetworkImageView thumbnailView;

    private CircleImageView brandLogoView;

    private TextView sourceView;

    private TextView noWifiTips;

    private FrameLayout firstOpenMask;

    private LinearLayout playNextLayout;

    private Button playNextCancelButton;

    private Button playNextGoOnButton;

    private ImageView loadingView;

    private LinearLayout previewAllLayout;

    private Button localModeSelectButton;

    private PopupWindow modePopupWindow;

    private VideoPreviewDetailActivity.RecommendAdapter recommendAdapter;

    private FrameLayout descAllFrame;
    private FrameLayout progressFrame;
    private FrameLayout close2vrFrame;
    private FrameLayout renderViewFrame;
    private LinearLayout progressLinear;

    private FrameLayout seekBarFrame;
    private SeekBar seekBar;

    private VrMovieView vrMovieView;

    private ExpandableHeightGridView recommendGridView;

    /**
     * Mode index from DisplayMode.getModeId for the current video's type; setupVrPlayer maps it to
     * a projection code, and the standard, normal and full checks all read it.
     */
    private int modeId;
    /**
     * Radio button id last chosen in the local mode popup; it starts at 0, so the first real check
     * always differs and is applied.
     */
    private int selectedModeId;
    /**
     * Duration in ms cached by the progress tick; onStop uses it to turn seek bar progress into
     * seconds.
     */
    private int videoDuration;

    /**
     * Last known playback position in ms, saved only when positive so that a stopped player
     * reporting 0 does not wipe it; the retry and resume paths seek back to it.
     */
    private int resumePosition;
    /**
     * Play time in ms gathered across play/pause spans; accumulatePlayTime adds the span since
     * playStartTime, and the completion and onPause paths report it in seconds.
     */
    private long accumulatedPlayTime;
    private long playStartTime;

    /**
     * True once the current detail has been handed to refreshDetail; the completion path clears it
     * so that onPlayNextGoOn waits for the next detail.
     */
    private boolean detailReady;
    private boolean playerInitialized;
    /**
     * Play state to restore after pauseAndStop; it starts true so the first resume path plays.
     */
    private boolean resumePlaying = true;
    private boolean playing;
    private boolean seeking;
    private boolean startFrom3D;
    private boolean isFullScreen;

    private String currentUrl;
    private String lastUrl;
    private boolean useLocalFile;
    private boolean isLocalVideo;

    private boolean fromRecommend;
    private boolean fromPlayNext;
    /**
     * Makes onPrepared handle only the first prepared callback per video; completion sets it back
     * to true for the next item.
     */
    private boolean pendingPrepare = true;
    /**
     * Handler for delayed layout-dependent work (the description line count check and the
     * recommendation report); onDestroy clears it.
     */
    private final Handler mainHandler = new Handler();

    private String brandSource = "";
    private long pageFrom = 1L;
    private int pageExtent = -1;
    private int sortId;

    private long initTime;
    /**
     * True until the first detail has been shown; refreshDetail autoplays only on that first load
     * or when fromPlayNext is set.
     */
    private boolean isFirstLoad = true;
    private int videoId = -1;
    private int currentIndex = -1;
    private String brandLogoUrl = null;

    private VideoDetailBean detailBean = null;

    /**
     * One flag per recommendation item, in adapter order, so that each item's impression is
     * reported once.
     */
    private List<Boolean> recommendReported = null;
    private String playMode;
    private String videoTag = null;
    private String videoName = null;
    private int screenHeight;

    /**
     * Touch gesture state: set on ACTION_DOWN and read on ACTION_UP, so that a tap can be told
     * apart from a drag.
     */
    boolean isTouchMoved;
    boolean wasControlsVisible;
    private boolean isActive;

    /**
     * Time in ms of the last seek bar release.
     */
    private long seekStopTime;

    /**
     * Running sample count and KB total for the speed timer; both are written from the Timer
     * thread.
     */
    private int tcpSampleCount;
    private int tcpSpeedTotal;
    Timer progressTimer = null;
    Timer countdownTimer = null;
    Timer speedTimer = null;
    int countdownSeconds = COUNTDOWN_TOTAL;
    /**
     * Position seen at the previous progress tick, used to detect a stalled player.
     */
    int lastPosition = 0;
    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Ids to move through after completion, with duplicates removed in onCreate; currentIndex
     * points at the playing id.
     */
    ArrayList<Integer> playIdList;

    private VideoContract.Presenter presenter;

    /**
     * Created as a field while the activity is built, so it is bound to the main thread's looper;
     * the Timer tasks post here so that view updates run on the UI thread.
     */
    final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs every 500 ms while the progress timer is active. It shows the loading
                // spinner when the player is playing but its position moved less than 100 ms since
                // the last tick.
                case MSG_PROGRESS: {
                    int pos = -1;
                    int duration = -1;
                    if (vrMovieView != null) {
                        pos = vrMovieView.getCurrentPosition();
                        duration = vrMovieView.getDuration();
                    }

                    // A duration of -1 means vrMovieView was null, so the tick does nothing beyond
                    // the break.
                    if (-1 != duration) {
                        if (playing) {
                            if (Math.abs(pos - lastPosition) < 100) {
                                showLoading(true);
                            } else {
                                showLoading(false);
                            }
                        } else {
                            showLoading(false);
                        }
                        lastPosition = pos;

                        // While the user drags the bar, the tick leaves the bar and text alone so
                        // the drag preview from onProgressChanged is not overwritten.
                        if (seeking == false) {
                            int dminute = duration / 1000 / 60;
                            int dsec = duration / 1000 % 60;
                            // Example: pos 75000 and duration 3725000 give "01:15/62:05", and
                            // progress 75000/3725000*1000 = 20 on the 0 to 1000 scale the seek
                            // code uses; pos is clamped so the text never passes the total.
                            pos = pos >= duration ? duration : pos;
                            int minute = pos / 1000 / 60;
                            int sec = pos / 1000 % 60;
                            String hsec = sec < 10 ? "0" + sec : sec + "";
                            String hdsec = dsec < 10 ? "0" + dsec : dsec + "";
                            String hminute = minute < 10 ? "0" + minute : minute + "";
                            String hdminute = dminute < 10 ? "0" + dminute : dminute + "";
                            String time = hminute + ":" + hsec + "/" + hdminute + ":" + hdsec;
                            seekBar.setProgress((int) (1.0f * pos / duration * 1000));
                            videoDuration = duration;
                            progressText.setText(time);
                        }
                    }
                    break;
                }
                case MSG_HIDE_CONTROLS: {
                    setControlsVisible(false);
                    break;
                }
                // The handler reads the countdownSeconds field, not msg.arg1. With the 1 s timer
                // it shows 5, 4, 3, 2 and 1 on successive ticks, and on the tick where the value
                // reaches 0 it hides the panel, stops the timer and continues to the next video.
                case MSG_COUNTDOWN: {
                    if (countdownSeconds == 0) {
                        setPlayNextVisible(false);
                        cancelCountdown();
                        onPlayNextGoOn();
                    } else {
                        setCountdownText(countdownSeconds);
                        countdownSeconds--;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the controls on a tap without movement: a tap when they were visible hides them,
     * otherwise it shows them and schedules the auto-hide. It returns false so the touched view
     * still gets the event.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isTouchMoved) {
                    if (wasControlsVisible) {
                        setControlsVisible(false);
                    } else {
                        scheduleHideControls(HIDE_DELAY_MS);
                    }
                }
                Logger2.debug(TAG, "MotionEvent.ACTION_UP, " + isTouchMoved);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Logger2.debug(TAG, "MotionEvent.ACTION_DOWN");
                // Visibility is captured at ACTION_DOWN, before any other handler can change it,
                // so ACTION_UP acts on the state the user saw.
                wasControlsVisible = progressFrame.getVisibility() == View.VISIBLE;
                isTouchMoved = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                isTouchMoved = true;
                Logger2.debug(TAG, "MotionEvent.ACTION_MOVE");
            }

            return false;
        }
    };

    /**
     * A tap on the player view toggles the controls, but only while the player is visible (not
     * while the thumbnail covers it).
     */
    VrView.OnClickListener vrClickListener = new VrView.OnClickListener() {

        @Override
        public void onClick(MotionEvent event) {
            if (vrMovieView.getVisibility() == View.VISIBLE) {
                if (progressFrame.getVisibility() == View.VISIBLE) {
                    setControlsVisible(false);
                } else {
                    scheduleHideControls(HIDE_DELAY_MS);
                }
            }
        }
    };

    /**
     * Keeps the controls shown while the seek bar or play button is held, then restarts the 3 s
     * auto-hide on release or cancel.
     */
    View.OnTouchListener progressTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scheduleHideControls(HIDE_DELAY_MS);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                wasControlsVisible = progressFrame.getVisibility() == View.VISIBLE;
                setControlsVisible(true);
            }
            return false;
        }
    };

    /**
     * Same show/hide handling for the frame around the seek bar. It also forwards the event to
     * seekBar.onTouchEvent, so a touch on the wider frame drives the bar, and its result becomes
     * the return value.
     */
    View.OnTouchListener seekBarTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                scheduleHideControls(HIDE_DELAY_MS);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                wasControlsVisible = progressFrame.getVisibility() == View.VISIBLE;
                setControlsVisible(true);
            }
            return seekBar.onTouchEvent(event);
        }
    };

    @Override
    public void setPresenter(VideoContract.Presenter obj) {
        // attachPresenter has an empty body, so this call stores nothing; the presenter is taken
        // from VideoPresenter.getInstance() in onCreate.
        attachPresenter(obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen height is recorded for reportVisibleRecommend, which treats items whose top lies
        // above this height as seen.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_preview_detail_activity);
        pageBackground = (ImageView) findViewById(R.id.page_bk);
        recommendGridView = (ExpandableHeightGridView) findViewById(R.id.recommend_GirdView);
        presenter = VideoPresenter.getInstance();
        // Registering this activity before the load calls lets the presenter deliver
        // showVideoDetail and showRecommendList to it.
        presenter.attachDetailView(this);

        Intent intent = getIntent();
        if (intent.hasExtra("videoName")) {
            videoName = intent.getStringExtra("videoName");
        }

        if (intent.hasExtra("videoId")) {
            videoId = intent.getIntExtra("videoId", -1);
            videoTag = intent.getStringExtra("videoTag");
        }

        if (intent.hasExtra("brandLogoUrl")) {
            brandLogoUrl = intent.getStringExtra("brandLogoUrl");
        }

        if (intent.hasExtra("pageFrom")) {
            pageFrom = intent.getIntExtra("pageFrom", -1);
        }

        if (intent.hasExtra("pageExtent")) {
            pageExtent = intent.getIntExtra("pageExtent", -1);
        }

        if (intent.hasExtra("brandSource")) {
            brandSource = intent.getStringExtra("brandSource");
        }

        if (intent.hasExtra("sortId")) {
            sortId = intent.getIntExtra("sortId", 0);
        }

        // The incoming list is deduplicated before indexOf, so currentIndex refers to the
        // deduplicated order; an id not in the list leaves currentIndex at -1, and nextPlayId then
        // starts from index 0.
        if (intent.hasExtra("videoIdList")) {
            playIdList = intent.getIntegerArrayListExtra("videoIdList");
            dedupePlayList(playIdList);
            currentIndex = playIdList.indexOf(videoId);
            if (currentIndex == -1) {
                Logger2.debug(TAG, "curId no in toPlayList");
            }
        }

        if (intent.hasExtra("isLocalVideo")) {
            isLocalVideo = intent.getBooleanExtra("isLocalVideo", false);
        } else {
            isLocalVideo = false;
        }

        detailReady = false;
        // Remote videos are loaded through the presenter by id; local videos are built here from
        // the "localVideoDetail" bundle with no network request.
        if (!isLocalVideo) {
            presenter.loadVideo(videoId);
            presenter.loadRecommendList(videoId);
        } else {
            Bundle localVideoDetail = intent.getBundleExtra("localVideoDetail");
            if (localVideoDetail != null) {
                VideoDetailBean localVideoDetailBean = new VideoDetailBean();
                String getLocalName = localVideoDetail.getString("localVideoName");
                // Drops the extension after the last dot: "clip.mp4" becomes "clip", while
                // ".hidden" (dot at index 0) and "clip" stay whole.
                int lastIndexDot = getLocalName.lastIndexOf(".");
                String name;
                if (lastIndexDot > 0) {
                    name = getLocalName.substring(0, getLocalName.lastIndexOf("."));
                } else {
                    name = getLocalName;
                }

                localVideoDetailBean.setName(name);
                localVideoDetailBean.setUrl(localVideoDetail.getString("localVideoUrl"));
                localVideoDetailBean.setType(localVideoDetail.getString("localVideoType"));

                // Setting the bean here also sets modeId before setupVrPlayer runs below, so a
                // local video's first projection follows its type.
                setDetailBean(localVideoDetailBean);

                if (pageBackground != null) {
                    pageBackground.setVisibility(View.GONE);
                }
            }
        }

        closeButton = (Button) findViewById(R.id.close_btn);
        downloadButton = (Button) findViewById(R.id.download_video);
        shareButton = (Button) findViewById(R.id.share_video);
        play2vrButton = (Button) findViewById(R.id.play_2vr_btn);
        play2vrButton2 = (Button) findViewById(R.id.play_2vr_btn2);
        play2vrButton3 = (Button) findViewById(R.id.play_2vr_btn3);
        descOpenButton = (ImageButton) findViewById(R.id.desc_open);
        pausePlayButton = (Button) findViewById(R.id.pause_play_btn);
        screenSwitchButton = (Button) findViewById(R.id.screen_switch_btn);
        appNameView = (TextView) findViewById(R.id.app_name);
        secondsTipsView = (TextView) findViewById(R.id.seconds_tips);
        videoNameView = (TextView) findViewById(R.id.video_name);
        videoRateView = (TextView) findViewById(R.id.video_rate);
        appFileSizeView = (TextView) findViewById(R.id.app_file_size);
        appDownloadCountsView = (TextView) findViewById(R.id.app_download_counts);
        appDetailView = (TextView) findViewById(R.id.app_detail);
        descAllFrame = (FrameLayout) findViewById(R.id.desc_all_Frame);
        vedioTitleView = (TextView) findViewById(R.id.vedio_title);
        descOpenFrame = (FrameLayout) findViewById(R.id.desc_open_frame);
        renderViewFrame = (FrameLayout) findViewById(R.id.render_view_frame);
        // The player view is created in code and placed into the layout frame; releasePlayer and
        // recreatePlayer replace it the same way.
        vrMovieView = new VrMovieView(this);
        renderViewFrame.addView(vrMovieView);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_container);
        halfTop = (FrameLayout) findViewById(R.id.half_top);
        previewAllLayout = (LinearLayout) findViewById(R.id.video_preview_all);
        thumbnailView = (NetworkImageView) findViewById(R.id.video_thumbnail_big);
        progressFrame = (FrameLayout) findViewById(R.id.progress_frame);
        close2vrFrame = (FrameLayout) findViewById(R.id.close_2vr_frame);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        seekBarFrame = (FrameLayout) findViewById(R.id.seek_bar_frame);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        brandLogoView = (CircleImageView) findViewById(R.id.brand_logo);
        sourceView = (TextView) findViewById(R.id.tv_name);
        noWifiTips = (TextView) findViewById(R.id.no_wifi_tips);
        firstOpenMask = (FrameLayout) findViewById(R.id.first_open_preview_mask);
        playNextLayout = (LinearLayout) findViewById(R.id.play_next_linear);
        playNextCancelButton = (Button) findViewById(R.id.play_next_cancel_btn);
        playNextGoOnButton = (Button) findViewById(R.id.play_next_go_on_btn);
        loadingView = (ImageView) findViewById(R.id.video_loading_view);
        scrollView = (MyNestedScrollView) findViewById(R.id.swipe_target);
        localModeSelectButton = (Button) findViewById(R.id.local_video_mode_select);

        setupListeners();
        // Listeners must be attached before setupVrPlayer, because they read vrMovieView and the
        // views found above.
        setupVrPlayer();
        // Local videos open straight into full screen and show the mode selector;
        // toggleScreenSwitch needs detailBean, which was set above for local files.
        if (isLocalVideo) {
            toggleScreenSwitch();
            initLocalVideoMode();
        }
    }

    /**
     * Readies the local video controls: it removes the time text's right margin, shows the mode
     * button labelled with the bean's type, and sets playMode, which applyModeSelection and
     * launchUnityLocal read later.
     */
    private void initLocalVideoMode() {
        previewAllLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        params.rightMargin = 0;
        progressText.setLayoutParams(params);
        localModeSelectButton.setVisibility(View.VISIBLE);
        playMode = detailBean.getType();
        localModeSelectButton.setText(DisplayMode.getModeLabel(playMode));
        localModeSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showModePopup(v);
            }
        });
    }

    /**
     * Creates the popup on the first call and reuses it afterwards, so the radio listener and the
     * initial check only ever bind to the first inflated view; later calls inflate a view only to
     * measure its height. Each call toggles the popup between shown and dismissed.
     */
    private void showModePopup(View view) {
        final View modeSelectView = LayoutInflater.from(this).inflate(R.layout.lcoal_video_mode_popup, null);
        if (modePopupWindow == null) {
            modePopupWindow = new PopupWindow(modeSelectView, (int)(localModeSelectButton.getWidth() - ConvertUtils.dpToPx(6.0F)), WindowManager.LayoutParams.WRAP_CONTENT, false);
            modePopupWindow.setAnimationStyle(R.style.video_local_mode_anim);
            final RadioGroup radioGroup = (RadioGroup) modeSelectView.findViewById(R.id.video_local_mode_radio_group);
            radioGroup.check(modeIdFromType(playMode));
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (checkedId != selectedModeId) {
                        selectedModeId = checkedId;
                        localModeSelectButton.setText(((RadioButton) radioGroup.findViewById(checkedId)).getText());
                        applyModeSelection(checkedId);
                    }
                    scheduleHideControls(HIDE_DELAY_MS);
                }
            });
        }

        // measure(0, 0) is unspecified measuring, which gives the popup's natural height for
        // placing it above the button.
        modeSelectView.measure(0, 0);
        if (modePopupWindow.isShowing()) {
            modePopupWindow.dismiss();
        } else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Centres the popup horizontally on the button and puts it 3 dp above it. Example: a
            // button at x=100 with width 200 and a popup of width 194 gives x = 100 + 100 - 97 =
            // 103.
            modePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] + view.getWidth() / 2 - modePopupWindow.getWidth() / 2,
                    (int)(location[1] - modeSelectView.getMeasuredHeight() - ConvertUtils.dpToPx(3.0F)));
        }
        scheduleHideControls(HIDE_DELAY_MS);
    }

    /**
     * Maps a popup radio id to a projection code, a display code, a playMode string and a
     * reporting number, then applies them to the player. Ids that match no branch keep the
     * defaults 207, 101 and 1 and leave playMode unchanged.
     */
    private void applyModeSelection(int modeId) {
        int projectionMode = 207;
        int displayMode = 101;
        int reportModeNum = 1;
        if (modeId == R.id.mode_raw) {
            projectionMode = 207;
            playMode = "NORMAL_2D";
            reportModeNum = 1;
        } else if (modeId == R.id.mode_split_screen) {
            projectionMode = 207;
            playMode = "SPLIT_SCREEN";
            displayMode = 102;
            reportModeNum = 7;
        } else if (modeId == R.id.mode_3d_lr) {
            projectionMode = 214;
            playMode = "NORMAL_3D_LR";
            reportModeNum = 2;
        } else if (modeId == R.id.mode_3d_tb) {
            projectionMode = 215;
            playMode = "NORMAL_3D_TB";
            reportModeNum = 3;
        } else if (modeId == R.id.mode_full) {
            projectionMode = 201;
            playMode = "FULL_2D";
            reportModeNum = 4;
        } else if (modeId == R.id.mode_full_lr) {
            projectionMode = 212;
            playMode = "FULL_3D_LR";
            reportModeNum = 5;
        } else if (modeId == R.id.mode_full_tb) {
            projectionMode = 213;
            playMode = "FULL_3D_TB";
            reportModeNum = 6;
        }

        vrMovieView.switchProjectionMode(projectionMode);
        vrMovieView.switchDisplayMode(displayMode);

        // Strip the "file://" scheme to get the local path
        String videoPath = detailBean.getUrl().substring(7);
        File file = new File(videoPath);
        // The key joins the URL and the file's last-modified time, so the chosen mode is stored
        // for this exact file version; a modified file yields a new key.
        PreferenceHelper.getInstance().putString(detailBean.getUrl() + file.lastModified(), playMode);
        EventBus.getDefault().post(new TimeEvent.TimeCountEvent(reportModeNum));
    }

    /**
     * Starts a local file with the bean's URL. SPLIT_SCREEN uses display code 102 and every other
     * type uses 101. Errors in categories 300 or 500 open a dialog whose OK button finishes the
     * activity.
     */
    private void startLocalPlayback() {
        vrMovieView.setVideoName(detailBean.getName());
        String url = detailBean.getUrl();
        lastUrl = url;
        setVideoUrl(url);
        if (detailBean.getType().equals("SPLIT_SCREEN")) {
            vrMovieView.switchDisplayMode(102);
        } else {
            vrMovieView.switchDisplayMode(101);
        }
        vrMovieView.setOnErrorListener(new VrView.OnErrorListener() {
            @Override
            public void onError(int errorCode, int detailedErrorCode) {
                String error = String.format("onError errorCode = %d, detailedErrorCode = %d", errorCode, detailedErrorCode);
                Logger2.debug(TAG, error);
                int errorCategory = vrMovieView.getErrorCategory(errorCode);
                if ((errorCategory == 300)
                        || (errorCategory == 500)) {
                    showPlayError(ERROR_CANNOT_PLAY);
                }
                if ((errorCategory == 300)
                        || (errorCategory == 500)) {
                    showPlayError(ERROR_PLAYER);
                }
            }
        });
        // Passes report=false so local playback posts no play/pause operation event.
        setPlaying(true, false);
    }

    /**
     * Keeps modeId in step with the bean's type whenever the bean is replaced through this method.
     */
    private void setDetailBean(VideoDetailBean videoDetailBean) {
        detailBean = videoDetailBean;
        modeId = DisplayMode.getModeId(detailBean.getType());
    }

    /**
     * Maps a playMode string to its popup radio id and returns -1 for any other string. type must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public static int modeIdFromType(String type) {
        int result = -1;
        switch (type) {
            case "NORMAL_2D":
                result = R.id.mode_raw;
                break;
            case "SPLIT_SCREEN":
                result = R.id.mode_split_screen;
                break;
            case "NORMAL_3D_LR":
                result = R.id.mode_3d_lr;
                break;
            case "NORMAL_3D_TB":
                result = R.id.mode_3d_tb;
                break;
            case "FULL_2D":
                result = R.id.mode_full;
                break;
            case "FULL_3D_LR":
                result = R.id.mode_full_lr;
                break;
            case "FULL_3D_TB":
                result = R.id.mode_full_tb;
                break;
        }
        return result;
    }

    /**
     * Shows a modal dialog that cannot be cancelled, with two text lines picked by errType; its
     * only way out is the OK button, which finishes the activity.
     */
    private void showPlayError(int errType) {
        String line1 = null;
        String line2 = null;
        if (errType == ERROR_CANNOT_PLAY) {
            line1 = getResources().getString(R.string.video_cannot_play);
            line2 = getResources().getString(R.string.video_check_error_or_download);
        } else if (errType == ERROR_PLAYER) {
            line1 = getResources().getString(R.string.video_player_error);
            line2 = getResources().getString(R.string.video_reopen);
        }

        View view = getLayoutInflater().inflate(R.layout.video_local_play_error_dialog, null);
        Button okBtn = (Button) view.findViewById(R.id.play_err_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text1 = (TextView) view.findViewById(R.id.play_err_text_1);
        TextView text2 = (TextView) view.findViewById(R.id.play_err_text_2);
        text1.setText(line1);
        text2.setText(line2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = (int) ConvertUtils.dpToPx(280.0F);
            dialog.getWindow().setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Holds or releases the screen-on window flag; setPlaying calls it with the new play state,
     * and onPause always releases it.
     */
    private void setKeepScreenOn(boolean lock) {
        Window window = getWindow();
        if (window != null) {
            if (lock) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Moves currentIndex forward cyclically and returns the new video id, or -1 when there is no
     * list or the list is just the current video. Example: list [5,7,9] at index 2 wraps to index
     * 0 and returns 5. It also updates videoId as a side effect.
     */
    private long nextPlayId() {
        long nextId = -1;
        // Reattaches this activity when the presenter has lost its view reference, so the loads
        // started after completion can call back here.
        if (null == presenter.getDetailViewRef() || null == presenter.getDetailViewRef().get()) {
            presenter.attachDetailView(this);
        }
        if (null != playIdList && !playIdList.isEmpty()) {
            if (1 == playIdList.size() && playIdList.contains(videoId)) {
                return -1;
            }
            currentIndex++;
            if (playIdList.size() == currentIndex) {
                currentIndex = 0;
            }
            videoId = playIdList.get(currentIndex);
            nextId = videoId;
        }
        return nextId;
    }

    /**
     * Removes later duplicates in place and keeps first occurrences in their order: [3,5,3,7,5]
     * becomes [3,5,7].
     */
    private void dedupePlayList(ArrayList<Integer> list) {
        Set<Integer> toPlaySet = new HashSet<>();
        for (Iterator<Integer> iter = list.iterator(); iter.hasNext(); ) {
            Integer val = iter.next();
            if (toPlaySet.contains(val)) {
                iter.remove();
            } else {
                toPlaySet.add(val);
            }

        }
    }

    /**
     * Maps modeId 1 to 6 to projection codes, with 201 for any other value. The first call
     * initialises the player; later calls switch the interactive and projection modes and reset
     * the player first unless no detail has been shown yet. It also sets initTime.
     */
    private void setupVrPlayer() {
        int interactiveMode = 5;
        int projectionMode = 201;
        switch (modeId) {
            case 1:
                projectionMode = 207;
                break;
            case 2:
                projectionMode = 214;
                break;
            case 3:
                projectionMode = 215;
                break;
            case 4:
                projectionMode = 201;
                break;
            case 5:
                projectionMode = 212;
                break;
            case 6:
                projectionMode = 213;
                break;
            default:
                break;
        }

        if (playerInitialized) {
            if (!isFirstLoad) {
                vrMovieView.resetPlayer();
            }
            vrMovieView.switchInteractiveMode(interactiveMode);
            vrMovieView.switchProjectionMode(projectionMode);
        } else {
            playerInitialized = true;
            vrMovieView.init(1,
                    interactiveMode,
                    101,
                    projectionMode,
                    1);
        }
        initTime = System.currentTimeMillis();
    }

    /**
     * Schedules a MSG_PROGRESS post every 500 ms starting at once. Each call creates a new Timer,
     * so callers check progressTimer or stop it first (onPrepared runs once per video;
     * onPlayPauseClick checks for null).
     */
    private void startProgressTimer() {
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = VideoPreviewDetailActivity.MSG_PROGRESS;
                uiHandler.sendMessage(message);
            }
        }, 0, 500);
    }

    /**
     * Cancelling the Timer stops future ticks, and clearing the field lets onPlayPauseClick tell
     * that no timer is running.
     */
    private void stopProgressTimer() {
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Samples the player's TCP speed once per second while the activity is active and playing,
     * adding each positive sample in KB. After five counted samples the next tick clears both
     * counters and skips sampling.
     */
    private void startSpeedTimer() {
        speedTimer = new Timer();
        speedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (tcpSampleCount >= 5) {
                    tcpSampleCount = 0;
                    tcpSpeedTotal = 0;
                    return;
                }
                if (null == vrMovieView || !playing || !isActive) {
                    return;
                }

                if (vrMovieView.getTcpSpeed() > 0) {
                    //Byte to KB
                    tcpSpeedTotal += vrMovieView.getTcpSpeed() / 1024;
                }
                tcpSampleCount++;

            }
        }, 0, 1000);
    }

    private void stopSpeedTimer() {
        if (null != speedTimer) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    /**
     * Restarts the countdown from COUNTDOWN_TOTAL and posts MSG_COUNTDOWN every second, with the
     * first post immediate; see uiHandler for the tick sequence.
     */
    private void startCountdownTimer() {
        countdownTimer = new Timer();
        if (countdownSeconds != COUNTDOWN_TOTAL) {
            countdownSeconds = COUNTDOWN_TOTAL;
        }
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = VideoPreviewDetailActivity.MSG_COUNTDOWN;
                message.arg1 = countdownSeconds;
                uiHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Stops the timer and also drops messages already queued, so a pending tick cannot start the
     * next video after a cancel.
     */
    private void cancelCountdown() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (uiHandler.hasMessages(MSG_COUNTDOWN)) {
            uiHandler.removeMessages(MSG_COUNTDOWN);
        }
    }

    private void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }

    /**
     * Sets visibility and attaches a show or hide animation to the progress bar frame.
     */
    private void setProgressVisibility(int visibility) {
        progressFrame.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            progressFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_up));
        } else {
            progressFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.show_down));
        }
    }

    /**
     * Returns early when the visibility does not change, so repeated calls do not replay the
     * animation.
     */
    private void setCloseBtnVisibility(int visibility) {
        if (visibility == close2vrFrame.getVisibility()) {
            return;
        }
        close2vrFrame.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            close2vrFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.video_preview_close2vr_show_down));
        } else {
            close2vrFrame.setAnimation(AnimationUtils.loadAnimation(this, R.anim.video_preview_close2vr_show_up));
        }
    }

    /**
     * Shows the controls (and the close frame in full screen) if they are hidden, then replaces
     * any pending hide with a new one after delayToHide ms, so every interaction restarts the
     * countdown.
     */
    private void scheduleHideControls(long delayToHide) {
        if (progressFrame.getVisibility() != View.VISIBLE) {
            setProgressVisibility(View.VISIBLE);
            if (isFullScreen) {
                setCloseBtnVisibility(View.VISIBLE);
            }
        }
        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        Message message = new Message();
        message.what = VideoPreviewDetailActivity.MSG_HIDE_CONTROLS;
        uiHandler.sendMessageDelayed(message, delayToHide);
    }

    /**
     * Cancels any pending auto-hide and shows or hides the controls at once. Hiding also dismisses
     * the mode popup unless the activity is finishing.
     */
    private void setControlsVisible(boolean show) {
        if (uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            uiHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        int visible = show ? View.VISIBLE : View.GONE;
        if (progressFrame.getVisibility() != visible) {
            setProgressVisibility(visible);
            if (isFullScreen) {
                setCloseBtnVisibility(visible);
            }
        }

        if (!show && modePopupWindow != null && !isFinishing()) {
            modePopupWindow.dismiss();
        }
    }

    /**
     * Plays the first format entry of the current detail, using playUrl and falling back to
     * fullUrl. It returns silently when the bean, its format list or the URL is missing or empty.
     */
    private void playCurrentVideo() {
        if ((detailBean == null) || (detailBean.getFt() == null) || (detailBean.getFt().isEmpty())) {
            return;
        }

        String url = null;
        String name = detailBean.getName();
        VideoDetailBean.MovieFormatBean ftBean = detailBean.getFt().get(0);
        if (ftBean != null) {
            url = ftBean.getPlayUrl();
            if (url == null) {
                url = ftBean.getFullUrl();
            }
        }

        if ((url == null) || (url.isEmpty())) {
            return;
        }

        // The player is reconfigured for the new item's modeId before the path is set.
        setupVrPlayer();
        StringBuilder fullPath = new StringBuilder();
        if (presenter != null) {
            // prepareDownloadPath writes a local file path into fullPath and returns true when
            // that file should replace the stream URL; useLocalFile then suppresses the network
            // warnings.
            useLocalFile = presenter.prepareDownloadPath(detailBean, fullPath);
            if (useLocalFile) {
                url = fullPath.toString();
            }
        }
        vrMovieView.setVideoName(name);
        setVideoUrl(url);
        lastUrl = url;

        // Errors in category 300 or 500 restart the same URI; if the app is in the background at
        // that point playback is paused again right away.
        vrMovieView.setOnErrorListener(new VrView.OnErrorListener() {
            @Override
            public void onError(int errorCode, int detailedErrorCode) {
                String error = String.format("onError errorCode = %d, detailedErrorCode = %d", errorCode, detailedErrorCode);
                Logger2.debug(TAG, error);
                int errorCategory = vrMovieView.getErrorCategory(errorCode);
                if (((errorCategory == 300)
                        || (errorCategory == 500)) && (vrMovieView.getVideoUri() != null)) {
                    vrMovieView.reStart();

                    if (!ApplicationPresenterProvider.getPresenter().isAppForeground()) {
                        pausePlayback();
                    }
                }
            }
        });
        // Starts playback and reports it; the spinner stays until onPrepared hides it.
        setPlaying(true, true);
        showLoading(true);

        if (vedioTitleView != null) {
            vedioTitleView.setText(name);
        }

        // The intent's videoTag wins; an empty or missing tag falls back to the detail's category,
        // as in fillCommonFields.
        String strTag = videoTag;
        if (TextUtils.isEmpty(videoTag)) {
            strTag = detailBean.getCategory();
        }

        //Report play event
        EventBus.getDefault().post(new VideoPageStatisticEvent.VideoInfo2(detailBean.getName(), detailBean.getId(), getVideoType(), strTag));

    }

    private void setupListeners() {
        closeButton.setOnClickListener(this);
        pausePlayButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        screenSwitchButton.setOnClickListener(this);
        play2vrButton.setOnClickListener(this);
        play2vrButton2.setOnClickListener(this);
        play2vrButton3.setOnClickListener(this);
        descOpenButton.setOnClickListener(this);
        seekBar.setOnTouchListener(progressTouchListener);
        seekBarFrame.setOnTouchListener(seekBarTouchListener);
        pausePlayButton.setOnTouchListener(progressTouchListener);
        vrMovieView.setOnClickListener(vrClickListener);

        // Cancelling play-next rewinds to the start (the seek only when getVideoFrom() is 0),
        // resets the bar and leaves the video paused instead of loading the next one.
        playNextCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextLayout.setVisibility(View.GONE);
                cancelCountdown();
                if (vrMovieView != null) {
                    if (detailBean.getVideoFrom() == 0)  {
                        vrMovieView.seekTo(0);
                    }

                    seekBar.setProgress(0);
                }

                setPlaying(false, true);
                reportOperation(2007);
            }
        });

        // Continuing at once runs the same path as the countdown reaching zero.
        playNextGoOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayNextGoOn();
                cancelCountdown();
                reportOperation(2008);
            }
        });

        // Consumes all touches so that taps on the play-next panel do not reach the player beneath
        // it.
        playNextLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // On completion: stops the ticks, pauses, reports and resets play time, then moves to the
        // next id. pendingPrepare is set again so the next prepared callback is handled.
        vrMovieView.setOnCompletionListener(new VrMovieView.OnCompletionListener() {
            @Override
            public void onCompletion() {
                pendingPrepare = true;
                stopProgressTimer();
                setPlaying(false, true);

                long seconds = accumulatedPlayTime / 1000;
                reportPlayTime((int) seconds);
                resetPlayTimer();

                // With a next id and a connection, it shows the play-next panel, requests the next
                // detail and recommendations, and starts the countdown. fromPlayNext=false keeps
                // refreshDetail from autoplaying until the user or the countdown continues.
                long playID = nextPlayId();
                if ((-1 != playID) && (NetworkUtils.isNetworkConnected())) {
                    fromPlayNext = false;
                    detailReady = false;
                    dispatchAction(ACTION_PLAY_NEXT);
                    presenter.loadVideo(playID);

                    presenter.loadRecommendList(playID);

                    startCountdownTimer();
                }

            }
        });

        vrMovieView.setOnPreparedListener(new VrMovieView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Runs once per loaded video because of pendingPrepare; it starts the progress
                // timer and decides how to reveal the player.
                if (pendingPrepare) {
                    pendingPrepare = false;
                    showLoading(false);

                    startProgressTimer();

                    // The first normal-mode video opened gets the first-open mask, which keeps
                    // playback paused until its button is tapped. Every other case reveals the
                    // player at once.
                    if (DisplayMode.isNormalMode(modeId) && VideoPresenter.getInstance().checkFirstOpen3DVideo()) {
                        dispatchAction(ACTION_FIRST_OPEN_MASK);
                    } else {
                        if (DisplayMode.isFullMode(modeId) && VideoPresenter.getInstance().checkFirstOpenFullVideo()) {
                            dispatchAction(ACTION_FIRST_OPEN_TOAST);
                        }

                        scheduleHideControls(HIDE_DELAY_MS);
                        vrMovieView.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.GONE);

                        // The mobile-data warning applies only to streamed remote videos, not to
                        // downloaded copies or local files.
                        if ((!NetworkUtils.isWifi()) && (!useLocalFile) && (!isLocalVideo)) {
                            dispatchAction(ACTION_NETWORK_TIPS);
                        }
                    }
                }
            }
        });

        // Seek bar progress is treated as thousandths of the duration.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;

                int progress = seekBar.getProgress();
                int duration = vrMovieView.getDuration();
                // Example: progress 999 of a 60000 ms video gives 59940, which is clamped to
                // duration - 2000 = 58000, so a seek never lands in the last 2 s. The seek only
                // happens when getVideoFrom() is 0.
                int to = (int) (duration * (1.0f * progress / 1000));
                to = to >= duration - 2000 ? duration - 2000 : to;
                if (detailBean.getVideoFrom() == 0) {
                    vrMovieView.seekTo(to);
                }
                seekStopTime = System.currentTimeMillis();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the preview text here; programmatic setProgress calls
                // from the progress tick are ignored.
                if (fromUser) {
                    int duration = vrMovieView.getDuration();
                    int dminute = duration / 1000 / 60;
                    int dsec = duration / 1000 % 60;
                    int pos = (int) (duration * (1.0f * progress / 1000));
                    int minute = pos / 1000 / 60;
                    int sec = pos / 1000 % 60;
                    String hsec = sec < 10 ? "0" + sec : sec + "";
                    String hdsec = dsec < 10 ? "0" + dsec : dsec + "";
                    String hminute = minute < 10 ? "0" + minute : minute + "";
                    String hdminute = dminute < 10 ? "0" + dminute : dminute + "";
                    String time = hminute + ":" + hsec + "/" + hdminute + ":" + hdsec;
                    progressText.setText(time);
                }
            }
        });

        recommendGridView.setOnItemClickListener(this);
        recommendGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Logger2.debug(TAG, "mGVVideos SCROLL_STATE_TOUCH_SCROLL");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger2.debug(TAG, "mGVVideos view count : " + view.getCount());
                Logger2.debug(TAG, "mGVVideos firstVisibleItem : " + firstVisibleItem);
                Logger2.debug(TAG, "mGVVideos visibleItemCount : " + visibleItemCount);
                Logger2.debug(TAG, "mGVVideos totalItemCount : " + totalItemCount);
            }
        });

        // Each scroll of the page checks for recommendation cells that have come into view.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                reportVisibleRecommend();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the rotation to the player, which is needed when switchToFullScreen and
        // switchToPortrait change the requested orientation.
        vrMovieView.onOrientationChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clearing fromRecommend here means a pause only takes place for a recommendation click
        // made before returning.
        fromRecommend = false;
        isActive = true;

        // setupVrPlayer in onCreate always sets playerInitialized, so every resume goes through
        // resumeOnNetwork, which reopens the stopped player.
        if (playerInitialized) {
            resumeOnNetwork();
        }
        resetPlayTimer();
        presenter.attachDetailView(this);
    }

    /**
     * For local videos, posts the watched position in seconds with the title: progress 500 of a
     * 120000 ms video gives 60.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        if (isLocalVideo) {
            int progre = seekBar.getProgress();
            int timeSec = (int) (videoDuration * (1.0 * progre/1000.0) / 1000.0);
            EventBus.getDefault().post(new TimeEvent.TimeTitleEvent(timeSec, detailBean.getName()));
        }
    }

    /**
     * Pending delayed runnables are removed first, so the description check and the recommendation
     * report cannot run after teardown. Timers, the presenter link and the player are released
     * after the base call.
     */
    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        if (modePopupWindow != null && modePopupWindow.isShowing()) {
            modePopupWindow.dismiss();
        }
        super.onDestroy();
        cancelCountdown();
        stopProgressTimer();
        stopSpeedTimer();
        presenter.attachDetailView(null);
        vrMovieView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // In standard mode, the current play span is added before reporting, so the reported
        // seconds include time up to this pause.
        if (DisplayMode.isStandardMode(modeId)) {
            if (playing) {
                accumulatePlayTime();
            }

            long seconds = accumulatedPlayTime / 1000;
            reportPlayTime((int) seconds);
        }
        // pauseAndStop stores the play state in resumePlaying, which resumeOnNetwork restores in
        // onResume; the time counter is then reset so the reported time is not counted again.
        pauseAndStop();
        resetPlayTimer();
        setKeepScreenOn(false);
    }

    /**
     * Back leaves full screen for a standard remote video; in every other case it finishes,
     * reporting 2005 for remote videos.
     */
    protected void onBackRequested(boolean fromTitleBar) {
        if (detailBean == null) {
            finish();
            return;
        }

        if (isLocalVideo) {
            finish();
        } else {
            if (DisplayMode.isStandardMode(modeId) && isFullScreen) {
                switchToPortrait();
            } else {
                reportOperation(2005);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackRequested(false);
    }

    public void attachPresenter(VideoContract.Presenter presenter) {
    }

    /**
     * The three network callbacks act only for standard-mode remote streams; downloaded copies and
     * local files ignore network changes.
     */
    @Override
    public void onNetworkUnavailable() {
        if (DisplayMode.isStandardMode(modeId) && !useLocalFile && !isLocalVideo) {
            dispatchAction(ACTION_NO_NETWORK);
        }
    }

    @Override
    public void onMobileNetwork() {
        if (DisplayMode.isStandardMode(modeId) && !useLocalFile && !isLocalVideo) {
            dispatchAction(ACTION_NETWORK_TIPS);
        }
    }

    @Override
    public void onNetworkRecovered() {
        if (DisplayMode.isStandardMode(modeId) && !useLocalFile && !isLocalVideo) {
            dispatchAction(ACTION_RETRY_NETWORK);
        }
    }

    /**
     * Reuses the fragment tagged "share" if one exists; in that case args are not applied. It
     * shows the fragment only when it is not already added, so repeated taps do not stack dialogs.
     */
    @Override
    public void showShareDialog(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        final String tag = "share";
        ShareDialogFragment shareDialog = (ShareDialogFragment) fm.findFragmentByTag(tag);
        if (null == shareDialog) {
            shareDialog = new ShareDialogFragment();
            shareDialog.setArguments(args);
        }

        if (!shareDialog.isAdded()) {
            shareDialog.show(fm, tag);
        }
    }

    /**
     * Presenter callback with the loaded detail. It posts a search event, hides download when
     * getSupportDownload() is not 1, and always hides share, then recomputes modeId and passes on
     * to refreshDetail.
     */
    @Override
    public void showVideoDetail(VideoDetailBean detailData) {
        if (pageBackground != null) {
            pageBackground.setVisibility(View.GONE);
        }
        previewAllLayout.setVisibility(View.VISIBLE);
        detailBean = detailData;
        Logger2.debug(TAG, detailData.getType());
        if (detailData != null) {
            EventBus.getDefault().post(new VideoPageStatisticEvent.VideoSearchEvent(detailData.getName(), videoId, brandSource,
                    (int) pageFrom, sortId, getVideoType(), detailData.getCategory()));

            if (detailData.getSupportDownload() != 1) {
                if (downloadButton != null) {
                    downloadButton.setVisibility(View.GONE);
                }
            }
            if (shareButton != null) {
                shareButton.setVisibility(View.GONE);
            }
        }

        modeId = DisplayMode.getModeId(detailData.getType());
        if (videoNameView != null) {
            videoNameView.setText(detailData.getName());
            videoNameView.setVisibility(View.VISIBLE);
        }
        refreshDetail();
        // Cleared only after refreshDetail, which relies on isFirstLoad being true to autoplay the
        // first detail.
        if (isFirstLoad) {
            isFirstLoad = false;
        }
    }

    /**
     * Replaces the grid adapter and resets one "reported" flag per item. The first impression
     * check is delayed 200 ms so the grid has laid out its children, and the page scrolls back to
     * the top.
     */
    @Override
    public void showRecommendList(List<VideoDetailBean> ListData) {
        if (recommendReported == null) {
            recommendReported = new ArrayList<>();
        } else {
            recommendReported.clear();
        }
        for (int i = 0; i < ListData.size(); i++) {
            Boolean bReported = Boolean.valueOf(false);
            recommendReported.add(bReported);
        }
        recommendAdapter = new VideoPreviewDetailActivity.RecommendAdapter(this, ListData, R.layout.video_preview_recommend_cell);
        if (recommendGridView != null) {
            recommendGridView.setAdapter(recommendAdapter);
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportVisibleRecommend();
            }
        }, 200);

        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Opens the offline page and finishes. Any code other than "-1", including null, adds the
     * NoNetWork extra.
     */
    @Override
    public void showLoadError(String errorCode) {
        Logger2.debug(TAG, "Page Error");
        Intent intent = new Intent(this, ResourceOfflineActivity.class);
        intent.putExtra("videoName", videoName);
        if (errorCode == null || !errorCode.equals("-1")) {
            intent.putExtra("NoNetWork", true);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Reports each recommendation once, when its cell's top in the window lies above the screen
     * height. Cells are taken by child index i, and cells with no view yet stay unreported and are
     * checked again on the next scroll.
     */
    private void reportVisibleRecommend() {
        if (recommendReported == null) {
            return;
        }
        for (int i = 0; i < recommendReported.size(); i++) {
            Boolean bReported = recommendReported.get(i);
            if (!bReported) {
                View view = recommendGridView.getChildAt(i);
                VideoDetailBean bean = (VideoDetailBean)recommendAdapter.getItem(i);
                if (view != null && bean != null) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int nY = location[1];
                    if (nY < screenHeight) {
                        Logger2.debug(TAG, String.format("recommed show: pos: %d, Y: %d", i, nY));
                        recommendReported.set(i, Boolean.valueOf(true));
                        EventBus.getDefault().post(new VideoPageStatisticEvent.VideoClickEvent(detailBean.getResourceType(),
                                bean.getResourceType(), i + 1, bean.getSortId(), bean.getName(), bean.getId()));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the detail area from detailBean. Standard videos show the thumbnail with the player
     * invisible and the controls visible; other modes hide the player and controls and show the
     * second VR button. It requires at least one big thumbnail.
     */
    private void refreshUi() {
        if (DisplayMode.isStandardMode(modeId)) {
            play2vrButton2.setVisibility(View.GONE);
            play2vrButton.setVisibility(View.VISIBLE);
            vrMovieView.setVisibility(View.INVISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            RequestManager.getInstance().displayImage(detailBean.getBigThumbnails().get(0), thumbnailView, R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
            seekBar.setProgress(0);

            setControlsVisible(true);
        } else {
            play2vrButton2.setVisibility(View.VISIBLE);
            play2vrButton.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            setControlsVisible(false);
            vrMovieView.setVisibility(View.GONE);
            RequestManager.getInstance().displayImage(detailBean.getBigThumbnails().get(0), thumbnailView, R.mipmap.video_detial_default_icon, R.mipmap.video_detial_default_icon);
        }

        if (appNameView != null) {
            appNameView.setText(detailBean.getName());
        }
        if (videoRateView != null) {
            videoRateView.setVisibility(View.VISIBLE);
            String pt = detailBean.getScore();
            // Pads whole scores to one decimal: "8" becomes "8.0" and "10" becomes "10.0", while
            // "8.5" stays as it is.
            if (pt != null && (pt.length() == 1 || pt.equals("10")) ) {
                pt = pt + ".0";
            }
            videoRateView.setText(pt);
        }

        if (appFileSizeView != null) {
            // getDuration() is divided into hours and minutes, and the minute count gains 1.
            // Example: 3725 gives hour 1 and min (62 + 1) - 60 = 3; 125 gives hour 0 and min 3.
            int hour = ((detailBean.getDuration() / 60) / 60);
            int min = (detailBean.getDuration()/60 + 1) - hour * 60;
            String during = "时长: ";
            if (hour == 0) {
                during = during + Integer.toString(min) + "分钟";
            } else {
                during = during + Integer.toString(hour) + "小时" + Integer.toString(min) + "分钟";
            }
            appFileSizeView.setText(during);
        }

        if (appDownloadCountsView != null) {
            String playCounts = "播放人次: " + Integer.toString(detailBean.getPlayCount());
            appDownloadCountsView.setText(playCounts);
        }

        if (appDetailView != null) {
            // Strip trailing line breaks from the description
            String tDesc = detailBean.getFullDesc();
            if (tDesc != null) {
                // Trims trailing newlines one at a time: "ab\n\n" becomes "ab\n" and then "ab",
                // and the loop stops at "b". An empty string skips the loop.
                int nLen = tDesc.length();
                while (nLen > 0) {
                    tDesc = tDesc.substring(0, nLen);
                    String str = tDesc.substring(nLen-1, nLen);
                    nLen--;
                    if (!str.equals("\n")) {
                        break;
                    }
                }
                appDetailView.setText(tDesc);
                // Line count is only known after layout, hence the 50 ms delay. More than three
                // lines shows the expand button and removes the frame's bottom margin.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appDetailView != null) {
                            if ((appDetailView.getLineCount() > 3) && (descOpenFrame != null)) {
                                descOpenFrame.setVisibility(View.VISIBLE);
                                setDescMargin(true);
                            } else {
                                descOpenFrame.setVisibility(View.GONE);
                                setDescMargin(false);
                            }
                        }
                    }
                }, 50);
            }
        }

        // With a brand logo URL, the logo shows and tapping it acts as back; either way the source
        // text is set.
        if (brandLogoUrl != null && !brandLogoUrl.isEmpty()) {
            brandLogoView.setVisibility(View.VISIBLE);
            String stvName = "视频来源: " + detailBean.getPageType();
            sourceView.setText(stvName);
            RequestManager.getInstance().displayImage(brandLogoUrl, brandLogoView,
                    R.mipmap.brand_logo_default_icon_100, R.mipmap.brand_logo_default_icon_100);
            brandLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackRequested(true);
                }
            });
        } else {
            brandLogoView.setVisibility(View.GONE);
            String stvName = "视频来源: " + detailBean.getPageType();
            sourceView.setText(stvName);
        }

        // Full screen keeps its layout for standard videos; any other mode is forced back to
        // portrait, since refreshUi shows the player only in standard mode.
        if (isFullScreen) {
            if (DisplayMode.isStandardMode(modeId)) {
                play2vrButton3.setVisibility(View.VISIBLE);
                vedioTitleView.setVisibility(View.VISIBLE);
                close2vrFrame.setBackgroundResource(R.mipmap.video_preview_mengban);
                play2vrButton.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            } else {
                switchToPortrait();
                toolbar.setVisibility(View.GONE);
            }
        } else {
            play2vrButton3.setVisibility(View.GONE);
            vedioTitleView.setVisibility(View.GONE);
            close2vrFrame.setBackgroundResource(0);

            // In portrait the top area takes the mode-dependent part-screen height.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
            params.height = calcHalfTopHeight();
            halfTop.setLayoutParams(params);

            if (DisplayMode.isStandardMode(modeId)) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_video) {
            onDownloadClick();
        } else if (v.getId() == R.id.pause_play_btn) {
            onPlayPauseClick();
        } else if (v.getId() == R.id.play_2vr_btn) {
            on2vrClick();
        } else if (v.getId() == R.id.play_2vr_btn2) {
            on2vrClick();
        } else if (v.getId() == R.id.play_2vr_btn3) {
            if (!isLocalVideo) {
                switchToPortrait();
            }

            on2vrClick();
        } else if (v.getId() == R.id.close_btn) {
            onBackRequested(true);
        } else if (v.getId() == R.id.screen_switch_btn) {
            toggleScreenSwitch();
        } else if (v.getId() == R.id.render_view_frame) {
            toggleProgressVisibility();
        } else if (v.getId() == R.id.share_video) {
            onShareClick();
        } else if (v.getId() == R.id.desc_open) {
            onDescOpenClick();
        }
    }

    /**
     * Central switch from ACTION_* codes to UI reactions.
     */
    private void dispatchAction(int action) {
        switch (action) {
            case ACTION_FIRST_OPEN_MASK: {
                showFirstOpenMask();
                break;
            }
            case ACTION_FIRST_OPEN_TOAST: {
                showFirstOpenToast();
                break;
            }
            case ACTION_PLAY_NEXT: {
                setPlayNextVisible(true);
                break;
            }
            case ACTION_NETWORK_TIPS: {
                showNoNetworkState(true);
                break;
            }
            case ACTION_NO_NETWORK: {
                showNoNetwork();
                break;
            }
            case ACTION_EMPTY: {
                onEmptyAction();
                break;
            }
            case ACTION_RETRY_NETWORK: {
                retryOnNetwork();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Removes the description frame's bottom margin while the expand button is shown below it, and
     * restores the dimension margin once it is gone.
     */
    private void setDescMargin(boolean buttonShow){
        int nbottomMargin = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_textViewMarginButton);
        if(buttonShow)
            nbottomMargin = 0;
        if (descAllFrame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) descAllFrame.getLayoutParams();
            params.bottomMargin = nbottomMargin;
            descAllFrame.setLayoutParams(params);
        }
    }

    /**
     * When a connection exists (or the video is local) and the app is in the foreground, it clears
     * the network overlays, reopens the current URI, seeks back to the saved position and plays
     * with reporting. restartPlayback sets playing to true, so this path always ends up playing.
     */
    private void retryOnNetwork() {
        if (isLocalVideo || NetworkUtils.isNetworkConnected()) {
            if (ApplicationPresenterProvider.getPresenter().isAppForeground()) {
                findViewById(R.id.no_network_linear).setVisibility(View.GONE);
                showNoNetworkState(false);

                if ((vrMovieView != null) && (vrMovieView.getVideoUri() != null)) {
                    if (vrMovieView.getCurrentPosition() > 0) {
                        resumePosition = vrMovieView.getCurrentPosition();
                    }
                    restartPlayback();

                    if (detailBean.getVideoFrom() == 0) {
                        vrMovieView.seekTo(resumePosition);
                    }
                    setPlaying(playing, true);
                }
            }
        }
    }

    /**
     * Same reopening as retryOnNetwork, but it restores the play state saved by pauseAndStop
     * (resumePlaying) and reports only for remote videos. A local video with no URI yet is started
     * with startLocalPlayback.
     */
    private void resumeOnNetwork() {
        if (isLocalVideo || NetworkUtils.isNetworkConnected()) {
            if (ApplicationPresenterProvider.getPresenter().isAppForeground()) {
                findViewById(R.id.no_network_linear).setVisibility(View.GONE);
                showNoNetworkState(false);

                if ((vrMovieView != null) && (vrMovieView.getVideoUri() != null)) {
                    if (vrMovieView.getCurrentPosition() > 0) {
                        resumePosition = vrMovieView.getCurrentPosition();
                    }
                    restartPlayback();

                    if (detailBean.getVideoFrom() == 0) {
                        vrMovieView.seekTo(resumePosition);
                    }
                    playing = resumePlaying;
                    setPlaying(playing, isLocalVideo ? false: true);
                } else if (isLocalVideo) {
                    startLocalPlayback();
                }
            }
        }
    }

    /**
     * Pauses and stops, then shows the play icon.
     */
    private void pausePlayback() {
        pauseAndStop();

        if (pausePlayButton != null) {
            pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_play);
        }
    }

    /**
     * Saves the position (only when positive) and the current play state before stopping, so the
     * resume path can reopen at the same spot and state.
     */
    private void pauseAndStop() {
        if (vrMovieView != null) {
            vrMovieView.pause();

            int posion = vrMovieView.getCurrentPosition();
            if (posion > 0) {
                resumePosition = posion;
            }
            vrMovieView.stop();
            resumePlaying = playing;
            playing = false;
        }
    }

    /**
     * Destroys the player and empties its frame; recreatePlayer then builds a new one and starts
     * the current detail.
     */
    private void releasePlayer() {
        if (vrMovieView != null) {
            vrMovieView.destroy();
            renderViewFrame.removeAllViews();
        }
    }

    private void recreatePlayer() {
        vrMovieView = new VrMovieView(this);
        if (renderViewFrame != null) {
            renderViewFrame.addView(vrMovieView);
            // init player
            setupVrPlayer();
            playCurrentVideo();
            if (pausePlayButton != null) {
                pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_pause);
            }
            if (noWifiTips != null && (noWifiTips.getVisibility() == View.VISIBLE)) {
                showNoNetworkState(false);
            }
            playing = true;
        }
    }

    private void showFirstOpenToast() {
        CustomToast.makeText(this, R.string.first_open_full_video, Toast.LENGTH_SHORT).show();
    }

    /**
     * For remote videos, pauses at the first normal-mode open and shows a mask that consumes
     * touches. Its OK button reveals the player and either warns on a non-Wi-Fi connection or
     * starts playing.
     */
    private void showFirstOpenMask() {
        if (!isLocalVideo) {
            setPlaying(false, true);
            firstOpenMask.setVisibility(View.VISIBLE);
            firstOpenMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            ((Button) findViewById(R.id.know_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thumbnailView.setVisibility(View.GONE);
                    if (vrMovieView.getVisibility() != View.VISIBLE) {
                        vrMovieView.setVisibility(View.VISIBLE);
                    }
                    firstOpenMask.setVisibility(View.GONE);

                    if (!NetworkUtils.isWifi()) {
                        dispatchAction(ACTION_NETWORK_TIPS);
                    } else {
                        setPlaying(true, true);
                        scheduleHideControls(HIDE_DELAY_MS);
                    }
                }
            });

            reportPageShow();
        }
    }

    /**
     * Also hides the video name, which showVideoDetail shows again for the next item.
     */
    private void setPlayNextVisible(boolean flag) {
        playNextLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        videoNameView.setVisibility(View.GONE);
    }

    private void setCountdownText(int seconds) {
        secondsTipsView.setText(seconds + "秒后继续播放");
    }

    /**
     * Continues to the next item. If its detail has already arrived it refreshes and plays now;
     * otherwise fromPlayNext lets refreshDetail play it when showVideoDetail arrives. Playback is
     * paused when the app is in the background or a recommendation was just opened.
     */
    private void onPlayNextGoOn() {
        fromPlayNext = true;
        setPlayNextVisible(false);

        if (detailReady) {
            refreshUi();
            if (DisplayMode.isStandardMode(modeId)) {
                playCurrentVideo();

                if (!ApplicationPresenterProvider.getPresenter().isAppForeground() || fromRecommend) {
                    pausePlayback();
                }
            }
        }
    }

    /**
     * Marks the detail as ready and autoplays standard videos only on the first load or after a
     * play-next continue. A detail that arrives while the play-next panel is waiting is kept until
     * onPlayNextGoOn.
     */
    private void refreshDetail() {
        detailReady = true;
        if (isFirstLoad) {
            refreshUi();
            if (DisplayMode.isStandardMode(modeId)) {
                playCurrentVideo();
            }
        } else if (fromPlayNext) {
            refreshUi();
            if (DisplayMode.isStandardMode(modeId)) {
                playCurrentVideo();
            }
        }
    }

    /**
     * Shows or hides the mobile-data warning and disables the render frame while it shows. Showing
     * it also pauses playback, keeps the controls visible and reports 2013; the full no-network
     * panel is always hidden.
     */
    private void showNoNetworkState(boolean flag) {
        findViewById(R.id.no_network_linear).setVisibility(View.GONE);

        renderViewFrame.setEnabled(!flag);
        noWifiTips.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            pausePlayback();
            setControlsVisible(true);
        }

        if (flag) {
            reportOperation(2013);
        }
    }

    /**
     * Shows the blocking no-network panel, pauses, and wires its reload button, which retries only
     * if a connection exists but reports the tap either way; it then reports an error page of type
     * 2.
     */
    private void showNoNetwork() {
        showNoNetworkState(false);

        LinearLayout noNetworkLinear = (LinearLayout) findViewById(R.id.no_network_linear);
        noNetworkLinear.setVisibility(View.VISIBLE);
        noNetworkLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pausePlayback();
        ((Button) findViewById(R.id.reload_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected()) {
                    retryOnNetwork();
                }
                reportOperationWithValue(2012, 2);
            }
        });

        reportErrorPage(2);
    }

    private void onEmptyAction() {

    }

    /**
     * Applies a play state to the player and play icon, and keeps the time accounting in step:
     * play marks a new span start, pause adds the finished span. When report is true and a detail
     * exists it posts 2002 for play or 2003 for pause, and it always sets screen-on to match.
     */
    private void setPlaying(boolean play, boolean report) {
        if (play) {
            vrMovieView.start();
            pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_pause);
            if (noWifiTips.getVisibility() == View.VISIBLE) {
                showNoNetworkState(false);
            }
        } else {
            vrMovieView.pause();
            pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_play);
        }

        playing = play;
        if (play) {
            markPlayStart();
        } else {
            accumulatePlayTime();
            showLoading(false);
        }

        if (report && (detailBean != null)) {
            reportOperation(play ? 2002 : 2003);
        }

        setKeepScreenOn(play);
    }

    /**
     * Returns early when the spinner is already in the requested state, so the 500 ms progress
     * ticks do not restart the rotation each time.
     */
    private void showLoading(boolean show) {
        if (show && (loadingView.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (!show && (loadingView.getVisibility() == View.GONE)) {
            return;
        }

        if (show) {
            Animation loadingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingView.setAnimation(loadingAnimation);
        } else {
            loadingView.clearAnimation();
        }

        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * On mobile data, tapping play on a paused remote video goes through retryOnNetwork, which
     * reopens and plays the stream; other cases toggle the state. The progress timer is started if
     * it is not running.
     */
    private void onPlayPauseClick() {
        if (detailBean != null) {
            if (NetworkUtils.isMobile() && !playing && !isLocalVideo) {
                retryOnNetwork();
            } else {
                if (isLocalVideo) {
                    setPlaying(playing ? false : true, false);
                } else {
                    setPlaying(!playing, true);
                }
            }

            if (playing && null == progressTimer) {
                startProgressTimer();
            }
        }
    }

    /**
     * Hides the page chrome, makes the top area fill the parent (height -1 is MATCH_PARENT), sets
     * the full-screen window flag and asks for landscape.
     */
    public void switchToFullScreen() {
        toolbar.setVisibility(View.GONE);
        swipeToLoadLayout.setVisibility(View.GONE);
        play2vrButton.setVisibility(View.GONE);

        play2vrButton3.setVisibility(View.VISIBLE);
        vedioTitleView.setVisibility(View.VISIBLE);
        close2vrFrame.setBackgroundResource(R.mipmap.video_preview_mengban);
        if (vedioTitleView != null) {
            vedioTitleView.setText(detailBean.getName());
        }
        screenSwitchButton.setVisibility(View.GONE);
        scheduleHideControls(HIDE_DELAY_MS);

        adjustControlsLayout(true);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
        params.height = -1;
        halfTop.setLayoutParams(params);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
    }

    private int calcHalfTopHeight() {
        return DisplayMode.isFullMode(modeId) ? getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_partscreen_full_height)
                : getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_partscreen_normal_height);
    }

    /**
     * Restores the page chrome and part-screen height. setFlags with the inverted flag as value
     * and FLAG_FULLSCREEN as mask clears just that bit.
     */
    public void switchToPortrait() {
        toolbar.setVisibility(View.VISIBLE);
        swipeToLoadLayout.setVisibility(View.VISIBLE);
        close2vrFrame.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        play2vrButton3.setVisibility(View.GONE);
        vedioTitleView.setVisibility(View.GONE);
        close2vrFrame.setBackgroundResource(0);
        play2vrButton.setVisibility(View.VISIBLE);
        screenSwitchButton.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) halfTop.getLayoutParams();
        params.height = calcHalfTopHeight();
        halfTop.setLayoutParams(params);

        adjustControlsLayout(false);

        getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
    }

    /**
     * Picks the margins, height and background of the control bar for full screen or part screen,
     * and applies all three layout params at the end so the changes take effect together.
     */
    private void adjustControlsLayout(boolean isFullScreen) {
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) progressFrame.getLayoutParams();
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) pausePlayButton.getLayoutParams();
        LinearLayout.LayoutParams progressTextParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        int nPartMargin = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_normal_playMargin);
        int nFullMargin = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_full_playMargin);

        if (isFullScreen) {
            progressTextParams.rightMargin = nFullMargin;
            seekBar.setPadding(nFullMargin, 0, nFullMargin, 0);
            buttonParams.leftMargin = nFullMargin;
            frameParams.height = getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_full_height);
            progressFrame.setBackgroundColor(Color.argb(0xCC, 0x00, 0x00, 0x00));

        } else {
            progressTextParams.rightMargin = nPartMargin;
            seekBar.setPadding(nPartMargin, 0, nPartMargin, 0);
            buttonParams.leftMargin = nPartMargin;
            frameParams.height =getResources().getDimensionPixelSize(R.dimen.video_preview_detail_progress_normal_height);
            progressFrame.setBackgroundResource(R.drawable.video_preview_progress);
        }

        progressFrame.setLayoutParams(frameParams);
        pausePlayButton.setLayoutParams(buttonParams);
        progressText.setLayoutParams(progressTextParams);
    }

    /**
     * Hands the current video to the VR scene through a UnityLaunchEvent: local files via
     * launchUnityLocal, remote ones via launchUnitySite.
     */
    private void on2vrClick() {
        if (detailBean != null) {
            if (isLocalVideo) {
                launchUnityLocal(true);
            } else {
                launchUnitySite(true);
            }
        }
    }

    /**
     * Builds the JSON scene parameters for a local file. A split-screen selection is sent as
     * NORMAL_2D, and playMode must already be set by initLocalVideoMode. Flag 1 or 0 in the event
     * follows isNeedLandscapeSwitchGuide.
     */
    private void launchUnityLocal(boolean isNeedLandscapeSwitchGuide) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("name", detailBean.getName());
        jsonObject.addProperty("type", playMode.equals("SPLIT_SCREEN") ? "NORMAL_2D" : playMode);
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonLocal = new JsonObject();

        String playUrl = detailBean.getUrl();
        jsonLocal.addProperty("playUrl", playUrl);
        try {
            jsonArray.add(jsonLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonObject.add("Local", jsonArray);

        Bundle extras = new Bundle();
        extras.putString("param", jsonObject.toString());
        Logger2.debug("LocalVideoModeSelectActivity", "switchToUnityActivity jsonObject = " + jsonObject.toString());
        if (isNeedLandscapeSwitchGuide) {
            EventBus.getDefault().post(new UnityLaunchEvent(this, extras, 1, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
        } else {
            EventBus.getDefault().post(new UnityLaunchEvent(this, extras, 0, false, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
        }
    }

    /**
     * Flips between full screen and portrait once a detail exists, reporting 2100 for remote
     * videos.
     */
    private void toggleScreenSwitch() {
        if (detailBean != null) {
            if (!isLocalVideo) {
                reportOperation(2100);
            }

            if (isFullScreen) {
                switchToPortrait();
            } else {
                switchToFullScreen();
            }
        }
    }

    /**
     * Toggles the seek bar between visible and invisible while keeping its space in the layout.
     */
    private void toggleProgressVisibility() {
        if (detailBean != null) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                seekBar.setVisibility(View.INVISIBLE);
            } else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the presenter to share when online (its result arrives through showShareDialog) and
     * reports a share-start event; offline it only shows a toast.
     */
    private void onShareClick() {
        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            if (detailBean != null) {
                presenter.shareVideo(detailBean);

                // Report shareStart event
                EventBus.getDefault().post(new LoginShareStatisticEvent.ShareStartEvent(LoginShareStatisticEvent.ShareSource.ShareSource_VideoPreview,
                        detailBean.getShareLink(), detailBean.getName(), detailBean.getId(), detailBean.getResourceType()));
            }
        }
    }

    /**
     * Expands the description to at most 100 lines and removes the expand button.
     */
    private void onDescOpenClick() {
        if (descOpenFrame != null) {
            descOpenFrame.setVisibility(View.GONE);
            setDescMargin(false);
        }

        if (appDetailView != null) {
            appDetailView.setMaxLines(100);
        }
    }

    /**
     * Standard-mode videos send their detail fields for the video scene; any other mode sends the
     * site URL and title for the site scene. activityFrom is 3 for full types, 4 for other
     * non-null types and -1 for a null type. The operation is reported as 2004.
     */
    private void launchUnitySite(boolean isNeedLandscapeSwitchGuide) {
        if (detailBean != null) {
            Bundle extras = new Bundle();
            String strType = detailBean.getType();
            if (isNeedLandscapeSwitchGuide) {
                int activityFrom = -1;
                if (strType != null) {
                    if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                        activityFrom = 3;
                    } else {
                        activityFrom = 4;
                    }
                }
                extras.putInt("activityFrom", activityFrom);
                extras.putString("titleFrom", detailBean.getName());
            }

            JsonObject jsonObject = new JsonObject();
            if (DisplayMode.isStandardMode(modeId)) {
                jsonObject.addProperty("brandSourcce", brandSource);
                jsonObject.addProperty("pageFrom", pageFrom);
                jsonObject.addProperty("sortId", sortId);
                jsonObject.addProperty("fromVideoPreview",1);

                UnityDataConverter.fillDetail(detailBean, jsonObject);
            } else {
                jsonObject.addProperty("scene", "SiteScene");
                jsonObject.addProperty("siteurl", detailBean.getUrl());
                jsonObject.addProperty("sitetitle", detailBean.getName());
            }
            extras.putString("param", jsonObject.toString());
            Logger2.debug(TAG, jsonObject.toString());
            if (isNeedLandscapeSwitchGuide) {
                EventBus.getDefault().post(new UnityLaunchEvent(this, extras, 1, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
            } else {
                EventBus.getDefault().post(new UnityLaunchEvent(this, extras, 0, false, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
            }
            reportOperation(2004);
        } else {
            Logger2.debug(TAG, "play button clicked! Detail video info is null.");
        }
    }

    /**
     * Request 0 reads startFrom3D from the result extras when data is present; request 1 always
     * sets it; any other request, or request 0 without data, clears it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 0) && (data != null)) {
            boolean result = data.getExtras().getBoolean("startFrom3D", false);
            startFrom3D = result;
            Logger2.debug(TAG, "onActivityResult, from 3D:" + result);
        } else if (requestCode == 1) {
            startFrom3D = true;
        } else {
            startFrom3D = false;
        }
    }

    /**
     * Offline shows a toast. Full storage blocks the download; a storage change result asks first;
     * otherwise it proceeds. Operation 2006 is reported in both non-blocking cases, even if the
     * storage dialog is later declined.
     */
    private void onDownloadClick() {
        if (detailBean != null) {
            if (!NetworkUtils.isNetworkConnected()) {
                CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            } else {
                VideoContract.Presenter.EMemoryCheck eRes = presenter.checkMemory(detailBean);
                if (eRes == VideoContract.Presenter.EMemoryCheck.E_MEMORY_CHECK_NOMEMORY) {
                    CustomToast.makeText(this, R.string.internal_storage_full, Toast.LENGTH_SHORT).show();
                } else {
                    if (eRes == VideoContract.Presenter.EMemoryCheck.E_MEMORY_CHECK_CHANGE) {
                        showStorageChangeDialog();
                    } else {
                        checkAndDownload();
                    }
                    reportOperation(2006);
                }
            }
        }
    }

    private void showStorageChangeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View layout = inflater.inflate(R.layout.dialog_change_storage, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmStorageChange();
            }
        });

        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onStorageChangeCancel();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Switches the download storage through the presenter, then continues with the normal download
     * checks.
     */
    private void confirmStorageChange() {
        presenter.switchDownloadStorage();
        checkAndDownload();
    }

    private void onStorageChangeCancel() {

    }

    /**
     * When the Wi-Fi-only preference is on (it defaults to true) and Wi-Fi is off, the stored
     * status decides: 0 asks for confirmation, 1 or 4 starts and then marks the download paused,
     * and any other value starts at once. Without that restriction the download starts directly.
     */
    private void checkAndDownload() {
        if ((PreferenceHelper.getInstance().getBooleanOrDefault(PreferenceKeys.CACHE_ONLY_WHEN_WIFI, true))
                && (!NetworkUtils.isWifi())) {
            switch (DownloadDbManager.getInstance().getVideoStatus(detailBean.getId())) {
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final LayoutInflater inflater = LayoutInflater.from(this);
                    final View layout = inflater.inflate(R.layout.dialog_common, null);
                    TextView textView = (TextView) layout.findViewById(R.id.title2);
                    textView.setText(R.string.without_wifi_download);
                    builder.setView(layout);

                    final AlertDialog dialog = builder.create();
                    layout.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startDownloadTask(detailBean);
                        }
                    });

                    layout.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Gson gson = new Gson();
                            // Declining still records the video with status 3 and the bean
                            // serialised as JSON.
                            DownloadDbManager.getInstance().saveVideoInfo(detailBean.getId(), (short) 3, gson.toJson(detailBean), true);
                        }
                    });

                    dialog.setCancelable(false);
                    dialog.show();
                    // The layout must be set after show(), when the dialog window exists; the
                    // width is 87% of the display width.
                    dialog.getWindow().setLayout((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.87), LinearLayout.LayoutParams.WRAP_CONTENT);
                    break;
                }
                case 1:
                case 4: {
                    startDownloadTask(detailBean);
                    presenter.markDownloadPaused(detailBean);
                    break;
                }
                default: {
                    startDownloadTask(detailBean);
                    break;
                }
            }
        } else {
            startDownloadTask(detailBean);
        }
    }

    /**
     * Marks the bean with the current storage choice before starting, then maps the presenter's
     * result to a toast: 0 started, 2 already finished, anything else already downloading.
     */
    private void startDownloadTask(VideoDetailBean detailData) {
        if (detailData == null) {
            Logger2.error(TAG, "detailData is null");
            return;
        }
        boolean isStoragePhone = StorageHelper.getPhoneStorage();

        detailData.setIsStoragePhone(isStoragePhone);
        short nRes = presenter.checkAndStartDownload(detailData);
        switch (nRes) {
            case 0: {
                CustomToast.makeText(this, R.string.videodetail_download_start, Toast.LENGTH_SHORT).show();
                break;
            }
            case 2: {
                CustomToast.makeText(this, R.string.videodetail_download_finish, Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                CustomToast.makeText(this, R.string.videodetail_downloading, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Resets the span counter. Example: markPlayStart at 1000 ms and a pause at 5000 ms add 4000
     * ms, which onPause reports as 4 s.
     */
    private void resetPlayTimer() {
        accumulatedPlayTime = 0;
        playStartTime = System.currentTimeMillis();
    }

    private void markPlayStart() {
        playStartTime = System.currentTimeMillis();
    }

    private void accumulatePlayTime() {
        long curTime = System.currentTimeMillis();
        accumulatedPlayTime += curTime - playStartTime;
        playStartTime = curTime;
    }

    /**
     * FULL_2D and the two FULL_3D types are panoramic, any other non-null type is a normal video,
     * and a missing bean or type gives the default.
     */
    private VideoPageStatisticEvent.VideoType getVideoType() {
        VideoPageStatisticEvent.VideoType type = VideoPageStatisticEvent.VideoType.VideoType_Default;
        String strType;
        if (detailBean != null) {
            strType = detailBean.getType();
            if (strType != null) {
                if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                    type = VideoPageStatisticEvent.VideoType.VideoType_Panoramic;
                } else {
                    type = VideoPageStatisticEvent.VideoType.VideoType_video;
                }
            }
        }

        return type;
    }

    /**
     * Fills the fields shared by every page statistic event; detailBean must be set.
     */
    private void fillCommonFields(VideoPageStatisticEvent.VideoDetail commonFields) {
        VideoPageStatisticEvent.VideoType type = getVideoType();

        String strTag = videoTag;
        if (TextUtils.isEmpty(videoTag)) {
            strTag = detailBean.getCategory();
        }

        commonFields.title = detailBean.getName();
        commonFields.videoId = detailBean.getId();
        commonFields.type = type;
        commonFields.tag = strTag;
        commonFields.fullScreen = isFullScreen;
    }

    private void reportOperation(int oper) {
        VideoPageStatisticEvent.VideoSimpleOperationEvent videoOperation = new VideoPageStatisticEvent.VideoSimpleOperationEvent(oper);
        fillCommonFields(videoOperation.info);

        EventBus.getDefault().post(videoOperation);
    }

    private void reportOperationWithValue(int oper, int val) {
        VideoPageStatisticEvent.VideoOperationEvent videoOperation2 = new VideoPageStatisticEvent.VideoOperationEvent(oper, val);
        fillCommonFields(videoOperation2.info);

        EventBus.getDefault().post(videoOperation2);
    }

    private void reportPageShow() {
        EventBus.getDefault().post(new VideoPageStatisticEvent.VideoEmptyEvent());
    }

    /**
     * Play time is reported only for remote videos, with page origin, extent and the detail's
     * duration.
     */
    private void reportPlayTime(int playtime) {
        //statistics: play
        if (!isLocalVideo) {
            VideoPageStatisticEvent.VideoPlayEvent videoPlaytime = new VideoPageStatisticEvent.VideoPlayEvent(playtime);
            fillCommonFields(videoPlaytime.info);
            videoPlaytime.pageFrom = (int) pageFrom;
            videoPlaytime.pageExtent = pageExtent;
            videoPlaytime.duration = detailBean.getDuration();

            EventBus.getDefault().post(videoPlaytime);
        }
    }

    private void reportErrorPage(int errorType) {
        VideoPageStatisticEvent.VideoErrorEvent showErrorPage = new VideoPageStatisticEvent.VideoErrorEvent(errorType);
        fillCommonFields(showErrorPage.info);

        EventBus.getDefault().post(showErrorPage);
    }

    /**
     * Opens the tapped recommendation in a new instance of this activity. The ids of all grid
     * items are passed along so that instance can move through them on completion. The click
     * statistic is posted even when offline.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoDetailBean videoDetailData = (VideoDetailBean) (parent.getAdapter().getItem(position));

        if (!NetworkUtils.isNetworkConnected()) {
            CustomToast.makeText(this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());
            Intent intent = new Intent(this, VideoPreviewDetailActivity.class);

            ArrayList<Integer> idList = new ArrayList<>();
            for (int i = 0; i < parent.getAdapter().getCount(); i++) {
                idList.add(((VideoDetailBean) (parent.getAdapter().getItem(i))).getId());
            }
            intent.putExtra("videoIdList", idList);

            intent.putExtras(bundle);

            // Flags that a recommendation was opened, so a play-next continue that runs before
            // onResume leaves playback paused.
            fromRecommend = true;
            startActivity(intent);
        }
        EventBus.getDefault().post(new VideoPageStatisticEvent.VideoShowEvent(detailBean.getResourceType(), videoDetailData.getResourceType(),
                position + 1, videoDetailData.getSortId(), videoDetailData.getName(), videoDetailData.getId()));
    }

    /**
     * Records the URL alongside handing it to the player.
     */
    private void setVideoUrl(String uri) {
        currentUrl = uri;
        vrMovieView.setVideoPath(uri);
    }

    private String getVideoUrl() {
        return currentUrl;
    }

    /**
     * Sets the player's own URI again to reopen the stopped stream and start it, updating the
     * icon, warning and playing flag to match.
     */
    private void restartPlayback() {
        if (vrMovieView.getVideoUri() != null) {
            vrMovieView.setVideoURI(vrMovieView.getVideoUri());
            vrMovieView.start();
            if (pausePlayButton != null) {
                pausePlayButton.setBackgroundResource(R.drawable.selector_video_preview_pause);
            }
            if (noWifiTips != null && (noWifiTips.getVisibility() == View.VISIBLE)) {
                showNoNetworkState(false);
            }
            playing = true;
        }
    }

    /**
     * Binds each recommendation cell to the first big thumbnail (or the default icon when there is
     * none), the name and the short description.
     */
    class RecommendAdapter extends CommonAdapter<VideoDetailBean> {

        RecommendAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            Logger2.debug(TAG, "holdItem getPosition:" + holder.getPosition());
            NetworkImageView img = (NetworkImageView) holder.findView(R.id.video_preview_recommemd_image);

            if (img == null) {
                Logger2.debug(TAG, "img view is null");
            } else {
                if (item != null) {
                    if ((item.getBigThumbnails() != null) && (!item.getBigThumbnails().isEmpty())) {
                        RequestManager.getInstance().displayImage(item.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
                    } else {
                        img.setImageResource(R.mipmap.video_grid_view_default_icon);
                    }
                }

                TextView name = (TextView) holder.findView(R.id.video_preview_recommemd_name);
                name.setText(item.getName());
                TextView desc = (TextView) holder.findView(R.id.video_preview_recommemd_short_desc);
                desc.setText(item.getDesc());
            }
        }
    }
}
