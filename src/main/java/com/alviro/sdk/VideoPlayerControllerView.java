/*
 * Overlays video playback with a bottom control bar (pause/resume, elapsed time, seek bar, total
 * time, mute, fullscreen) and an ad panel holding skip and "Go to Ad's Page" buttons. Player
 * callbacks from VideoPlayerView.Listener and fullscreen callbacks from VideoAdView.Listener
 * update these widgets, while clicks and seek drags are passed outward to every registered
 * Listener. The seeking flag stops player progress ticks from moving the thumb while the user
 * drags it. A Handler posts a delayed hide of the bar that is rescheduled on each interaction
 * while playback runs. The skip button is driven by skipOffsetMillis and a skipPossible latch that
 * set once playback reaches the offset.
 */
package com.alviro.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Button selection holds the mode: a selected pause/resume button means paused, a selected mute
 * button means muted, and a selected fullscreen button means fullscreen. Clicks do not change the
 * selection themselves; it only changes when the player or ad view reports back through the
 * callbacks below.
 */
@SuppressLint("ViewConstructor")
class VideoPlayerControllerView
	extends FrameLayout
	implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoAdView.Listener, VideoPlayerView.Listener
{
	/**
	 * ARGB colour: translucent black behind the control bar.
	 */
	private static final int BAR_BG = 0x25000000;
	private static final boolean DEBUG_LEGACY_ANIMATIONS = false;
	/**
	 * The seek bar runs from 0 to 1000, so one step is a thousandth of the duration; buffer
	 * percentages (0 to 100) are multiplied by 10 to fit the same range.
	 */
	private static final int SEEK_BAR_MAX_PROGRESS = 1000;
	/**
	 * Delay in milliseconds before a visible bar hides itself while playing.
	 */
	private static final long CONTROLS_AUTOHIDE_INTERVAL = 3000;
	private static final long CONTROLS_ANIMATION_DURATION = 500;
	/**
	 * The same formats serve the elapsed and total time labels and the skip countdown.
	 */
	private static final String TIME_FORMAT_HMS = "%d:%02d:%02d";
	private static final String TIME_FORMAT_MS = "%02d:%02d";
	private static final String TIME_FORMAT_S = "%02d";
	private static final int SKIP_BUTTON_BG = 0x88000000;
	private static final int PADDING_SMALL = Utils.dpToPx(5);
	private static final float ROUNDING_RADIUS = Utils.dpToPx(3);
	/**
	 * First index into controlsSlideAnimations: normal (faded) or immediate (zero duration); must
	 * match the row order in createControlsSlideAnimations.
	 */
	private static int ANIMATION_NORMAL = 0;
	private static int ANIMATION_IMMEDIATE = 1;
	/**
	 * Second index into controlsSlideAnimations: fade in or fade out; must match the column order.
	 */
	private static int ANIMATION_IN = 0;
	private static int ANIMATION_OUT = 1;

	private boolean debug;
	/**
	 * When true, dragging the seek bar beyond the point where the drag began snaps back, so only
	 * backward seeking is possible.
	 */
	private boolean lockFastForward;
	LinearLayout controlsBarLayout;
	ImageButton fullscreenButton;
	private FrameLayout adPanelLayout;
	private ImageButton pauseResumeButton;
	private ImageButton muteButton;
	private SeekBar seekBar;
	private TextView currentTimeTextView;
	private TextView endTimeTextView;
	private Button skipButton;
	private Button goToAdsPageButton;
	VideoPlayerView videoPlayerView;
	List<Listener> listeners;

	/**
	 * Seek bar progress captured when a drag begins; used for the fast-forward clamp and to tell
	 * whether the drag moved at all.
	 */
	private int seekStartProgress;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; onProgress ignores player ticks
	 * during that time so they do not fight the user's thumb.
	 */
	private boolean seeking;
	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * this view.
	 */
	private Handler controlsAutohidingHandler = new Handler();
	private Runnable controlsAutohidingAction;
	/**
	 * Reused Animation instances, compared by identity in setControlsVisibility to detect that the
	 * requested fade is already running.
	 */
	private Animation[][] controlsSlideAnimations;
	/**
	 * Zero means no skip button; other values are rounded to whole seconds by setSkipOffsetMillis.
	 */
	private int skipOffsetMillis;
	/**
	 * Latches true once progress reaches skipOffsetMillis and is reset only by
	 * setSkipOffsetMillis.
	 */
	private boolean skipPossible;

	@SuppressWarnings("deprecation")
	public VideoPlayerControllerView(Context context, VideoPlayerView videoPlayerView)
	{
		super(context);

		this.videoPlayerView = videoPlayerView;

		pauseResumeButton = new ImageButton(context);
		// StateListDrawable picks the first state set that matches, so selected+pressed must come
		// before selected alone, and the empty set comes last as the fallback; a selected button
		// shows the play icon (paused).
		StateListDrawable pauseResumeDrawable = new StateListDrawable();
		pauseResumeDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
			Res.getDrawable(context, "play_pressed.png"));
		pauseResumeDrawable.addState(new int[] { android.R.attr.state_selected },
			Res.getDrawable(context, "play.png"));
		pauseResumeDrawable.addState(new int[] { android.R.attr.state_pressed },
			Res.getDrawable(context, "pause_pressed.png"));
		pauseResumeDrawable.addState(new int[] {},
			Res.getDrawable(context, "pause.png"));
		pauseResumeButton.setImageDrawable(pauseResumeDrawable);
		pauseResumeButton.setPadding(0, 0, 0, 0);
		pauseResumeButton.setBackgroundColor(Color.TRANSPARENT);
		pauseResumeButton.setOnClickListener(this);

		muteButton = new ImageButton(context);
		StateListDrawable muteDrawable = new StateListDrawable();
		muteDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
			Res.getDrawable(context, "mute_pressed.png"));
		muteDrawable.addState(new int[] { android.R.attr.state_selected },
			Res.getDrawable(context, "mute.png"));
		muteDrawable.addState(new int[] { android.R.attr.state_pressed },
			Res.getDrawable(context, "unmute_pressed.png"));
		muteDrawable.addState(new int[] {},
			Res.getDrawable(context, "unmute.png"));
		muteButton.setImageDrawable(muteDrawable);
		muteButton.setPadding(0, 0, 0, 0);
		muteButton.setBackgroundColor(Color.TRANSPARENT);
		muteButton.setOnClickListener(this);

		fullscreenButton = new ImageButton(context);
		StateListDrawable fullscreenDrawable = new StateListDrawable();
		fullscreenDrawable.addState(new int[] { android.R.attr.state_selected, android.R.attr.state_pressed },
			Res.getDrawable(context, "exit_fullscreen_pressed.png"));
		fullscreenDrawable.addState(new int[] { android.R.attr.state_selected },
			Res.getDrawable(context, "exit_fullscreen.png"));
		fullscreenDrawable.addState(new int[] { android.R.attr.state_pressed },
			Res.getDrawable(context, "fullscreen_pressed.png"));
		fullscreenDrawable.addState(new int[] {},
			Res.getDrawable(context, "fullscreen.png"));
		fullscreenButton.setImageDrawable(fullscreenDrawable);
		fullscreenButton.setPadding(0, 0, 0, 0);
		fullscreenButton.setBackgroundColor(Color.TRANSPARENT);
		fullscreenButton.setOnClickListener(this);
		// Hidden until a caller enables it with setFullscreenButtonVisible(true).
		fullscreenButton.setVisibility(GONE);

		seekBar = new SeekBar(context);
		// Eight values give the x and y radius for each of the four corners.
		float[] radius = new float[] {
			ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS, ROUNDING_RADIUS
		};
		ShapeDrawable background = new ShapeDrawable();
		RoundRectShape rr = new RoundRectShape(radius, null, null);
		background.getPaint().setColor(0x66888888);
		background.setShape(rr);
		ShapeDrawable progress = new ShapeDrawable();
		rr = new RoundRectShape(radius, new RectF(), radius);
		progress.getPaint().setColor(0xFF3D75CA);
		progress.setShape(rr);
		ShapeDrawable secondaryProgress = new ShapeDrawable();
		rr = new RoundRectShape(radius, new RectF(), radius);
		secondaryProgress.getPaint().setColor(0x66888888);
		secondaryProgress.setShape(rr);
		// Layer order sets drawing order: track, then buffered (secondary) fill, then played fill
		// on top. ClipDrawable reveals its shape from the left in proportion to the level the
		// SeekBar sets, and the ids let the SeekBar find each layer.
		Drawable[] layers = new Drawable[] {
			background,
			new ClipDrawable(secondaryProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL),
			new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)
		};
		LayerDrawable progressDrawable = new LayerDrawable(layers);
		progressDrawable.setId(0, android.R.id.background);
		progressDrawable.setId(1, android.R.id.secondaryProgress);
		progressDrawable.setId(2, android.R.id.progress);
		seekBar.setProgressDrawable(progressDrawable);
		StateListDrawable seekBarThumbDrawable = new StateListDrawable();
		seekBarThumbDrawable.addState(new int[] { android.R.attr.state_pressed }, Res.getDrawable(context, "thumb_pressed.png"));
		seekBarThumbDrawable.addState(new int[] { }, Res.getDrawable(context, "thumb.png"));
		seekBar.setThumb(seekBarThumbDrawable);
		seekBar.setOnSeekBarChangeListener(this);
		// Vertical padding is removed so the bar takes no more height than its drawables.
		seekBar.setPadding(seekBar.getPaddingLeft(), 0, seekBar.getPaddingRight(), 0);
		seekBar.setMax(SEEK_BAR_MAX_PROGRESS);

		currentTimeTextView = new TextView(context);
		currentTimeTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		currentTimeTextView.setTextColor(Color.WHITE);
		currentTimeTextView.setText("00:00");
		currentTimeTextView.setPadding(0, 0, 0, 0);

		endTimeTextView = new TextView(context);
		endTimeTextView.setTextAppearance(context, android.R.style.TextAppearance_Small);
		endTimeTextView.setTextColor(Color.WHITE);
		endTimeTextView.setText("00:00");
		endTimeTextView.setPadding(0, 0, 0, 0);

		adPanelLayout = new FrameLayout(context);

		controlsBarLayout = new LinearLayout(context);
		controlsBarLayout.setBackgroundColor(BAR_BG);
		controlsBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		controlsBarLayout.setGravity(Gravity.CENTER);
		// Starts hidden; onStart shows it once playback begins.
		controlsBarLayout.setVisibility(GONE);

		skipButton = new Button(context);
		skipButton.setBackgroundColor(SKIP_BUTTON_BG);
		skipButton.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		skipButton.setTextColor(Color.WHITE);
		skipButton.setMinHeight(0);
		skipButton.setMinimumHeight(0);
		skipButton.setPadding(PADDING_SMALL, PADDING_SMALL, PADDING_SMALL, PADDING_SMALL);
		// Corner order is top-left, top-right, bottom-right, bottom-left, so only the left side is
		// rounded; the square right edge sits against the view's right edge, where the button is
		// placed.
		float[] skipButtonRadius = new float[] {
			ROUNDING_RADIUS, ROUNDING_RADIUS, 0, 0, 0, 0, ROUNDING_RADIUS, ROUNDING_RADIUS
		};
		ShapeDrawable skipButtonBackground = new ShapeDrawable();
		RoundRectShape skipButtonShape = new RoundRectShape(skipButtonRadius, null, null);
		skipButtonBackground.getPaint().setColor(SKIP_BUTTON_BG);
		skipButtonBackground.setShape(skipButtonShape);
		Utils.setBackground(skipButton, skipButtonBackground);
		skipButton.setVisibility(GONE);
		skipButton.setOnClickListener(this);

		goToAdsPageButton = new Button(context);
		goToAdsPageButton.setText("Go to Ad's Page");
		goToAdsPageButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
		goToAdsPageButton.setTextColor(Color.WHITE);
		goToAdsPageButton.setMinHeight(0);
		goToAdsPageButton.setMinimumHeight(0);
		goToAdsPageButton.setPadding(PADDING_SMALL, PADDING_SMALL, PADDING_SMALL, PADDING_SMALL);
		goToAdsPageButton.setBackgroundColor(Color.TRANSPARENT);
		goToAdsPageButton.setVisibility(GONE);
		goToAdsPageButton.setOnClickListener(this);

		LinearLayout.LayoutParams controlsBarlayoutParams;
		controlsBarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlsBarLayout.addView(pauseResumeButton, controlsBarlayoutParams);
		controlsBarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlsBarLayout.addView(currentTimeTextView, controlsBarlayoutParams);
		// Zero width with weight 1 gives the seek bar all the width the fixed-size children leave
		// over.
		controlsBarlayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		controlsBarLayout.addView(seekBar, controlsBarlayoutParams);
		controlsBarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlsBarLayout.addView(endTimeTextView, controlsBarlayoutParams);
		controlsBarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlsBarLayout.addView(muteButton, controlsBarlayoutParams);
		controlsBarlayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlsBarLayout.addView(fullscreenButton, controlsBarlayoutParams);

		LayoutParams layoutParams;
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(controlsBarLayout, layoutParams);
		// Skip sits at the right edge, centred vertically; the ad-page button sits at the top
		// right.
		adPanelLayout.addView(skipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		adPanelLayout.addView(goToAdsPageButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
		// Added after the bar, so the ad panel is drawn above it and spans the whole view.
		addView(adPanelLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.RIGHT));

		// Fades the bar out; posted by setControlsAutohiding.
		controlsAutohidingAction = new Runnable() { public void run() { setControlsVisibility(false, true); } };
		controlsSlideAnimations = createControlsSlideAnimations();

		listeners = new ArrayList<Listener>();

		setFullscreenButtonVisible(false);
		// Registered last, after every field its callback touches has been set.
		attachUIVisibilityChangeListener();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void attachUIVisibilityChangeListener()
	{
		// System UI visibility listeners exist only from API 11. Any change, such as the system
		// bars coming back, shows the bar and restarts the hide timer.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					setControlsVisibility(true, true);
					setControlsAutohiding(true);
				}
			});
		}
	}

	/**
	 * Returns a 2x2 table indexed [ANIMATION_NORMAL or ANIMATION_IMMEDIATE][ANIMATION_IN or
	 * ANIMATION_OUT]; the row and column order must stay in step with those constants.
	 */
	private Animation[][] createControlsSlideAnimations()
	{
		Animation[][] animations =
		{
			{
				createAnimation(controlsBarLayout, true, false),
				createAnimation(controlsBarLayout, false, false)
			},
			{
				createAnimation(controlsBarLayout, true, true),
				createAnimation(controlsBarLayout, false, true)
			}
		};

		return animations;
	}

	/**
	 * Builds an alpha fade for the legacy path. A fade-in makes the view VISIBLE at its start so
	 * it can be seen while fading, and a fade-out sets GONE only at its end so it stays drawn
	 * until it finishes. Listeners are told at those same points; immediate means a duration of 0.
	 */
	private Animation createAnimation(final View view, final boolean in, boolean immediate)
	{
		float fromAlpha = in ? 0f : 1f;
		float toAlpha = in ? 1f : 0f;
		long duration = immediate ? 0 : CONTROLS_ANIMATION_DURATION;
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				if(in)
				{
					view.setVisibility(View.VISIBLE);
					for(Listener listener : listeners)
					{
						listener.onControlsVisibilityChanged(true);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				// ignore
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(!in)
				{
					view.setVisibility(View.GONE);
					for(Listener listener : listeners)
					{
						listener.onControlsVisibilityChanged(false);
					}
				}
			}
		});
		return animation;
	}

	// VideoAdView.Listener

	@Override
	public void onVideoAdFullscreenModeChanged(VideoAdView videoAdView, boolean fullscreen, boolean userTriggered)
	{
		// Mirrors the new fullscreen state into the button. If the bar is showing, it is shown
		// again and its hide timer restarted, so it stays up for a full interval after the change.
		fullscreenButton.setSelected(fullscreen);
		if(controlsBarLayout.getVisibility() == View.VISIBLE)
		{
			setControlsVisibility(true, true);
			setControlsAutohiding(true);
		}
	}

	@Override
	public void onVideoAdControlsVisibilityChanged(VideoAdView videoAdView, boolean controlsVisible)
	{
		// ignore
	}

	// VideoPlayerView.Listener

	@Override
	public void onSetVideoPath(VideoPlayerView videoPlayerView, String path)
	{
		// A new video hides the bar at once and hides the ad panel until onStart.
		setControlsVisibility(false, false);
		adPanelLayout.setVisibility(GONE);
	}

	@Override
	public void onPrepared(VideoPlayerView videoPlayerView)
	{
	}

	@Override
	public void onStart(VideoPlayerView videoPlayerView)
	{
		// Playback start shows the bar, arms auto-hide, reveals the ad panel and clears the
		// selection so the button shows pause.
		setControlsVisibility(true, true);
		setControlsAutohiding(true);
		adPanelLayout.setVisibility(VISIBLE);
		pauseResumeButton.setSelected(false);
	}

	@Override
	public void onProgress(VideoPlayerView videoPlayerView, int progressMillis, int durationMillis)
	{
		if(!seeking)
		{
			// Maps position to the 0 to 1000 range, e.g. 45,000 of 180,000 ms gives
			// 45000*1000/180000 = 250. The long cast keeps progressMillis*1000 from overflowing
			// int after about 2,147,483 ms, and a zero duration yields 0 rather than dividing by
			// zero.
			int progress = durationMillis > 0 ? (int)((long)progressMillis * SEEK_BAR_MAX_PROGRESS / durationMillis) : 0;
			seekBar.setProgress(progress);
			int bufferPercentage = videoPlayerView.getBufferPercentage();
			seekBar.setSecondaryProgress(bufferPercentage * 10);
			endTimeTextView.setText(stringForTime(durationMillis));
			currentTimeTextView.setText(stringForTime(progressMillis));
			// Once reached, skipping stays enabled even if playback is later moved back before the
			// offset.
			if(!this.skipPossible && progressMillis >= this.skipOffsetMillis)
			{
				this.skipPossible = true;
			}
			updateSkipButton(progressMillis);
		}
	}

	@Override
	public void onPause(VideoPlayerView videoPlayerView)
	{
		// Shown without a fade, and auto-hide is cancelled so the controls stay up for as long as
		// playback is paused.
		setControlsVisibility(true, false);
		setControlsAutohiding(false);
		pauseResumeButton.setSelected(true);
	}

	@Override
	public void onCompletion(VideoPlayerView videoPlayerView)
	{
		setControlsVisibility(false, false);
		adPanelLayout.setVisibility(GONE);
	}

	@Override
	public void onError(VideoPlayerView videoPlayerView, int what, int extra, int progress)
	{
		// Unlike completion, an error leaves the ad panel visible.
		setControlsVisibility(false, false);
	}

	@Override
	public void onSeekTo(VideoPlayerView videoPlayerView, int millis)
	{
	}

	@Override
	public void onVolumeChanged(float leftVol, float rightVol)
	{
		// Counts as muted only when both channels are exactly zero.
		boolean muted = leftVol == 0 && rightVol == 0;
		muteButton.setSelected(muted);
	}

	// OnClickListener

	@Override
	public void onClick(View v)
	{
		if(v.equals(pauseResumeButton))
		{
			// Not selected means not paused, so true is sent while playback shows as running; the
			// player's onPause or onStart callback then updates the icon.
			boolean playing = !pauseResumeButton.isSelected();
			for(Listener listener : listeners)
			{
				listener.onPauseResumeSelected(playing);
			}
			setControlsVisibility(true, true);
			setControlsAutohiding(true);
		}
		else if(v.equals(muteButton))
		{
			// Sends the requested state, the inverse of the current one; onVolumeChanged then sets
			// the selection.
			boolean muted = !muteButton.isSelected();
			for(Listener listener : listeners)
			{
				listener.onMuteSelected(muted);
			}
			setControlsVisibility(true, true);
			setControlsAutohiding(true);
		}
		else if(v.equals(fullscreenButton))
		{
			boolean fullscreen = !fullscreenButton.isSelected();
			for(Listener listener : listeners)
			{
				listener.onFullscreenSelected(fullscreen);
			}
			setControlsVisibility(true, true);
			setControlsAutohiding(true);
		}
		else if(v.equals(this.skipButton))
		{
			// Skip and ad-page clicks only notify listeners and leave the controls' visibility and
			// timer unchanged.
			for(Listener listener : listeners)
			{
				listener.onSkip();
			}
		}
		else if(v.equals(this.goToAdsPageButton))
		{
			for(Listener listener : listeners)
			{
				listener.onGoToAdsPage();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
		seeking = true;
		seekStartProgress = sb.getProgress();
		for(Listener listener : listeners)
		{
			listener.onSeekStart();
		}
		// Auto-hide stays off for the whole drag; onStopTrackingTouch turns it back on.
		setControlsAutohiding(false);
	}

	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
	{
		if(fromUser)
		{
			// Example: a drag that began at 300 and moved to 420 is put back to 300; moving down
			// to 150 is allowed.
			if(lockFastForward && progress > seekStartProgress)
			{
				progress = seekStartProgress;
				sb.setProgress(progress);
			}
			// Only the label previews the new position; the actual seek is left to listeners in
			// onStopTrackingTouch.
			int positionMillis = (int)((long)videoPlayerView.getDuration() * progress / SEEK_BAR_MAX_PROGRESS);
			currentTimeTextView.setText(stringForTime(positionMillis));
			int bufferPercentage = videoPlayerView.getBufferPercentage();
			sb.setSecondaryProgress(bufferPercentage * 10);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar sb)
	{
		// The desired position stays at the current position unless the thumb ended away from
		// where it started. Example: duration 200,000 ms and progress 600 give 200000*600/1000 =
		// 120,000 ms.
		int originalProgressMillis = videoPlayerView.getCurrentPosition();
		int desiredProgressMillis = originalProgressMillis;
		if(sb.getProgress() != seekStartProgress)
			desiredProgressMillis = (int)((long)videoPlayerView.getDuration() * sb.getProgress() / SEEK_BAR_MAX_PROGRESS);
		int actualProgressMillis = videoPlayerView.getCurrentPosition();
		for(Listener listener : listeners)
		{
			listener.onSeekEnd(actualProgressMillis, desiredProgressMillis);
		}
		// Cleared only after listeners have acted, so player ticks cannot move the thumb while the
		// seek is being handled.
		seeking = false;
		setControlsAutohiding(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches show the controls only during playback; while paused they are already shown and
		// kept up. The default handling still decides the return value.
		if(videoPlayerView.isPlaying())
		{
			setControlsVisibility(true, true);
			setControlsAutohiding(true);
		}
		return super.onTouchEvent(event);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	final void setControlsVisibility(final boolean visible, boolean animated)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			boolean prevVisible = controlsBarLayout.getVisibility() == View.VISIBLE;
			Animation currentAnimation = controlsBarLayout.getAnimation();
			int animationType = animated ? ANIMATION_NORMAL : ANIMATION_IMMEDIATE;
			int animationDirection = visible ? ANIMATION_IN : ANIMATION_OUT;
			Animation animation = controlsSlideAnimations[animationType][animationDirection];
			if((currentAnimation == null && prevVisible == visible) || currentAnimation == animation)
			{
				return;
			}
			controlsBarLayout.startAnimation(animation);
		}
		else
		{
			controlsBarLayout
				.animate()
				.alpha(visible ? 1 : 0)
				.setDuration(animated ? CONTROLS_ANIMATION_DURATION : 0)
				.setListener(new Animator.AnimatorListener()
				{
					@Override
					public void onAnimationStart(Animator animator)
					{
						if(visible)
						{
							controlsBarLayout.setVisibility(View.VISIBLE);
							for(Listener listener : listeners)
							{
								listener.onControlsVisibilityChanged(true);
							}
						}
					}

					@Override
					public void onAnimationEnd(Animator animator)
					{
						if(!visible)
						{
							controlsBarLayout.setVisibility(View.GONE);
							for(Listener listener : listeners)
							{
								listener.onControlsVisibilityChanged(false);
							}
						}
					}

					@Override
					public void onAnimationCancel(Animator animator)
					{
						// ignore
					}

					@Override
					public void onAnimationRepeat(Animator animator)
					{
						// ignore
					}
				});
		}
	}

	final void setControlsAutohiding(boolean autohiding)
	{
		// Any pending hide is removed first, so at most one is ever queued; nothing is queued
		// while playback is not running.
		controlsAutohidingHandler.removeCallbacks(controlsAutohidingAction);
		if(autohiding && videoPlayerView.isPlaying())
		{
			controlsAutohidingHandler.postDelayed(controlsAutohidingAction, CONTROLS_AUTOHIDE_INTERVAL);
		}
	}

	private void updateSkipButton(int progressMillis)
	{
		// The button exists only for a nonzero offset; with zero it is hidden and its text is left
		// as it was.
		boolean skippable = skipOffsetMillis != 0;
		this.skipButton.setVisibility(skippable ? View.VISIBLE : View.GONE);
		if(skippable)
		{
			String text;
			if(this.skipPossible)
			{
				text = "Skip ad";
			}
			else
			{
				// Whole seconds are subtracted separately; e.g. offset 5,000 ms at progress 2,300
				// ms gives 5 - 2 = 3, shown as "Skip ad in 03".
				int remaining = (this.skipOffsetMillis / 1000 - progressMillis / 1000);
				text = "Skip ad in " + remainingSkipOffsetToString(remaining);
			}
			// Clickable only after the latch, so the countdown text cannot trigger onSkip.
			this.skipButton.setClickable(this.skipPossible);
			this.skipButton.setText(text);
		}
	}

	private String stringForTime(int millis)
	{
		// Example: 3,725,000 ms is 3,725 s, giving "1:02:05"; 65,000 ms gives "01:05". Hours are
		// not wrapped.
		int totalSeconds = millis / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format(Locale.US, TIME_FORMAT_HMS, hours, minutes, seconds) : String.format(Locale.US, TIME_FORMAT_MS, minutes, seconds);
	}

	/**
	 * Leading zero units are dropped: 3,725 gives "1:02:05", 75 gives "01:15" and 9 gives "09".
	 */
	private String remainingSkipOffsetToString(int remainingSeconds)
	{
		int seconds = remainingSeconds % 60;
		int minutes = (remainingSeconds / 60) % 60;
		int hours = remainingSeconds / 3600;

		if(hours > 0)
		{
			return String.format(Locale.US, TIME_FORMAT_HMS, hours, minutes, seconds);
		}
		else if(minutes > 0)
		{
			return String.format(Locale.US, TIME_FORMAT_MS, minutes, seconds);
		}
		else
		{
			return String.format(Locale.US, TIME_FORMAT_S, seconds);
		}
	}

	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public boolean isLockFastForward()
	{
		return lockFastForward;
	}

	public void setLockFastForward(boolean lockFastForward)
	{
		this.lockFastForward = lockFastForward;
	}

	public boolean isFullscreenButtonVisible()
	{
		return fullscreenButton.getVisibility() == View.VISIBLE;
	}

	public void setFullscreenButtonVisible(boolean visible)
	{
		fullscreenButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getSkipOffsetMillis()
	{
		return skipOffsetMillis;
	}

	public void setSkipOffsetMillis(int skipOffsetMillis)
	{
		// rounding to the nearest second
		this.skipOffsetMillis = (skipOffsetMillis + 500) / 1000 * 1000;
		// Resets the latch and redraws as if at position 0, so the full countdown shows until the
		// next progress tick.
		this.skipPossible = false;
		updateSkipButton(0);
	}

	public boolean isGoToAdsPageButtonVisible()
	{
		return goToAdsPageButton.getVisibility() == VISIBLE;
	}

	public void setGoToAdsPageButtonVisible(boolean visible)
	{
		this.goToAdsPageButton.setVisibility(visible ? VISIBLE : GONE);
	}

	/**
	 * Listeners are kept in a plain list, so the same listener added twice is notified twice;
	 * callers can check here first.
	 */
	public boolean containsListener(Listener listener)
	{
		return listeners.contains(listener);
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		// Removes a single occurrence of the listener.
		listeners.remove(listener);
	}

	/**
	 * Events sent outward: button choices, seek start and end (the end carrying both the position
	 * read and the requested position in ms), and the control bar becoming visible or hidden.
	 */
	interface Listener
	{
		public void onPauseResumeSelected(boolean playing);
		public void onMuteSelected(boolean mute);
		public void onFullscreenSelected(boolean fullscreen);
		public void onSkip();
		public void onGoToAdsPage();
		public void onSeekStart();
		public void onSeekEnd(int actualProgressMillis, int desiredProgressMillis);
		public void onControlsVisibilityChanged(boolean visible);
	}
}
