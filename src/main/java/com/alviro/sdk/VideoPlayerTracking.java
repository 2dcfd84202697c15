/*
 * Turns video player and ad-control callbacks into fire-and-forget tracking GET requests. setup
 * must be called before playback, because once-only events fire only for keys that are present in
 * the flag map it builds. Events guarded by a flag, and the impression, are sent at most once per
 * setup. Other events (pause, mute, fullscreen, rewind) are sent on every occurrence. On playback
 * errors, the error URL is sent with a numeric code substituted into it. clear drops all URLs and
 * empties the flag map, so later events send nothing until setup runs again.
 */
package com.alviro.sdk;

import static com.alviro.sdk.HTTPRequest.Method.GET;

import android.media.MediaPlayer;
import android.util.Log;

import com.alviro.sdk.VAST.Ad.InLine.Creative.Tracking.Event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoPlayerTracking implements VideoAdView.Listener,
	VideoPlayerControllerView.Listener, VideoPlayerView.Listener {
	private static final float FIRST_QUARTILE_PERCENTAGE = (float)0.25;
	private static final float MIDPOINT_PERCENTAGE = (float)0.5;
	private static final float THIRD_QUARTILE_PERCENTAGE = (float)0.75;
	/**
	 * Percent-encoded placeholder matched literally by sendError. A URL that uses unencoded
	 * brackets is left unchanged.
	 */
	private static final String ERROR_MACRO = "%5BERRORCODE%5D";

	/**
	 * Reset to false by both setup and clear. Set to true the first time playback starts.
	 */
	private boolean impressionSent;
	private List<String> impressionUrls;
	private List<String> clickTrackingUrls;
	private Map<Event, List<String>> trackingEventsUrls;
	/**
	 * Holds one entry per event key in trackingEventsUrls. False means not yet sent. An event with
	 * no key here can never pass sendTrackingEventOnce.
	 */
	private Map<Event, Boolean> trackingEventsFlags;
	private String errorUrl;

	public VideoPlayerTracking() {
		super();
	}

	/**
	 * trackingEventsUrls must not be null, because its keySet is read. The lists and map are
	 * stored as given, not copied.
	 */
	public void setup(List<String> impressionUrls,
		List<String> clickTrackingUrls,
		Map<Event, List<String>> trackingEventsUrls,
		String errorUrl)
	{
		this.impressionUrls = impressionUrls;
		this.impressionSent = false;
		this.clickTrackingUrls = clickTrackingUrls;
		this.trackingEventsUrls = trackingEventsUrls;
		this.errorUrl = errorUrl;
		this.trackingEventsFlags = new HashMap<Event, Boolean>();

		for (Event key : trackingEventsUrls.keySet()) {
			trackingEventsFlags.put(key, false);
		}
	}

	/**
	 * Leaves an empty flag map rather than null, so once-only events quietly send nothing until
	 * the next setup.
	 */
	public void clear() {
		this.impressionUrls = null;
		this.impressionSent = false;
		this.clickTrackingUrls = null;
		this.trackingEventsUrls = null;
		this.errorUrl = null;
		this.trackingEventsFlags = new HashMap<Event, Boolean>();
	}

	@Override
	public void onSetVideoPath(VideoPlayerView videoPlayerView, String videoPath) {
		// ignore
	}

	@Override
	public void onPrepared(VideoPlayerView videoPlayerView) {
		// ignore
	}

	@Override
	public void onStart(VideoPlayerView videoPlayerView) {
		sendImpressionOnce();
		sendTrackingEventOnce(Event.START);
	}

	@Override
	public void onProgress(VideoPlayerView videoPlayerView, int progress,
		int total)
	{
		// A total of zero or less (duration not yet known) skips quartile checks and avoids
		// dividing by zero. Comparisons are strict: 7600 of 30000 is 0.253, which fires
		// FIRST_QUARTILE. A jump to 0.8 fires all three quartiles in order within one call.
		if (total > 0) {
			float percentage = (float)progress / (float)total;

			if (percentage > FIRST_QUARTILE_PERCENTAGE) {
				sendTrackingEventOnce(Event.FIRST_QUARTILE);
			}

			if (percentage > MIDPOINT_PERCENTAGE) {
				sendTrackingEventOnce(Event.MIDPOINT);
			}

			if (percentage > THIRD_QUARTILE_PERCENTAGE) {
				sendTrackingEventOnce(Event.THIRD_QUARTILE);
			}
		}
	}

	@Override
	public void onPause(VideoPlayerView videoPlayerView) {
		// ignore
	}

	@Override
	public void onCompletion(VideoPlayerView videoPlayerView) {
		sendTrackingEventOnce(Event.COMPLETE);
	}

	@Override
	public void onError(VideoPlayerView videoPlayerView, int what, int extra,
		int progress)
	{
		// 405 for unsupported or malformed media, 401 for I/O, 900 for anything else. The I/O,
		// malformed and unsupported codes arrive in extra; the progressive playback one in what.
		int code;
		switch (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ? what : extra) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				code = VastErrorCodes.CANNOT_DISPLAY_MEDIA_FILE_ERROR;
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				code = VastErrorCodes.FILE_NOT_FOUND_ERROR;
				break;
			default:
				code = VastErrorCodes.UNDEFINED_ERROR;
				break;
		}
		sendError(errorUrl, code);
	}

	@Override
	public void onSeekTo(VideoPlayerView videoPlayerView, int progress) {
		// ignore
	}

	@Override
	public void onVolumeChanged(float left, float right) {
		// ignore
	}

	@Override
	public void onPauseResumeSelected(boolean isPlaying) {
		// The flag passed in picks the event directly: true sends PAUSE, false sends RESUME.
		// Neither is limited to once.
		if (isPlaying)
			sendTrackingEvent(Event.PAUSE);
		else
			sendTrackingEvent(Event.RESUME);
	}

	@Override
	public void onMuteSelected(boolean isMuted) {
		if (isMuted)
			sendTrackingEvent(Event.MUTE);
		else
			sendTrackingEvent(Event.UNMUTE);
	}

	@Override
	public void onFullscreenSelected(boolean inFullscreenMode) {
		// ignore
	}

	@Override
	public void onSeekStart() {
		// ignore
	}

	@Override
	public void onSeekEnd(int sourceProgress, int targetProgress) {
		// Only backward seeks are reported. Forward seeks and seeks to the same position send
		// nothing.
		if (targetProgress < sourceProgress)
			sendTrackingEvent(Event.REWIND);
	}

	@Override
	public void onSkip() {
		sendTrackingEventOnce(Event.SKIP);
	}

	@Override
	public void onGoToAdsPage() {
		if (Logger.isLoggable(Log.VERBOSE)) {
			Logger.v(this, "Tracking click. urls: " + clickTrackingUrls);
		}
		sendTrackingInfos(clickTrackingUrls);
	}

	@Override
	public void onVideoAdFullscreenModeChanged(VideoAdView videoAdView, boolean inFullscreenMode, boolean userTriggered) {
		// Each mode change sends two events. userTriggered does not affect which ones.
		if (inFullscreenMode) {
			sendTrackingEvent(Event.FULLSCREEN);
			sendTrackingEvent(Event.EXPAND);
		} else {
			sendTrackingEvent(Event.EXIT_FULLSCREEN);
			sendTrackingEvent(Event.COLLAPSE);
		}
	}

	@Override
	public void onControlsVisibilityChanged(boolean visible) {
		// ignore
	}

	@Override
	public void onVideoAdControlsVisibilityChanged(VideoAdView view, boolean visible) {
		// ignore
	}

	/**
	 * After clear, impressionUrls is null, so this marks the impression as sent without any
	 * request.
	 */
	private void sendImpressionOnce() {
		if (impressionSent == false) {
			if (Logger.isLoggable(Log.VERBOSE)) {
				Logger.v(this, "Impression. urls: " + impressionUrls);
			}
			sendTrackingInfos(impressionUrls);
			impressionSent = true;
		}
	}

	private void sendTrackingEvent(Event event) {
		if (Logger.isLoggable(Log.VERBOSE)) {
			Logger.v(this, "Tracking event: " + event.getName()
				+ ". urls: " + (trackingEventsUrls != null ?
					trackingEventsUrls.get(event) : "null"));
		}
		if (trackingEventsUrls != null && trackingEventsUrls.containsKey(event)) {
			sendTrackingInfos(trackingEventsUrls.get(event));
		}
	}

	/**
	 * Returns whether the event was sent. The flag is set only after sending, and only for keys
	 * already in the map.
	 */
	private boolean sendTrackingEventOnce(Event event) {
		boolean send = (trackingEventsFlags != null
			&& trackingEventsFlags.containsKey(event)
			&& trackingEventsFlags.get(event) == false);
		if (send) {
			sendTrackingEvent(event);
			trackingEventsFlags.put(event, true);	
		}
		return send;
	}

	private void sendError(String url, int code) {
		if (Logger.isLoggable(Log.VERBOSE)) {
			Logger.v(this, "Error. url: " + url + ", errorCode: " + code);
		}

		// With no error URL, the error is only logged. Otherwise every occurrence of the macro
		// becomes the decimal code, for example 405.
		if (url != null) {
			url = url.replace(ERROR_MACRO, Integer.toString(code));
			sendTrackingInfo(url);
		}
	}

	private void sendTrackingInfo(String url) {
		// Each URL becomes its own GET handed to the shared request center. Nothing here reads any
		// response.
		HTTPRequest request = new HTTPRequest(GET, url, null, null, null, 5000);
		SDK.getInstance().getRequestCenter().performRequest(request);
	}

	private void sendTrackingInfos(List<String> urls) {
		if (urls != null) {
			for (String url : urls) {
				sendTrackingInfo(url);
			}
		}
	}
}
