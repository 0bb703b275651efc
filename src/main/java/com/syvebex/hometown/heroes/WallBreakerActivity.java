/*
 * Puts the engine's GL view and a hidden progress bar into one frame, fills the static device and
 * version fields, and starts billing and ads in onCreate. Engine code calls the static runHandler
 * from any thread. That posts a message to a main-looper Handler whose callback is this activity,
 * so handleMessage carries out each numbered code on the main thread. handler is static and only
 * set in onCreate, so runHandler needs an activity to have been created first. onResume and
 * onPause pass the lifecycle on to the view, MainClass and ChatNetwork's sleep flag, and purchase
 * and sign-in screens report back through onActivityResult.
 */
package com.syvebex.hometown.heroes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.unity3d.ads.UnityAds;

import org.json.JSONException;
import org.json.JSONObject;

import mak.android.ChatNetwork;
import mak.android.GoogleCharge;
import mak.android.MainClass;
import mak.android.MakGoogleSignin;
import mak.android.MakSView;
import mak.android.MakUnityListener;
import mak.android.TextActivity;
import mak.android.WebViewActivity;

/**
 * The game's activity: hosts the engine's GL view and carries out, on the main thread, the codes
 * that MainClass posts through runHandler.
 */
public class WallBreakerActivity extends Activity implements Handler.Callback {
	public static final String MY_PACKAGE_NAME = "com.syvebex.hometown.heroes";
	public static final boolean IS_JAP_APP = false;
	// Index of ChatNetwork's texts: 0 Korean, 2 the Japanese build.
	public static final int APP_MODE = 0;
	// Placeholders: the real Unity game id and leaderboard id are not in the source.
	static final String UNITY_GAME_ID = "0000000";
	static final String LEADERBOARD_ID = "leaderboard_level";
	// The game's own pages are not in the source.
	static final String NAVER_CAFE_URL = "https://cafe.naver.com/";
	static final String FACEBOOK_URL = "https://www.facebook.com/";
	/**
	 * onActivityResult acts only on RC_SIGN_IN and on the purchase code 10000. A result for
	 * RC_ACHIEVEMENTS falls through both branches.
	 */
	static final int RC_SIGN_IN = 9001;
	static final int RC_ACHIEVEMENTS = 9002;
	static final int RC_PERMISSION = 9003;
	/**
	 * Indexed by UNLOCK_QUEST_INDEX in code 31, so that index must be 0 to 4. For example, index 1
	 * unlocks achievement_2.
	 */
	static final int[] ACHIEVEMENTS = { R.string.achievement, R.string.achievement_2, R.string.achievement_3,
			R.string.achievement_4, R.string.achievement_5 };

	public static WallBreakerActivity mainAc;
	public static Context applicationContext;
	public static Typeface tf;
	public static String deviceID;
	public static int versionCode;
	public static String versionString;
	public static String macAddress;
	/**
	 * Holds the handler code that opened TextActivity, taken from the default case of
	 * handleMessage.
	 */
	public static int chat_mode;
	public static int UNLOCK_QUEST_INDEX;
	/**
	 * Set back to 0 whenever a purchase result (request code 10000) arrives, whatever its outcome.
	 */
	public static int activity_result_status;

	/**
	 * Static, so runHandler can post without an activity reference. Each onCreate replaces it, and
	 * messages then reach the newest activity.
	 */
	static Handler handler;
	MakSView gameView;
	ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainAc = this;
		MainClass.activity = this;
		applicationContext = getApplicationContext();
		tf = Typeface.DEFAULT;
		deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// If the package lookup fails, versionCode keeps 0 and versionString stays null.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionString = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		WifiManager wifi = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
		macAddress = wifi.getConnectionInfo().getMacAddress();
		// Bound to the main looper, so handleMessage runs on the UI thread even when the GL or
		// network thread posts.
		handler = new Handler(Looper.getMainLooper(), this);

		gameView = new MakSView(this);
		gameView.setRenderer(new MainClass(this));
		loading = new ProgressBar(this);
		// Starts hidden. Codes 18 and 19 show and hide it.
		loading.setVisibility(View.GONE);
		FrameLayout layout = new FrameLayout(this);
		layout.addView(gameView);
		// Added after gameView, so the FrameLayout draws it on top, centred at its own size.
		layout.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		GoogleCharge.initGoogleCharge(this);
		UnityAds.initialize(this, UNITY_GAME_ID, new MakUnityListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view resumes before the engine is told, and the chat client is woken last.
		gameView.onResume();
		MainClass.resumeApp();
		ChatNetwork.sleepMode = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume. ChatNetwork.sleepMode stays true while the game is in the background.
		gameView.onPause();
		MainClass.stopApp();
		ChatNetwork.sleepMode = true;
	}

	public static void runHandler(int code) {
		runHandler(code, null);
	}

	public static void runHandler(int code, String str) {
		// obtainMessage stores code as what and str as obj, and sendToTarget queues it on
		// handler's main looper.
		handler.obtainMessage(code, str).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Read once per message. It is null when no one is signed in, and then codes 31, 32 and 34
		// do nothing.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		switch (msg.what) {
		case 10:
			// WebViewActivity takes its page from its own static webURL and webViewMode, so the
			// intent only names the class.
			startActivity(new Intent(this, WebViewActivity.class));
			break;
		case 12:
			// msg.obj carries the product id passed to runHandler.
			GoogleCharge.Buy(this, (String) msg.obj);
			break;
		case 13:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebViewActivity.webURL)));
			break;
		case 18:
			loading.setVisibility(View.VISIBLE);
			break;
		case 19:
			loading.setVisibility(View.GONE);
			break;
		case 28:
			// Code 28 does nothing until the engine has stored a screenshot URI.
			if (MainClass.screenShotFileUri != null) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MainClass.screenShotFileUri));
				startActivity(Intent.createChooser(share, null));
			}
			break;
		case 29:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(NAVER_CAFE_URL)));
			break;
		case 33:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
			break;
		case 31:
			if (account != null)
				Games.getAchievementsClient(this, account).unlock(getString(ACHIEVEMENTS[UNLOCK_QUEST_INDEX]));
			break;
		case 32:
			if (account != null)
				Games.getAchievementsClient(this, account).getAchievementsIntent()
						.addOnSuccessListener(intent -> startActivityForResult(intent, RC_ACHIEVEMENTS));
			break;
		case 34:
			if (account != null)
				Games.getLeaderboardsClient(this, account).submitScore(LEADERBOARD_ID, MainClass.userLevel);
			break;
		case 35:
			startActivityForResult(MakGoogleSignin.getGoogleSignInClient().getSignInIntent(), RC_SIGN_IN);
			break;
		case 36:
			// If notifications are already allowed, the engine is told at once. Otherwise the
			// answer comes through onRequestPermissionsResult.
			if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
				MainClass.checkPermissionDone();
			else
				requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, RC_PERMISSION);
			break;
		// Any code not listed above, including unknown ones, opens the text input. For example,
		// getInputText(7) posts 7, so chat_mode becomes 7.
		default:
			chat_mode = msg.what;
			startActivity(new Intent(this, TextActivity.class));
			break;
		}
		// Returning true marks the message as handled, so Handler does not call its own
		// handleMessage.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code and the grant results are ignored, so a refusal also counts as done.
		MainClass.checkPermissionDone();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code the purchase flow is started with.
		if (requestCode == 10000) {
			activity_result_status = 0;
			if (resultCode == RESULT_OK) {
				try {
					// On success, the order id is read from the purchase JSON and passed on with
					// the signature, e.g. {"orderId":"GPA.1234"} gives chargeSuccess("GPA.1234",
					// sig). A JSONException is only printed, and no charge is reported.
					String orderId = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
					MainClass.chargeSuccess(orderId, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == RC_SIGN_IN) {
			MakGoogleSignin.handleSignInResult(resultCode, data);
		}
	}
}
