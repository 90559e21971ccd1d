/*
 * A WebView that shows a rewards page and exposes itself to that page as a JavaScript bridge for
 * video playback, precaching, a modal browser, orientation, external links and closing the
 * activity. Bridge methods run on a WebView background thread, so UI work is posted to a
 * main-looper handler inside SafeRunnable, which skips the work once onDestroy has run. Events go
 * back to the page as javascript: URLs, and only after the page has finished loading. The modal
 * browser or the video player replaces every child of the activity's content view; those children
 * are saved first and restored on close, and only one of the two can be open.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.rewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.rentavik.lib.component.networkcomponent.IActivityLifeCycleAware;
import com.rentavik.lib.component.networkcomponent.rentavik.html.IJsBridge;
import com.rentavik.lib.component.networkcomponent.rentavik.html.LoadingAwareWebView;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache;
import com.rentavik.lib.component.networkcomponent.rentavik.video.VideoCache.IVideoCacheListener;
import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.WebViewClientWrapper;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener roles itself, so it serves as the modal browser's close listener, the
 * video view's events listener and the video cache's listener.
 */
public class RewardsView extends LoadingAwareWebView implements View.OnClickListener, IActivityLifeCycleAware,
		IJsBridge, JavaScriptCache.IResourceListener, RewardsVideoView.IVideoEvents, IVideoCacheListener {
	/**
	 * Lets the page hide or show controls owned by whoever set the listener; its calls are posted
	 * to the main thread.
	 */
	interface INativeControlListener {
		void hide();
		void show();
	}
	
	/**
	 * Returned by url() when no video player is open.
	 */
	private static final String NO_VIDEO_URL = "none";
	/**
	 * Run once per page load by publishBridgeLoaded; the guard makes it harmless when the page
	 * defines no such callback.
	 */
	static final String BRIDGE_LOADED = "if (window.rentavikBridgeLoaded != null) window.rentavikBridgeLoaded();";
	static final String TAG = "RewardsView";
	static final LoggerExt LOG = LoggerExt.getInstance();
	
	/**
	 * The destroyed flag is read when the task runs, not when it is posted, so work queued before
	 * onDestroy is dropped.
	 */
	static abstract class SafeRunnable implements Runnable {
		final RewardsView rewardsView;
		
		SafeRunnable(RewardsView rewardsView) {
			this.rewardsView = rewardsView;
		}
		
		abstract void doRun();
		
		public final void run() {
			if (!rewardsView.mWasDestroyed) {
				doRun();
			}
		}
	}
	
	/**
	 * Guarantees that doVideoRun sees a non-null, prepared player; otherwise the page gets
	 * videoNotLoaded instead.
	 */
	static abstract class VideoRunnable extends SafeRunnable {
		VideoRunnable(RewardsView rewardsView) {
			super(rewardsView);
		}

		@Override
		final void doRun() {
			if (rewardsView.mVideoView != null && rewardsView.mVideoView.isPrepared()) {
				doVideoRun();
			} else {
				rewardsView.fireVideoEvent("videoNotLoaded");
			}
		}
		
		abstract void doVideoRun();
	}
	
	/**
	 * Wraps every client passed to setWebViewClient, so page starts and finishes always update the
	 * load flags and the bridge state.
	 */
	static final class WebClient extends WebViewClientWrapper {
		final RewardsView rewardsView;
		
		WebClient(RewardsView rewardsView, WebViewClient original) {
			super(original);
			this.rewardsView = rewardsView;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The flag is set before publishing and firing because both do nothing while it is
			// false.
			rewardsView.mPageLoaded = true;
			rewardsView.publishBridgeLoaded();
			rewardsView.fireBridgeStateEvent(getState(rewardsView.isShown()));
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// A new page start holds back events until that page finishes, and lets the next
			// finish send the bridge-loaded call again.
			rewardsView.mPageLoaded = false;
			rewardsView.mPublishedBridgeLoaded = false;
		}
	}	
	
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private RewardsContentProvider mContentProvider;
	/**
	 * Activity content view, looked up on the first attach and cleared in onDestroy; the modal
	 * browser and the video player open only while it is set.
	 */
	ViewGroup mContentParent;
	/**
	 * Children of the content view saved while an overlay is shown, in child order; null when
	 * nothing is saved.
	 */
	private List<View> mChildren;
	
	ModalBrowserView mModalView;
	RewardsVideoView mVideoView;
	
	/**
	 * Last state sent to the page; because it starts at LOADING, the first DEFAULT or HIDDEN after
	 * load is always sent.
	 */
	private RewardsBridgeState mState = RewardsBridgeState.LOADING;
	volatile boolean mPageLoaded;
	volatile boolean mPublishedBridgeLoaded;
	volatile boolean mWasDestroyed;
	private VideoCache mVideoCache;
	INativeControlListener mNativeControlListener;
	
	public RewardsView(Context context) {
		super(context);
		
		// Below API 17 every public method, getClass() included, would reach the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			addJavascriptInterface(this, "rentavikBridge");
		}
		// Goes through the setWebViewClient override, so the view starts with a WebClient wrapped
		// around a plain client.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Nothing is queued, so an event fired before the page finishes loading is lost. When
	 * enclosedInSingleQuotes is false, each parameter is inserted as raw script, as stateChanged
	 * does with an object literal.
	 */
	private void fireEvent(String eventMethodName, String event, boolean enclosedInSingleQuotes, Object... parameters) {
		if (mPageLoaded) {
			// Example: fireEvent("rentavikRewardsBridge.fireVideoEvent('", "precachedFailed", true, "parameter");
			// will be translated to:
			// "rentavikRewardsBridge.fireVideoEvent('precachedFailed','parameter');"
			
			StringBuilder builder = new StringBuilder(eventMethodName);
			// The prefix ends with an opening quote, so this closes the event name.
			builder.append(event).append("'");
			
			if (parameters != null && parameters.length > 0) {
				for (Object parameter : parameters) {
					builder.append(",");
					
					if (enclosedInSingleQuotes) {
						builder.append("'");
					}
					
					builder.append(parameter);
					
					if (enclosedInSingleQuotes) {
						builder.append("'");
					}
				}
			}
			
			builder.append(");");
			// Goes through loadUrl, so the script runs later on the main thread, in the order it
			// was posted.
			executeScriptUnSafe(builder.toString());
		}
	}
	
	static RewardsBridgeState getState(boolean isShown) {
		return isShown ? RewardsBridgeState.DEFAULT: RewardsBridgeState.HIDDEN;
	}

	/**
	 * True when at least one activity resolves a VIEW intent for the URL with default matching; a
	 * null URL gives false.
	 */
	private static boolean isIntentAvailable(Context context, String url) {
		if (url == null) {
			return false;
		}
		
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Call only after the overlay is removed; children come back in their saved order, and
	 * clearing the list makes a second call do nothing.
	 */
	private void restoreOriginalViewsHierarchy() {
		if (mContentParent != null && mChildren != null) {
			for (View child : mChildren) {
				mContentParent.addView(child);
			}
			mChildren = null;
		}
	}

	/**
	 * Reverse landscape and reverse portrait orientations exist from API 9 on.
	 */
	private static boolean supportReverseLayout() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}	
	
	@JavascriptInterface
	public boolean canOpenUrl(String url) {
		LOG.logDebug(TAG, "Executing 'canOpenUrl' {0}", url);
		
		// Answers synchronously on the bridge thread, so the page receives the result as the
		// call's return value.
		return isIntentAvailable(getContext(), url);
	}
	
	@Override
	@JavascriptInterface
	public void closeActivity() {
		closeWindow();
	}
	
	@JavascriptInterface
	public void closeModalBrowser() {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'closeModalBrowser'");
				
				rewardsView.doCloseModalBrowser();
			}
		});
	}
	
	@JavascriptInterface
	public void closePlayer() {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'closePlayer'");
				
				rewardsView.doCloseVideoPlayer();
			}
		});
	}
	
	@JavascriptInterface
	public void closeWindow() {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'closeWindow'");
				
				// Finishes the host only when the view's context is an Activity; otherwise the
				// call does nothing.
				final Context context = rewardsView.getContext();
                if (context instanceof Activity) {
                	((Activity)context).finish();
                }
			}
		});
	}
	
	@JavascriptInterface
	public int currentTime() {
		LOG.logDebug(TAG, "Executing 'currentTime'");
		// The field is read once into a local because the main thread may null it while this runs
		// on the bridge thread; -1 means no player is open.
		final RewardsVideoView videoView = mVideoView;
		return videoView == null ? -1 : videoView.getVideoView().getCurrentPosition();
	}

	/**
	 * Must run on the main thread. The close listener is cleared before destroying, so Close can
	 * no longer reach this view. Then the saved children are restored and the page hears
	 * browserClosed, or browserWasNotOpened when nothing was open.
	 */
	void doCloseModalBrowser() {
		if (mModalView != null) {
			mContentParent.removeView(mModalView);
			mModalView.setCloseListener(null);
			mModalView.destroy();
			mModalView = null;
			
			restoreOriginalViewsHierarchy();
			fireCommonEvent("browserClosed");
		} else {
			fireCommonEvent("browserWasNotOpened");
		}
	}
	
	/**
	 * Same order as closing the browser: remove, destroy, restore, report; with no player the page
	 * hears videoNotLoaded.
	 */
	void doCloseVideoPlayer() {
		if (mVideoView != null) {
			mContentParent.removeView(mVideoView);
			mVideoView.destroy();
			mVideoView = null;

			restoreOriginalViewsHierarchy();
			fireCommonEvent("videoClosed");
		} else {
			fireVideoEvent("videoNotLoaded");
		}
	}
	
	/**
	 * Cache callbacks: a failed or finished download is reported to the page as precachedFailed or
	 * precached, while a start is only logged.
	 */
	@Override
	public void downloadFailed(String resourceID) {
		LOG.logDebug(TAG, "Failed to cache {0}.", resourceID);
		fireVideoEvent("precachedFailed");
	}

	@Override
	public void downloadFinished(String resourceID) {
		LOG.logDebug(TAG, "Finished caching of {0}.", resourceID);
		fireVideoEvent("precached");
	}

	@Override
	public void downloadStarted(String resourceID) {
		LOG.logDebug(TAG, "Started caching of {0}...", resourceID);
	}
	
	@JavascriptInterface
	public int duration() {
		LOG.logDebug(TAG, "Executing 'duration'");
		final RewardsVideoView videoView = mVideoView;
		return videoView == null ? -1 : videoView.getVideoView().getDuration();
	}
	
	/**
	 * Player callbacks from RewardsVideoView map onto page video events; an error becomes
	 * couldNotPlayVideo.
	 */
	@Override
	public void ended() {
		fireVideoEvent("ended");
	}
	
	@Override
	public void error() {
		fireVideoEvent("couldNotPlayVideo");
	}
	
	/**
	 * Runs the script as a javascript: URL through the overridden loadUrl, so it is posted and
	 * skipped after destroy.
	 */
	void executeScriptUnSafe(String script) {
        loadUrl("javascript:" + script);
	}
	
	/**
	 * Sends only on a change, and only once the page has loaded; a change before that is not
	 * recorded, so it is sent after loading. Example: attaching while shown sends default,
	 * detaching sends hidden, and a second hidden is ignored.
	 */
	void fireBridgeStateEvent(RewardsBridgeState state) {
		if (mPageLoaded && mState != state) {
			mState = state;
			// Produces stateChanged with an unquoted object literal as the second argument, for
			// example {bridgeState: "hidden"}.
			fireEvent("rentavikRewardsBridge.fireCommonEvent('", "stateChanged", false, "{bridgeState: \"" + mState.name().toLowerCase() + "\"}");
		}
	}
	
	void fireCommonEvent(String eventType, Object... parameters) {
		fireEvent("rentavikRewardsBridge.fireCommonEvent('", eventType, true, parameters);
	}
	
	void fireVideoEvent(String eventType, Object... parameters) {
		fireEvent("rentavikRewardsBridge.fireVideoEvent('", eventType, true, parameters);
	}
	
	@Override
	@JavascriptInterface
	public void getSdkVersion() {
		// Answers by calling back into the page with the version string rather than by returning a
		// value.
		executeScriptUnSafe("if (window.rentavikSdkVersion != null) window.rentavikSdkVersion('" + Constants.SDK_VERSION + "')");
	}
	
	@JavascriptInterface
	public void hideNativeControls() {
		// Read once on the bridge thread; with no listener, only a warning is logged and nothing
		// is posted.
		final INativeControlListener listener = mNativeControlListener;
		if (listener != null) {
			mUiHandler.post(new SafeRunnable(this) {
				
				@Override
				void doRun() {
					LOG.logDebug(TAG, "Executing 'hideNativeControls'");
					listener.hide();
				}
			});			
		} else {
			LOG.logWarning(TAG, "Can not send 'hide native control' event. Native control listener is null");
		}				
	}
	
	@JavascriptInterface
	public void hideVideoControls() {
		// The task acts on the player captured here, even if that player has been closed before
		// the task runs.
		final RewardsVideoView videoView = mVideoView;
		if (videoView != null) {
			mUiHandler.post(new SafeRunnable(this) {
				
				@Override
				void doRun() {
					LOG.logDebug(TAG, "Executing 'hideVideoControls'");
					videoView.getController().hide();					
				}
			});			
		}		
	}
	
	@Override
	public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, 
			final String encoding,final String historyUrl) {
		// The content provider is created on the first load and reused; wrapping happens on the
		// calling thread, and only the load itself is posted.
		if (mContentProvider == null) {
			mContentProvider = new RewardsContentProvider(getContext(), this);
		}
		final String wrappedContent = mContentProvider.prepareWrappedContent(data);
		
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				RewardsView.super.loadDataWithBaseURL(baseUrl, wrappedContent, mimeType, encoding, historyUrl);
			}
		});
	}
	
	@Override
	public void loadUrl(final String url) {
		// Always posted, even from the main thread, so loads and scripts run in the order they
		// were issued and never after destroy.
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			public void doRun() {
				RewardsView.super.loadUrl(url);
			}
		});
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
        // The content view of the root is cast to FrameLayout and kept across later attaches until
        // onDestroy clears it.
        if (mContentParent == null) {
        	mContentParent = (FrameLayout)getRootView().findViewById(android.R.id.content);
        }
        
        // Attaching may be the last condition the bridge-loaded call was waiting for.
        publishBridgeLoaded();
        fireBridgeStateEvent(getState(isShown()));
	}
	
	@Override
	public void onClick(View v) {
		// The modal browser's Close button calls this with the browser view itself.
		if (mModalView == v) {
			doCloseModalBrowser();
		}
	}
	
	@Override
	public void onDestroy(Activity activity) {
		// Order: the hidden event is issued, then the destroyed flag is set so every task still
		// queued is skipped, then the page is stopped and destroyed. The cache listener is cleared
		// so no more download callbacks arrive.
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN);
		mWasDestroyed = true;
		stopLoading();
		destroy();
		if (mContentProvider != null) { 
			mContentProvider.destroy();
		}
		
		if (mVideoCache != null) {
			mVideoCache.setCacheListener(null);
			mVideoCache = null;
		}
		
		mContentParent = null;
		mChildren = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();		
		fireBridgeStateEvent(RewardsBridgeState.HIDDEN);
	}
	
	@Override
	public boolean onKey(Activity activity, int keyCode, KeyEvent event) {
		// Back closes the modal browser first, or else the video player, and consumes the key;
		// otherwise, or with no content view, the key is not consumed.
		if (KeyEvent.KEYCODE_BACK == keyCode && mContentParent != null) {
			if (mModalView != null) {
				doCloseModalBrowser();
				return true;
			} else if (mVideoView != null) {
				doCloseVideoPlayer();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onPause(Activity activity) {
		// WebView pause and resume are only used above API version 10
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onPause();
			if (mModalView != null) {
				mModalView.getWebView().onPause();
			}
		}
		
		// The player is suspended from API 8 on, and the page hears backgrounded whether or not
		// anything was paused.
		if (mVideoView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mVideoView.getVideoView().suspend();
		}
		
		fireCommonEvent("backgrounded");
	}
	
	@Override
	public void onResume(Activity activity) {
		// WebView pause and resume are only used above API version 10
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			onResume();
			if (mModalView != null) {
				mModalView.getWebView().onResume();
			}
		}
		
		// Resumes the suspended player, and the page is told it is foregrounded.
		if (mVideoView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mVideoView.getVideoView().resume();
		}
		
		fireCommonEvent("foregrounded");
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// visibility belongs to changedView, which may be an ancestor; publishing rechecks isShown
		// for the whole chain.
		publishBridgeLoaded();		
        fireBridgeStateEvent(getState(visibility == VISIBLE));
	}
	
	@Override
	@JavascriptInterface
	public void openExternalURL(String url) {
		openUrlExternal(url);
	}
	
	@JavascriptInterface
	public void openUrlExternal(final String url) {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlExternal' {0}", url);
				
				// A null URL is ignored without an event; any failure to start the activity is
				// logged and reported as externalUrlCouldNotBeOpened.
				if (url != null) {
					try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        rewardsView.getContext().startActivity(intent);
                    } catch(Exception e) {
                    	LOG.logError(TAG, e.getMessage());
                    	rewardsView.fireCommonEvent("externalUrlCouldNotBeOpened");
                    }
				}				
			}
		});		
	}
	
	@JavascriptInterface
	public void openUrlModal(final String url, final boolean showNavigationControls) {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'openUrlModal' {0}", url);
				
				// Opens only with a URL, a known content view and no browser or player already
				// open; otherwise the page hears browserCouldNotBeOpened.
				if (url != null && mContentParent != null
						&& mModalView == null && mVideoView == null) {
					mModalView = new ModalBrowserView(getContext(), url, showNavigationControls);
					mModalView.setCloseListener(RewardsView.this);
					mModalView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					// Saving must come before removeAllViews, or the children to restore would be
					// lost.
					saveOriginalViewsHierarchy();
					mContentParent.removeAllViews();
					mContentParent.addView(mModalView);
					fireCommonEvent("browserOpened");
				} else {
					fireCommonEvent("browserCouldNotBeOpened");
				}
			}
		});		
	}
	
	@JavascriptInterface
	public void pause() {
		// Toggles the player. When it is stopped, it starts and the page hears started at position
		// 0, or unpaused elsewhere; when it is playing, it pauses and the page hears paused. Each
		// event is sent before the player acts.
		mUiHandler.post(new VideoRunnable(this) {
			@Override
			void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'pause'");
				
				final VideoView videoView = mVideoView.getVideoView();
				
				if (!videoView.isPlaying()) {
					if (videoView.getCurrentPosition() == 0) {
						fireVideoEvent("started");
					} else {
						fireVideoEvent("unpaused");
					}
					videoView.start();
				} else {
					fireVideoEvent("paused");
					videoView.pause();
				}										
			}
		});
	}
	
	@Override
	public void paused() {
		fireVideoEvent("paused");
	}
	
	@JavascriptInterface
	public void play() {
		// Reports started only from position 0; resuming from elsewhere sends no event here.
		mUiHandler.post(new VideoRunnable(this) {			
			@Override
			void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'play'");
				
				final VideoView videoView = mVideoView.getVideoView();
				if (videoView.getCurrentPosition() == 0) {
					fireVideoEvent("started");
				}
				videoView.start();
			}
		});
	}
	
	@JavascriptInterface
	public void playVideo(final String url) {
		mUiHandler.post(new SafeRunnable(this) {			
			@Override
			void doRun() {
				LOG.logDebug(TAG, "Executing 'playVideo' {0}", url);
				
				// Same rules as the modal browser. The listener is set before playback so the
				// prepared player's started event reaches the page, while videoOpened is sent at
				// once, before preparation.
				if (mContentParent != null && mVideoView == null && mModalView == null) {
					final Context context = getContext();

					mVideoView = new RewardsVideoView(context);
					mVideoView.setVideoEventsListener(RewardsView.this);
					mVideoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					
					saveOriginalViewsHierarchy();
					mContentParent.removeAllViews();
					mContentParent.addView(mVideoView);
					mVideoView.playVideo(url);
					fireCommonEvent("videoOpened");
				} else {
					fireVideoEvent("couldNotPlayVideo");
				}
			}
		});
	}
	
	@JavascriptInterface
	public void precacheVideo(final String url) {
		LOG.logDebug(TAG, "Executing 'precacheVideo' {0}", url);
		
		// Runs on the bridge thread and registers this view as listener on the cache instance on
		// every call.
		mVideoCache = VideoCache.getInstance(getContext());
		mVideoCache.setCacheListener(this);
		mVideoCache.cacheVideo(url);
	}
	
	void publishBridgeLoaded() {
		// Sends the bridge-loaded call once per page load, when the page has loaded and the view
		// is shown; page finish, attach and visibility changes all try, so whichever comes last
		// succeeds.
		if (mPageLoaded && !mPublishedBridgeLoaded && isShown()) {
			executeScriptUnSafe(BRIDGE_LOADED);
			mPublishedBridgeLoaded = true;
		}
	}
	
	@Override
	public void onResourceLoaded(String name, String data) {
		LOG.logDebug(TAG, "Loaded resource: id - {0},\ncontent: {1}", name, data);
	}	
	
	@Override
	public void onResourceLoadFailed(String name) {
		LOG.logDebug(TAG, "Failed to load resource: id - {0}", name);
	}
	
	void saveOriginalViewsHierarchy() {
		if (mContentParent != null) {
			// Replaces any earlier snapshot; nothing is saved while the content view is unknown.
			final int childCount = mContentParent.getChildCount();
			mChildren = new ArrayList<View>(childCount); 
			for (int i = 0; i < childCount; ++i) {
				mChildren.add(mContentParent.getChildAt(i));
			}
		}
	}
	
	@JavascriptInterface
	public void setBackgroundColor(String color) {
		// Parsed on the bridge thread, and an unparsable color only logs a warning. The posted
		// call resolves to View.setBackgroundColor(int), not to this String bridge method.
		final Integer backgroundColor = Utils.getColorFromHex(color);
		if (backgroundColor != null) {
			LOG.logDebug(TAG, "Setting {0} background color to Rewards view", color);
			mUiHandler.post(new SafeRunnable(this) {
				@Override
				void doRun() {
					rewardsView.setBackgroundColor(backgroundColor.intValue());
				}
			});
		} else {
			LOG.logWarning(TAG, "Can not parse {0} background color", color);
		}		
	}
	
	@JavascriptInterface
	public void setCurrentTime(final int time) {
		mUiHandler.post(new VideoRunnable(this) {
			
			@Override
			void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'setCurrentTime' {0}", time);
				final VideoView videoView = mVideoView.getVideoView();
				// Times are in milliseconds, and the range includes both ends. Example: with
				// duration 30000, time 5000 seeks and sends timeUpdate 5000, while 31000 or -1
				// sends couldNotSetTime.
				if (time >= 0 && time <= videoView.getDuration()) {
					videoView.seekTo(time);
					fireVideoEvent("timeUpdate", time);
				} else {
					fireVideoEvent("couldNotSetTime");
				}
			}
		});
	}
	
	void setNativeControlListener(INativeControlListener listener) {
		mNativeControlListener = listener;
	}

	@JavascriptInterface
	public void setOrientations(int orientationType) {
		// -1 marks an unsupported code, which is only logged. Example: 2 asks for reverse
		// landscape, or for plain landscape below API 9.
		int requestedOrientation = -1;		
		LOG.logDebug(TAG, "Executing 'setOrientations' {0}", orientationType);
		
		switch (orientationType) {
			case 8:
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;                         
				break;
			case 1:
				requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case 2:
				requestedOrientation = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				
				break;
			case 4:
				requestedOrientation = supportReverseLayout() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				
				break;
			default:
				LOG.logDebug(TAG, "Unsupported orientation: {0}", orientationType);
				break;
		}
				
		if (requestedOrientation != -1) {
			final int orientation = requestedOrientation; 
			mUiHandler.post(new SafeRunnable(this) {				
				@Override
				void doRun() {					
					final Context context = getContext();
	                if (context instanceof Activity) {
	                	((Activity)context).setRequestedOrientation(orientation);
	                }
				}
			});
		}
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		// Every client is wrapped, including the plain one set in the constructor.
		super.setWebViewClient(new WebClient(this, client));
	}
	
	@JavascriptInterface
	public void showNativeControls() {
		final INativeControlListener listener = mNativeControlListener;
		if (listener != null) {
			mUiHandler.post(new SafeRunnable(this) {								
				@Override
				void doRun() {
					LOG.logDebug(TAG, "Executing 'showNativeControls'");
					listener.show();
				}
			});			
		} else {
			LOG.logWarning(TAG, "Can not send 'show native control' event. Native control listener is null");
		}		
	}
	
	@JavascriptInterface
	public void showVideoControls() {
		final RewardsVideoView videoView = mVideoView;
		if (videoView != null) {
			mUiHandler.post(new SafeRunnable(this) {
				
				@Override
				void doRun() {
					LOG.logDebug(TAG, "Executing 'showVideoControls'");
					videoView.getController().show();					
				}
			});			
		}
	}	
	
	@Override
	public void started() {
		fireVideoEvent("started");
	}
	
	@JavascriptInterface
	public void stop() {
		mUiHandler.post(new VideoRunnable(this) {											
			@Override
			void doVideoRun() {
				LOG.logDebug(TAG, "Executing 'stop'");
				
				// Stop rewinds and keeps playing: the page hears unpaused and timeUpdate 0, then
				// the player restarts from the beginning.
				fireVideoEvent("unpaused");
				fireVideoEvent("timeUpdate", 0);
				mVideoView.restartVideo();
			}
		});
	}
	
	@Override
	public void timeUpdate(int currentTime) {
		fireVideoEvent("timeUpdate", currentTime);
	}
	
	@Override
	public void unpaused() {
		fireVideoEvent("unpaused");
	}
	
	@JavascriptInterface
	public String url() {
		LOG.logDebug(TAG, "Executing 'url'");
		
		final RewardsVideoView videoView = mVideoView;
		// Gives the URL passed to playVideo even when a cached file is playing, or none when no
		// player is open.
		return videoView == null ? NO_VIDEO_URL : videoView.getOriginalVideoUrl();
	}
}
