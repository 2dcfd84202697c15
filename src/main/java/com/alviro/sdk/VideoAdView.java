/*
 * Hosts a video player with controls and places ads from VAST responses around a content video:
 * before it, after it, or both. Construction builds the child views, two ad requests and a
 * playlist, then posts a task that adds the content item and starts the requests the roll setting
 * selects. Each finished request may insert an ad item, and once neither request is running the
 * playlist iterator is created and playback begins through playItem. Player completion moves
 * through the playlist, and the end of the list shows a replay overlay. Errors either skip an ad
 * item or show a tap-to-retry overlay.
 */
package com.alviro.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VideoAdView extends FrameLayout {

    /**
     * Placeholder in VAST error URLs that sendVastError replaces with the numeric error code
     * before sending the request.
     */
    private static final String VAST_ERROR_MACRO = "%5BERRORCODE%5D";
    private static final boolean DEFAULT_DEBUG = false;
    /**
     * Opaque black, used as the background of both the replay overlay and the error overlay.
     */
    private static final int REPLAY_VIEW_BACKGROUND_COLOR = 0xff000000;

    VideoPlayerView videoPlayerView;
    private VideoPlayerControllerView videoPlayerControllerView;
    Listener listener;
    String siteToken;
    boolean debug;
    AdRequest preRollAdRequest, postRollAdRequest;
    Playlist playlist;
    private Handler handler;
    private FrameLayout replayView;
    /**
     * Offset in milliseconds that onPrepared seeks to before starting playback; playItem sets it
     * for every item it loads.
     */
    int seekToMsecOnStart;
    private FrameLayout errorView;
    private ErrorViewClickListener errorViewClickListener;
    /**
     * Position of the first error in a run of errors, so a retry that fails again still resumes
     * from where playback originally broke.
     */
    int positionOnError;
    /**
     * True from the first playback error until the next successful prepare; while it is true,
     * later errors keep the saved positionOnError.
     */
    boolean handlingError;
    private VideoPlayerTracking tracking;
    /**
     * Read by the posted startup task: PRE_ROLL or POST_ROLL starts only that request, and any
     * other value (AUTO or null) starts both.
     */
    RollSetting rollSetting;
    private boolean fullscreenMode;
    private AdRequest.Callback requestCallback;
    /**
     * Set once any ad response yields a playable item; the replay button uses it to choose between
     * replaying without ads and asking for ads again.
     */
    boolean didShowAds;

    /**
     * Creates the view in code with debug off; siteToken and videoPath are checked in initialize,
     * which fails on null or empty values.
     */
    public VideoAdView(Context context, String siteToken, String videoPath) {
        super(context);
        SDK.warmUp(context);
        if (Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "Constructing from code.");
        }
        initialize(context, siteToken, videoPath, DEFAULT_DEBUG);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the view from XML, reading siteToken, videoPath and an optional debug flag from the
     * SDK's attribute namespace.
     */
    public VideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inside the layout editor only a placeholder label is added, so no SDK setup, views or ad
        // requests are created there.
        if (isInEditMode()) {
            TextView tv = new TextView(context);
            tv.setText("Video ads from AlviRo");
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, 10, 0, 10);
            addView(tv);
        } else {
            SDK.warmUp(context);
            if (Logger.isLoggable(Log.DEBUG)) {
                Logger.d(this, "Constructing from xml.");
            }

            String siteToken = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.alviro.sdk", "siteToken");
            String videoPath = attrs.getAttributeValue("http://schemas.android.com/apk/lib/com.alviro.sdk", "videoPath");
            // Both attributes are required; a missing one throws before initialize runs, while
            // debug falls back to false.
            assertRequiredXMLAttributeIsSupplied("siteToken", siteToken);
            assertRequiredXMLAttributeIsSupplied("videoPath", videoPath);
            boolean debug = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/lib/com.alviro.sdk", "debug", DEFAULT_DEBUG);

            initialize(context, siteToken, videoPath, debug);
        }
    }

    /**
     * Throws a RuntimeException naming the attribute when its value is null.
     */
    private void assertRequiredXMLAttributeIsSupplied(String name, String value) {
        if (value == null) {
            throw new RuntimeException(String.format(Locale.US, "Required XML attribute %s is missing.", name));
        }
    }

    /**
     * Validates the inputs, builds the ad requests, views and listeners, and defers the playlist
     * setup and ad requests to a handler task.
     */
    private void initialize(Context context, String siteToken, final String videoPath, boolean debug) {
        Utils.assertTrue(siteToken != null, "siteToken cannot be null");
        Utils.assertTrue(!siteToken.equals(""), "siteToken cannot be empty");
        Utils.assertTrue(videoPath != null, "videoUri cannot be null");
        Utils.assertTrue(!videoPath.equals(""), "videoUri cannot be empty");

        // App info is collected before any request is built, because the request data source reads
        // it when it fills in parameters.
        SDK.getInstance().gatherAppInfo(getContext());

        this.siteToken = siteToken;

        // Both requests share one callback, which tells them apart by comparing the request
        // against preRollAdRequest.
        rollSetting = RollSetting.AUTO;
        requestCallback = createRequestCallback();
        preRollAdRequest = new AdRequest("https://ad.adserver.example/", SDK.AD_REQUEST_TIMEOUT, createDataSource("video_pre_roll"), new VASTDecoder());
        preRollAdRequest.setCallback(requestCallback);
        postRollAdRequest = new AdRequest("https://ad.adserver.example/", SDK.AD_REQUEST_TIMEOUT, createDataSource("video_post_roll"), new VASTDecoder());
        postRollAdRequest.setCallback(requestCallback);

        handler = new Handler();

        playlist = new Playlist();

        // Subviews must exist before listeners are attached below and before setDebug, which calls
        // into the controller view.
        initializeSubviews(context);

        // Tracking listens to both the player and the controller, so it sees playback events and
        // user actions; the controller also listens to the player to follow its state.
        tracking = new VideoPlayerTracking();
        videoPlayerView.addListener(tracking);
        videoPlayerControllerView.addListener(tracking);
        videoPlayerView.addListener(createVideoPlayerViewListener());
        videoPlayerView.addListener(videoPlayerControllerView);
        videoPlayerControllerView.addListener(createVideoPlayerControllerViewListener());

        setDebug(debug);

        // The task runs later on this thread's looper, so a roll setting changed right after
        // construction is the one read here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Content item: fast-forward is not locked, no skip offset, errors are not
                // skipped, no tracking URLs, not an ad.
                playlist.add(new Item(videoPath, false, 0, false, null, null, null, new HashMap<VAST.Ad.InLine.Creative.Tracking.Event, List<String>>(), null, false));
                if (rollSetting != null && rollSetting.equals(RollSetting.PRE_ROLL)) {
                    preRollAdRequest.start();
                } else if (rollSetting != null && rollSetting.equals(RollSetting.POST_ROLL)) {
                    postRollAdRequest.start();
                } else {
                    preRollAdRequest.start();
                    postRollAdRequest.start();
                }
            }
        });
    }

    /**
     * Children are stacked in add order: player, controller above it, replay overlay, then error
     * overlay on top; both overlays start GONE.
     */
    private void initializeSubviews(Context context) {
        videoPlayerView = new VideoPlayerView(context);
        LayoutParams videoPlayerViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoPlayerViewLayoutParams.gravity = Gravity.CENTER;
        addView(videoPlayerView, videoPlayerViewLayoutParams);

        videoPlayerControllerView = new VideoPlayerControllerView(context, videoPlayerView);
        LayoutParams videoPlayerControllerViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoPlayerControllerViewLayoutParams.gravity = Gravity.CENTER;
        addView(videoPlayerControllerView, videoPlayerControllerViewLayoutParams);

        ImageButton replayButton = new ImageButton(context);
        StateListDrawable replayDrawables = new StateListDrawable();
        replayDrawables.addState(new int[]{android.R.attr.state_pressed}, Res.getDrawable(context, "replay_pressed.png"));
        replayDrawables.addState(new int[]{}, Res.getDrawable(context, "replay.png"));
        replayButton.setImageDrawable(replayDrawables);
        replayButton.setPadding(0, 0, 0, 0);
        replayButton.setBackgroundColor(Color.TRANSPARENT);
        // After ads were shown, replay drops the ad items and plays the content from the start.
        // Without ads it stops the playlist and requests ads again, and playback resumes from the
        // request callback.
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReplayView();
                if (didShowAds) {
                    playlist.removeAds();
                    playlist.restart();
                    playNext();
                } else {
                    playlist.stop();
                    requestAds();
                }
            }
        });
        // Full-size black overlay with a centred replay button, shown when the playlist runs out.
        replayView = new FrameLayout(context);
        replayView.setBackgroundColor(REPLAY_VIEW_BACKGROUND_COLOR);
        replayView.setVisibility(GONE);
        LayoutParams replayButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        replayButtonLayoutParams.gravity = Gravity.CENTER;
        replayView.addView(replayButton, replayButtonLayoutParams);
        LayoutParams replayViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        replayViewLayoutParams.gravity = Gravity.CENTER;
        addView(replayView);


        TextView errorText = new TextView(context);
        errorText.setText("An error occured during play.\nTap to retry.");
        errorText.setGravity(Gravity.CENTER);
        errorView = new FrameLayout(context);
        errorView.setBackgroundColor(REPLAY_VIEW_BACKGROUND_COLOR);
        errorView.setVisibility(GONE);
        // The error overlay as a whole is the tap target; its listener carries the position to
        // resume from.
        errorViewClickListener = new ErrorViewClickListener();
        errorView.setOnClickListener(errorViewClickListener);
        LayoutParams errorTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTextLayoutParams.gravity = Gravity.CENTER;
        errorView.addView(errorText, errorTextLayoutParams);

        LayoutParams errorViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        errorViewLayoutParams.gravity = Gravity.CENTER;
        addView(errorView);
    }

    /**
     * Supplies the site token and request parameters for one ad slot; bannerType tells the
     * pre-roll request from the post-roll one.
     */
    private AdRequest.DataSource createDataSource(final String bannerType) {
        return new AdRequest.DataSource() {
            @Override
            public String getSiteToken(AdRequest request) {
                return siteToken;
            }

            @Override
            public AdRequestParameters getAdRequestParameters(AdRequest request) {
                AppInfo appInfo = SDK.getInstance().getAppInfo();
                // System display metrics describe the whole screen, not this view's size.
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

                AdRequestParameters parameters = new AdRequestParameters();
                parameters.userAgent = appInfo.getUserAgent();
                parameters.debug = debug;
                parameters.app = true;
                parameters.version = Version.NAME;
                parameters.requester = "android_sdk";
                parameters.format = "xml";
                parameters.bannerType = bannerType;
                // Width strictly greater than height counts as landscape: 1920x1080 gives
                // landscape, 1080x1920 gives portrait, and a square screen gives portrait.
                parameters.deviceOrientation = (displayMetrics.widthPixels > displayMetrics.heightPixels ? "landscape" : "portrait");
                parameters.deviceWidth = displayMetrics.widthPixels;
                parameters.deviceHeight = displayMetrics.heightPixels;

                // Coordinates are sent only when a current location is available; otherwise those
                // parameters are left unset.
                Location location = SDK.getInstance().getCurrentLocation();
                if (location != null) {
                    parameters.lattitude = Double.toString(location.getLatitude());
                    parameters.longtitude = Double.toString(location.getLongitude());
                }

                parameters.appName = appInfo.getAppName();
                parameters.appVersion = appInfo.getAppVersion();
                parameters.ip = Utils.getLocalIpAddress();
                parameters.udidMd5 = appInfo.getUdidMd5();
                parameters.udidSha1 = appInfo.getUdidSha1();
                parameters.macMd5 = appInfo.getMacMd5();
                parameters.macSha1 = appInfo.getMacSha1();

                return parameters;
            }
        };
    }

    /**
     * Decodes each finished request into at most one playlist item, and starts playback only when
     * the last outstanding request has finished.
     */
    private AdRequest.Callback createRequestCallback() {
        return new AdRequest.Callback() {
            @Override
            public void onAdRequestCompleted(AdRequest request, Object decodedResult) {
                // The decoder is a VASTDecoder, so the decoded result is cast to VAST.
                VAST vast = (VAST) decodedResult;
                Item item = createPlaylistItem(vast);
                if (item != null) {
                    didShowAds = true;
                    // Pre-roll ads go before the content video, post-roll ads after it.
                    if (request.equals(preRollAdRequest)) {
                        playlist.add(0, item);
                    } else {
                        playlist.add(item);
                    }
                }

                // Waiting for both requests puts every ad item into the list before the playlist
                // iterator is created, so pre-roll and post-roll items are both in place when
                // playback starts.
                if (!preRollAdRequest.isRunning() && !postRollAdRequest.isRunning()) {
                    playlist.start();
                    playNext();
                }
            }

            @Override
            public void onAdRequestFailed(AdRequest request) {
                if (!preRollAdRequest.isRunning() && !postRollAdRequest.isRunning()) {
                    playlist.start();
                    playNext();
                }
            }
        };
    }

    private VideoPlayerView.Listener createVideoPlayerViewListener() {
        return new VideoPlayerView.Listener() {
            @Override
            public void onSetVideoPath(VideoPlayerView videoPlayerView, String videoPath) {
            }

            @Override
            public void onPrepared(VideoPlayerView videoPlayerView) {
                videoPlayerView.seekTo(seekToMsecOnStart);
                videoPlayerView.start();
                handlingError = false;
            }

            @Override
            public void onStart(VideoPlayerView videoPlayerView) {
            }

            @Override
            public void onProgress(VideoPlayerView videoPlayerView, int progressMsec, int durationMsec) {
            }

            @Override
            public void onPause(VideoPlayerView videoPlayerView) {
            }

            @Override
            public void onCompletion(VideoPlayerView videoPlayerView) {
                playNext();
            }

            @Override
            public void onError(VideoPlayerView videoPlayerView, int what, int extra, int positionMsec) {
                if (playlist.getCurrentItem().isSkipOnError()) {
                    playNext();
                } else {
                    // Example: an error at 42000 ms saves 42000; if the retry fails again at 0 ms,
                    // handlingError is still true, so the overlay keeps 42000.
                    if (!handlingError) {
                        positionOnError = positionMsec;
                        handlingError = true;
                    }
                    showErrorView(positionOnError);
                }
            }

            @Override
            public void onSeekTo(VideoPlayerView videoPlayerView, int msec) {
            }

            @Override
            public void onVolumeChanged(float leftVolume, float rightVolume) {
            }
        };
    }

    private VideoPlayerControllerView.Listener createVideoPlayerControllerViewListener() {
        return new VideoPlayerControllerView.Listener() {
            @Override
            public void onPauseResumeSelected(boolean isPlaying) {
                // isPlaying is the state before the tap, so playing pauses and paused resumes.
                if (isPlaying) {
                    videoPlayerView.pause();
                } else {
                    videoPlayerView.start();
                }
            }

            @Override
            public void onMuteSelected(boolean isMute) {
                // Mute maps to the player's minimum volume on both channels, unmute to its
                // maximum.
                int volumeLevel = isMute ? VideoPlayerView.VOLUME_MIN : VideoPlayerView.VOLUME_MAX;
                videoPlayerView.setVolume(volumeLevel, volumeLevel);
            }

            @Override
            public void onFullscreenSelected(boolean isFullscreen) {
                setFullscreenMode(isFullscreen, true);
            }

            @Override
            public void onSeekStart() {
                videoPlayerView.pause();
            }

            @Override
            public void onSeekEnd(int fromMsec, int toMsec) {
                // A seek is issued only if the position actually moved, but playback is restarted
                // either way.
                if (fromMsec != toMsec) {
                    videoPlayerView.seekTo(toMsec);
                }
                videoPlayerView.start();
            }

            @Override
            public void onSkip() {
                playNext();
            }

            @Override
            public void onGoToAdsPage() {
                Item currentItem = playlist.getCurrentItem();
                if (currentItem != null) {
                    Utils.openUrl(getContext(), currentItem.getClickUrl());
                }
            }

            @Override
            public void onControlsVisibilityChanged(boolean controlsVisible) {
                if (listener != null) {
                    listener.onVideoAdControlsVisibilityChanged(VideoAdView.this, controlsVisible);
                }
            }
        };
    }

    final void playNext() {
        playNext(0);
    }

    /**
     * Moves to the next item if there is one. After the last item it stops the playlist and shows
     * the replay overlay, and an empty playlist only logs.
     */
    private void playNext(int seekToMsec) {
        if (playlist.hasNext()) {
            playItem(playlist.next(), seekToMsec);
        } else if (playlist.size() > 0) {
            playlist.stop();
            showReplayView();
        } else {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Playlist is empty.");
            }
        }
    }

    /**
     * Reloads the current item from seekToMsec, used by the error overlay's retry. With no current
     * item it only logs, telling a stopped playlist from an empty one.
     */
    final void playAgain(int seekToMsec) {
        if (playlist.getCurrentItem() != null) {
            playItem(playlist.getCurrentItem(), seekToMsec);
        } else if (playlist.size() > 0) {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Playlist is stopped.");
            }
        } else {
            if (Logger.isLoggable(Log.ASSERT)) {
                Logger.wtf(this, "Playlist is empty.");
            }
        }
    }

    /**
     * Sets up the player, controller and tracking for one item. The seek offset is stored for
     * onPrepared rather than applied here.
     */
    private void playItem(Item item, int seekToMsecOnStart) {
        videoPlayerView.setVideoPath(item.getVideoPath());
        videoPlayerControllerView.setLockFastForward(item.isLockFastForward());
        // Ad items carry the VAST skip offset, and the controller takes it as milliseconds; the
        // content item passes 0.
        videoPlayerControllerView.setSkipOffsetMillis(item.getSkipOffset());
        videoPlayerControllerView.setGoToAdsPageButtonVisible(item.getClickUrl() != null);
        tracking.setup(item.getImpressionUrls(), item.getClickTrackingUrls(), item.getTrackingEventsUrls(), item.getErrorUrl());
        this.seekToMsecOnStart = seekToMsecOnStart;
    }

    /**
     * Builds the error URL by replacing the macro with errorCode and sends it as a GET with a 5000
     * ms timeout through the SDK request center; a null URL is only logged.
     */
    private void sendVastError(String vastErrorUrl, int errorCode) {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "VAST error. url: " + vastErrorUrl);
        }
        if (vastErrorUrl != null) {
            // Example: with errorCode 400, every occurrence of the macro in the URL becomes the
            // text 400.
            String url = vastErrorUrl.replace(VAST_ERROR_MACRO, Integer.toString(errorCode));
            HTTPRequest request = new HTTPRequest(HTTPRequest.Method.GET, url, null, null, null, 5000);
            SDK.getInstance().getRequestCenter().performRequest(request);
        }
    }

    private void showReplayView() {
        replayView.setVisibility(VISIBLE);
    }

    final void hideReplayView() {
        replayView.setVisibility(GONE);
    }

    /**
     * The position is handed to the click listener first, so a tap resumes from it.
     */
    final void showErrorView(int positionMsec) {
        errorViewClickListener.setSeekToMsec(positionMsec);
        errorView.setVisibility(VISIBLE);
    }

    final void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    /**
     * Builds an ad item from the first inline ad whose first linear creative has an MP4 or 3GPP
     * media file, and returns null if there is none. Errors are reported to the VAST-level error
     * URL along the way.
     */
    final Item createPlaylistItem(VAST vast) {
        Item playlistItem = null;

        // A null or empty ad list reports UNDEFINED_ERROR and returns null without the "cannot
        // find media" report.
        if (vast.ads != null && vast.ads.size() != 0) {
            adsLoop:
            for (VAST.Ad ad : vast.ads) {
                if (ad.inLine != null) {
                    VAST.Ad.InLine inLine = ad.inLine;
                    if (inLine.creatives != null) {
                        for (VAST.Ad.InLine.Creative creative : inLine.creatives) {
                            if (creative.linear != null) {
                                VAST.Ad.InLine.Creative.Linear linear = creative.linear;
                                VAST.Ad.InLine.Creative.Linear.MediaFile mediaFile = chooseSupportedMediaFile(linear.mediaFiles);
                                if (mediaFile != null) {
                                    String clickThroughUrl = null;
                                    List<String> clickTracking = null;
                                    if (linear.videoClicks != null) {
                                        clickThroughUrl = linear.videoClicks.clickThrough;
                                        clickTracking = linear.videoClicks.clickTracking;
                                    }

                                    List<String> impressionUrls = new ArrayList<String>();
                                    if (inLine.impressions != null) {
                                        for (VAST.Ad.InLine.Impression impression : inLine.impressions) {
                                            impressionUrls.add(impression.url);
                                        }
                                    }

                                    // Ad items lock fast-forward, use the VAST skip offset, are
                                    // skipped on error and are marked as ads so removeAds can drop
                                    // them; the media URL is trimmed of surrounding whitespace.
                                    playlistItem = new Item(mediaFile.url.trim(), true, linear.skipoffset, true, impressionUrls, clickThroughUrl, clickTracking, createTrackingEventsUrlsFromLinear(linear), inLine.error, true);
                                    // The labelled break leaves both loops, so later creatives and
                                    // ads are ignored once an item is built.
                                    break adsLoop;
                                } else if (Logger.isLoggable(Log.VERBOSE)) {
                                    Logger.v(this, "Linear is missing supported mediaFile.");
                                }
                            } else {
                                if (Logger.isLoggable(Log.VERBOSE)) {
                                    Logger.v(this, "Creative is missing linear.");
                                }
                            }
                        }
                    } else {
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this, "Ad inLine is missing creatives.");
                        }
                    }
                } else {
                    // Each ad without an inline part sends its own trafficking error, and the
                    // search then goes on to the next ad.
                    sendVastError(vast.error, VastErrorCodes.TRAFFICKING_ERROR);
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this, "Ad is missing inLine.");
                    }
                }
            }

            // Example: ads [no inline, inline with an MP4] send one trafficking error and build an
            // item from the second ad, with no media-file error. If no ad yields an item, that
            // error is sent once.
            if (playlistItem == null) {
                sendVastError(vast.error, VastErrorCodes.CANNOT_FIND_SUPPORTED_MEDIA_FILE_ERROR);
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this, "Failed to find supported ad.");
                }
            }
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "VAST doesn't contain any ads.");
            }
            sendVastError(vast.error, VastErrorCodes.UNDEFINED_ERROR);
        }

        return playlistItem;
    }

    /**
     * Returns the first media file, in list order, whose type is exactly video/mp4 or video/3gpp,
     * or null if none matches. For example, [webm, 3gpp, mp4] picks the 3gpp file.
     */
    private VAST.Ad.InLine.Creative.Linear.MediaFile chooseSupportedMediaFile(List<VAST.Ad.InLine.Creative.Linear.MediaFile> mediaFiles) {
        VAST.Ad.InLine.Creative.Linear.MediaFile supportedMediaFile = null;

        for (VAST.Ad.InLine.Creative.Linear.MediaFile mediaFile : mediaFiles) {
            if (mediaFile.type.equals("video/mp4") || mediaFile.type.equals("video/3gpp")) {
                supportedMediaFile = mediaFile;
                break;
            }
        }

        return supportedMediaFile;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Stores the flag sent with later ad requests and passes it on to the controller view.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        videoPlayerControllerView.setDebug(debug);
    }

    public boolean isFullscreenMode() {
        return fullscreenMode;
    }

    public void setFullscreenMode(boolean fullscreenMode) {
        setFullscreenMode(fullscreenMode, false);
    }

    /**
     * The state changes and is broadcast only when a listener is set and the value actually
     * differs. It goes to the controller, then tracking, then the listener, and userTriggered
     * tells a control tap from an API call.
     */
    final void setFullscreenMode(boolean fullscreenMode, boolean userTriggered) {
        if (listener != null && this.fullscreenMode != fullscreenMode) {
            this.fullscreenMode = fullscreenMode;
            videoPlayerControllerView.onVideoAdFullscreenModeChanged(VideoAdView.this, this.fullscreenMode, userTriggered);
            if (tracking != null) {
                tracking.onVideoAdFullscreenModeChanged(VideoAdView.this, this.fullscreenMode, userTriggered);
            }
            listener.onVideoAdFullscreenModeChanged(VideoAdView.this, this.fullscreenMode, userTriggered);
        }
    }

    public boolean isFullscreenButtonVisible() {
        return videoPlayerControllerView.isFullscreenButtonVisible();
    }

    public void setFullscreenButtonVisible(boolean fullscreenButtonVisible) {
        videoPlayerControllerView.setFullscreenButtonVisible(fullscreenButtonVisible);
    }

    RollSetting getRollSetting() {
        return rollSetting;
    }

    void setRollSetting(RollSetting rollSetting) {
        this.rollSetting = rollSetting;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Groups the linear's tracking URLs by event, keeping document order within each event.
     * Entries whose names fromName does not map are dropped, so two entries for the same event
     * plus one unknown name give one key with two URLs.
     */
    private Map<VAST.Ad.InLine.Creative.Tracking.Event, List<String>> createTrackingEventsUrlsFromLinear(VAST.Ad.InLine.Creative.Linear linear) {
        Map<VAST.Ad.InLine.Creative.Tracking.Event, List<String>> trackingEventsUrls = new HashMap<VAST.Ad.InLine.Creative.Tracking.Event, List<String>>();

        for (VAST.Ad.InLine.Creative.Tracking trackingEvent : linear.trackingEvents) {
            VAST.Ad.InLine.Creative.Tracking.Event event = VAST.Ad.InLine.Creative.Tracking.Event.fromName(trackingEvent.event);
            if (event != null) {
                List<String> eventTrackingUrls;

                if (trackingEventsUrls.containsKey(event)) {
                    eventTrackingUrls = trackingEventsUrls.get(event);
                } else {
                    eventTrackingUrls = new ArrayList<String>();
                    trackingEventsUrls.put(event, eventTrackingUrls);
                }
                eventTrackingUrls.add(trackingEvent.url);
            }
        }

        return trackingEventsUrls;
    }

    /**
     * Starts both ad requests on the handler whatever the roll setting is; playback resumes from
     * the request callback once both finish.
     */
    final void requestAds() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                preRollAdRequest.start();
                postRollAdRequest.start();
            }
        });
    }

    /**
     * Click listener for the error overlay: it hides the overlay and reloads the current item from
     * the stored position.
     */
    class ErrorViewClickListener implements OnClickListener {

        private int seekToMsec;

        @Override
        public void onClick(View v) {
            hideErrorView();
            playAgain(seekToMsec);
        }

        public int getSeekToMsec() {
            return seekToMsec;
        }

        public void setSeekToMsec(int seekToMsec) {
            this.seekToMsec = seekToMsec;
        }
    }

    /**
     * One playable entry, either the content video or an ad built from VAST, with the controller
     * settings and tracking URLs playItem applies.
     */
    static class Item {

        private String videoPath;
        private boolean lockFastForward;
        private int skipOffset;
        private boolean skipOnError;
        private List<String> impressionUrls;
        private String clickUrl;
        private List<String> clickTrackingUrls;
        private Map<VAST.Ad.InLine.Creative.Tracking.Event, List<String>> trackingEventsUrls;
        private String errorUrl;
        /**
         * Marks items built from ads so that removeAds can drop them before a replay.
         */
        boolean isAd;

        public Item(String videoPath, boolean lockFastForward, int skipOffset, boolean skipOnError, List<String> impressionUrls, String clickUrl, List<String> clickTrackingUrls, Map<VAST.Ad.InLine.Creative.Tracking.Event, List<String>> trackingEventsUrls, String errorUrl, boolean isAd) {
            this.videoPath = videoPath;
            this.lockFastForward = lockFastForward;
            this.skipOffset = skipOffset;
            this.skipOnError = skipOnError;
            this.impressionUrls = impressionUrls;
            this.clickUrl = clickUrl;
            this.clickTrackingUrls = clickTrackingUrls;
            this.trackingEventsUrls = trackingEventsUrls;
            this.errorUrl = errorUrl;
            this.isAd = isAd;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public boolean isLockFastForward() {
            return lockFastForward;
        }

        public int getSkipOffset() {
            return skipOffset;
        }

        public boolean isSkipOnError() {
            return skipOnError;
        }

        public List<String> getImpressionUrls() {
            return impressionUrls;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public List<String> getClickTrackingUrls() {
            return clickTrackingUrls;
        }

        public Map<VAST.Ad.InLine.Creative.Tracking.Event, List<String>> getTrackingEventsUrls() {
            return trackingEventsUrls;
        }

        public String getErrorUrl() {
            return errorUrl;
        }
    }

    /**
     * Ordered list of items with a single forward iterator. Items are added before start, start
     * creates the iterator, next sets the current item, and stop clears both.
     */
    static class Playlist {

        private List<Item> playlist;
        /**
         * Null while stopped; isRunning reports whether it exists.
         */
        private Iterator<Item> playlistIterator;
        private Item currentItem;

        public Playlist() {
            playlist = new ArrayList<Item>();
        }

        /**
         * Removes ad items through the iterator, which is the way to delete from the list while
         * walking it.
         */
        public void removeAds() {
            Iterator<Item> iterator = playlist.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (item.isAd) {
                    iterator.remove();
                }
            }
        }

        public void add(Item item) {
            playlist.add(item);
        }

        public void add(int index, Item item) {
            playlist.add(index, item);
        }

        /**
         * Creates a fresh iterator at the first item; no item is current until next is called.
         */
        public void start() {
            playlistIterator = playlist.iterator();
        }

        public boolean isRunning() {
            return playlistIterator != null;
        }

        /**
         * Depends on start having been called, since it reads the iterator directly.
         */
        final boolean hasNext() {
            return playlistIterator.hasNext();
        }

        final Item next() {
            currentItem = playlistIterator.next();
            return currentItem;
        }

        /**
         * Clears the iterator and the current item, so getCurrentItem returns null until next runs
         * again.
         */
        final void stop() {
            playlistIterator = null;
            currentItem = null;
        }

        /**
         * Resets the iteration to the first item, which after removeAds is the content item.
         */
        public void restart() {
            stop();
            start();
        }

        public Item getCurrentItem() {
            return currentItem;
        }

        public int size() {
            return playlist.size();
        }
    }
}
