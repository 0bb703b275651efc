/*
 * Robolectric tests that drive WallBreakerActivity through MainClass's static entry points and
 * check what the activity starts or what the engine is told. ShadowMainClass records engine calls
 * as strings in calls. start() sets the activity up, drains the main looper so queued messages
 * run, then clears that record so each test sees only its own calls. Because runHandler only
 * posts, tests call idle() after an engine call before looking at started intents. Some tests add
 * further shadows or fakes: a SoundPool shadow, a billing service bound through the shadow
 * application, or a GL10 proxy.
 */
package com.syvebex.hometown.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import mak.android.GoogleCharge;
import mak.android.MainClass;
import mak.android.MakEditText;
import mak.android.MakSView;
import mak.android.ShadowMainClass;
import mak.android.TextActivity;
import mak.android.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainClass.class)
public class WallBreakerActivityTest {
	/**
	 * calls is shared static state, so each test starts from an empty record.
	 */
	@Before
	public void forgetEngineCalls() {
		ShadowMainClass.reset();
	}

	/**
	 * setupActivity runs create, start and resume, which records resumeApp(). The reset drops that
	 * so tests assert only on their own calls.
	 */
	static WallBreakerActivity start() {
		WallBreakerActivity activity = Robolectric.setupActivity(WallBreakerActivity.class);
		idle();
		ShadowMainClass.reset();
		return activity;
	}

	/**
	 * Runs every message runHandler has queued. Without it, handleMessage has not run yet.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The view handed to setContentView: the FrameLayout here, a WebView or a MakEditText in the
	 * other activities.
	 */
	static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startPutsTheGameViewUpAndResumeAndPauseReachTheEngine() {
		// Built through a controller so the test can pause later. It skips start(), so resumeApp()
		// stays in calls.
		ActivityController<WallBreakerActivity> controller = Robolectric.buildActivity(WallBreakerActivity.class).setup();
		WallBreakerActivity activity = controller.get();
		assertSame(activity, MainClass.activity);
		assertSame(activity, WallBreakerActivity.mainAc);
		// The frame's first child is the game view, and the progress bar is second.
		assertTrue(((ViewGroup) content(activity)).getChildAt(0) instanceof MakSView);
		assertEquals(List.of("resumeApp()"), ShadowMainClass.calls);
		controller.pause();
		assertEquals(List.of("resumeApp()", "stopApp()"), ShadowMainClass.calls);
	}

	/** A SoundPool whose streams are numbered from 100 on, and which keeps the streams stopped. */
	@Implements(SoundPool.class)
	public static class ShadowStreamPool extends ShadowSoundPool {
		/**
		 * Static and never cleared, so the stream ids it keeps build up across tests.
		 */
		static final List<Integer> stopped = new ArrayList<>();
		/**
		 * Each pool numbers its streams from 100, so the first play gets 100 and the second gets
		 * 101.
		 */
		int nextStream = 100;

		@Implementation
		protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
			// Calling super keeps ShadowSoundPool's record, which wasResourcePlayed reads.
			super._play(soundID, left, right, priority, loop, rate, playerIId);
			return nextStream++;
		}

		@Implementation
		protected void stop(int streamID) {
			// Only records the id and does not call super.
			stopped.add(streamID);
		}
	}

	@Test
	@Config(shadows = ShadowStreamPool.class)
	public void effectsAndMusicPlayTheirSounds() {
		// Every media source reports a 100 ms duration and no preparation delay, so MediaPlayer
		// can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		start();
		MainClass.splay(3, 0);
		assertTrue(shadowOf(MainClass.splay.sPool).wasResourcePlayed(R.raw.sd03));
		// This second play in the pool gets stream 101. Stopping sound 7 then stops 101, so splay
		// keeps the stream of each sound index.
		MainClass.splay(7, -1);
		MainClass.splay.stop(7);
		assertEquals(List.of(101), ShadowStreamPool.stopped);

		// BGM index 2 loads bgm02, and the true makes it loop.
		MainClass.playBGM(2, true);
		MediaPlayer music = MainClass.splay.mp;
		assertEquals(R.raw.bgm02, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		MainClass.stopSound();
		assertFalse(shadowOf(music).isReallyPlaying());
	}

	/**
	 * Builds the WebViewActivity from the next started intent and returns the URL its WebView
	 * loaded.
	 */
	static String loadedUrl(WallBreakerActivity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		return shadowOf((WebView) content(web)).getLastLoadedUrl();
	}

	@Test
	public void webPagesAndHelpOpenInTheWebViewOrTheBrowser() {
		WallBreakerActivity activity = start();
		// Mode 0 opens the in-app web view. Help code 3 loads the bundled page at anchor #3.
		MainClass.showWeb("https://example.com/notice", 0);
		idle();
		assertEquals("https://example.com/notice", loadedUrl(activity));
		MainClass.showHelp(3);
		idle();
		assertEquals("file:///android_asset/help.html#3", loadedUrl(activity));

		// Mode 1 opens the page outside the app with ACTION_VIEW.
		MainClass.showWeb("https://example.com/event", 1);
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.com/event"), browser.getData());
	}

	@Test
	public void typedTextIsTrimmedAndSentToTheEngineAndEmptyTextIsNot() {
		WallBreakerActivity activity = start();
		// Code 7 is not a listed case, so it opens TextActivity.
		MainClass.getInputText(7);
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
		TextActivity text = Robolectric.buildActivity(TextActivity.class, started).setup().get();
		MakEditText field = (MakEditText) content(text);
		// A blank line sends nothing and leaves the screen open.
		field.setText("   ");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of(), ShadowMainClass.calls);
		// The spaces and the bar around the text are dropped, so " hi| " reaches the engine as
		// "hi" with the code 7 it was opened with.
		field.setText(" hi| ");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(List.of("sendInputText(7,hi)"), ShadowMainClass.calls);
		assertTrue(text.isFinishing());
	}

	@Test
	public void loadingBarShowsAndHides() {
		WallBreakerActivity activity = start();
		MainClass.showLoading();
		idle();
		assertEquals(View.VISIBLE, activity.loading.getVisibility());
		MainClass.hideLoading();
		idle();
		assertEquals(View.GONE, activity.loading.getVisibility());
	}

	@Test
	public void purchaseIsUnpaidWithoutBillingAndChargedWhenTheStorePays() {
		WallBreakerActivity activity = start();
		// With no billing service bound, Buy fails and the posted purchase launches nothing.
		assertFalse(GoogleCharge.Buy(activity, "gem_100"));
		MainClass.buyCashItem("gem_100");
		idle();
		assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());

		// Binds the store's billing action to an in-process stub. It owns nothing, consumes with 0
		// and answers a buy with a PendingIntent naming the sku.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
					public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
						Bundle owned = new Bundle();
						owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
						return owned;
					}

					public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
						return 0;
					}

					public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
						Bundle answer = new Bundle();
						answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
								new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
						return answer;
					}
				});
		// A fresh activity is needed because initGoogleCharge in onCreate does the binding.
		activity = start();
		MainClass.buyCashItem("gem_100");
		idle();
		// The buy flow is launched with request code 10000, and status stays 1 until the result
		// comes back.
		assertEquals(10000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals(1, WallBreakerActivity.activity_result_status);
		// The store's answer goes to onActivityResult. The order id comes out of the JSON, and the
		// signature is passed through unchanged.
		shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_OK, new Intent()
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1234\",\"productId\":\"gem_100\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
		assertEquals(0, WallBreakerActivity.activity_result_status);
		assertEquals(List.of("chargeSuccess(GPA.1234,c2ln)"), ShadowMainClass.calls);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenshotIsSavedAsPngAndShared() throws Exception {
		WallBreakerActivity activity = start();
		// A red frame as GL_RGBA bytes read into little-endian ints.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
			if (method.getName().equals("glReadPixels")) {
				IntBuffer pixels = (IntBuffer) args[6];
				while (pixels.hasRemaining())
					pixels.put(0xff0000ff);
			}
			// All other GL calls do nothing.
			return null;
		});
		// The flag makes the next frame read back the screen, save it and post code 28.
		MainClass.process_screen_shot = true;
		// Drawn on the test thread with a fresh renderer, apart from the view's GL thread.
		new MainClass(activity).onDrawFrame(gl);
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(shot.getPath());
		// The PNG is saved in the app's files directory.
		assertEquals(activity.getFilesDir(), file.getParentFile());
		byte[] bytes = Files.readAllBytes(file.toPath());
		Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(1280, png.getWidth());
		assertEquals(Color.RED, png.getPixel(0, 0));
	}

	@Test
	public void naverAndFacebookOpenInTheBrowser() {
		WallBreakerActivity activity = start();
		MainClass.showNaver();
		idle();
		// Codes 29 and 33 open the two fixed pages with ACTION_VIEW.
		assertEquals(Uri.parse(WallBreakerActivity.NAVER_CAFE_URL), shadowOf(activity).getNextStartedActivity().getData());
		MainClass.showFaceBook();
		idle();
		assertEquals(Uri.parse(WallBreakerActivity.FACEBOOK_URL), shadowOf(activity).getNextStartedActivity().getData());
	}

	/**
	 * startGoogleLogin posts code 35. Delivering the answer through receiveResult matches the
	 * original request, so onActivityResult gets RC_SIGN_IN.
	 */
	static void answerSignIn(WallBreakerActivity activity, int resultCode, Intent answer) {
		MainClass.startGoogleLogin();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, resultCode, answer);
	}

	@Test
	public void signInGivesTheEngineTheAccountOrAFailure() {
		WallBreakerActivity activity = start();
		answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g42").putExtra(GoogleSignIn.EXTRA_NAME, "Hero"));
		answerSignIn(activity, Activity.RESULT_CANCELED, null);
		answerSignIn(activity, Activity.RESULT_OK, new Intent());
		// The id is reported twice, then the name. A cancel and an answer without an id both fail.
		assertEquals(List.of("successGoogleLogin(g42,g42,Hero)", "failGoogleLogin()", "failGoogleLogin()"), ShadowMainClass.calls);
	}

	@Test
	public void achievementsAndLeaderboardReachPlayGamesAfterSignIn() {
		WallBreakerActivity activity = start();
		// Sign in first: without an account, codes 31, 32 and 34 do nothing.
		answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g42"));
		// Index 1 unlocks achievement_2. Level 37 becomes the leaderboard score.
		MainClass.openLockGoogleQuest(1);
		MainClass.regGoogleLeaderBoard(37);
		MainClass.openGoogleQuestList();
		idle();
		assertTrue(AchievementsClient.unlocked.contains(activity.getString(R.string.achievement_2)));
		assertEquals(Long.valueOf(37), LeaderboardsClient.bestScores.get(WallBreakerActivity.LEADERBOARD_ID));
		assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void permissionCheckEndsWithCheckPermissionDone() {
		WallBreakerActivity activity = start();
		// Not yet granted, so a request is made and the engine is not told until the answer
		// arrives.
		MainClass.checkPermission();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		assertEquals(List.of(), ShadowMainClass.calls);
		// Grant result 0 is PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { 0 });
		assertEquals(List.of("checkPermissionDone()"), ShadowMainClass.calls);

		// Once granted, the check reports done straight away with no request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		MainClass.checkPermission();
		idle();
		assertEquals(List.of("checkPermissionDone()", "checkPermissionDone()"), ShadowMainClass.calls);
	}

	@Test
	public void rewardedVideoReportsItsResult() {
		start();
		// No idle is needed: the video result reaches the engine without going through the
		// handler.
		MainClass.showUnityAds();
		assertEquals(List.of("getVideoResult(1)"), ShadowMainClass.calls);
	}
}
