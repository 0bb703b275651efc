/*
 * Robolectric tests of MainClass's static services and its renderer callbacks, with
 * ShadowMainClass recording the engine calls. Before each test, a MainClass is built on the
 * application context and the record is cleared, so only the calls under test remain. GL is a
 * proxy on which every call does nothing. Some tests serve files over a local HTTP server, install
 * packages or fire alarms through Robolectric shadows. A few also start WallBreakerActivity, where
 * the code needs an activity to post to.
 */
package mak.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;
import com.syvebex.hometown.heroes.WallBreakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainClass.class)
public class MainClassTest {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Any engine calls made while constructing are cleared by reset.
		new MainClass(context);
		ShadowMainClass.reset();
	}

	@Test
	public void frameSendsTheSizeThenDrawsPacedTo20Ms() {
		// Sets MainClass.activity before the renderer is built.
		Robolectric.setupActivity(WallBreakerActivity.class);
		MainClass renderer = new MainClass(context);
		ShadowMainClass.reset();
		renderer.onSurfaceChanged(GL, 1280, 720);
		// The first call sends width and height first. The regex fixes the fourth value at 1 and
		// the fifth at 1.0.
		assertTrue(ShadowMainClass.calls.get(0), ShadowMainClass.calls.get(0).matches("getDeviceInfo\\(1280,720,.*,1,1\\.0,.*\\)"));
		renderer.onDrawFrame(GL);
		long start = java.time.Instant.now().toEpochMilli();
		renderer.onDrawFrame(GL);
		// The second frame ends at least 19 ms after the first, so frames are paced to 20 ms, with
		// 1 ms allowed for rounding.
		assertTrue(java.time.Instant.now().toEpochMilli() - start >= 19);
		assertEquals(List.of("mainDraw()", "mainDraw()"), ShadowMainClass.calls.subList(1, 3));
	}

	/**
	 * Takes x,y pairs, one per pointer, and gives the pointers ids 0, 1 and so on in order.
	 */
	static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineByPointer() {
		MakSView view = new MakSView(context);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, 11, 21, 50, 60));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22, 51, 61));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_2_UP, 12, 22, 51, 61));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		// Each entry is pointer, action, x, y, with 0 for down, 2 for move and 1 for up. A
		// two-pointer move gives one call per pointer, and the second pointer's up also reports
		// the first as a move.
		assertEquals(List.of("getTouchInfo(0,0,10,20)", "getTouchInfo(0,2,11,21)", "getTouchInfo(1,0,50,60)",
				"getTouchInfo(1,2,51,61)", "getTouchInfo(0,2,12,22)", "getTouchInfo(1,1,51,61)", "getTouchInfo(0,1,12,22)"),
				ShadowMainClass.calls);
	}

	@Test
	public void rawResourcesLoadByNameAndPngsDecode() throws Exception {
		// Raw resources are looked up by name. An unknown name gives null instead of throwing.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/sd00.wav")), MainClass.LoadResource("sd00"));
		assertNull(MainClass.LoadResource("no_such_sound"));
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		assertEquals(48, ((Bitmap) MainClass.MakeBitmap(png, png.length)).getWidth());
	}

	@Test
	public void remoteImageReachesTheEngineAt90x90OrAsNull() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/face.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/face.png";
		// Loads in the background and reports by index. A 48-pixel icon arrives scaled to 90×90,
		// and after the server stops, index 6 arrives with a null bitmap.
		MainClass.MakeBitmapFromURL(url, 5);
		ShadowMainClass.await("getBitmapFromURL(5)");
		assertEquals(90, ShadowMainClass.bitmap.getWidth());
		assertEquals(90, ShadowMainClass.bitmap.getHeight());
		http.stop(0);
		MainClass.MakeBitmapFromURL(url, 6);
		ShadowMainClass.await("getBitmapFromURL(6)");
		assertNull(ShadowMainClass.bitmap);
	}

	@Test
	public void vibrationRunsForItsTimeUnlessTurnedOff() {
		MainClass.startVib(40);
		assertEquals(40, shadowOf(MainClass.vibe).getMilliseconds());
		MainClass.setVib(false);
		// While vibration is off, startVib does nothing, so the last run stays 40 ms.
		MainClass.startVib(70);
		MainClass.setVib(true);
		assertEquals(40, shadowOf(MainClass.vibe).getMilliseconds());
	}

	@Test
	public void savesComeBackUntilRemoved() {
		// The key is trimmed, and only the first 3 bytes are kept.
		MainClass.saveData(" slot1 ", new byte[] { 1, 2, 3, 4 }, 3);
		assertArrayEquals(new byte[] { 1, 2, 3 }, MainClass.loadData("slot1"));
		MainClass.removeData("slot1");
		assertNull(MainClass.loadData("slot1"));
	}

	@Test
	public void cheatCheckFindsInstalledPackagesBySubstring() {
		MainClass.cheatList = null;
		assertFalse(MainClass.isCheckCheat());
		MainClass.addCheatList("speedhack");
		MainClass.addCheatList("gamegu");
		// A word already in the list is not added again, so there are 2 entries.
		MainClass.addCheatList("speedhack");
		assertEquals(2, MainClass.cheatList.length);
		assertFalse(MainClass.isCheckCheat());

		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.example.speedhack.pro";
		cheat.applicationInfo = new ApplicationInfo();
		cheat.applicationInfo.packageName = cheat.packageName;
		shadowOf(context.getPackageManager()).installPackage(cheat);
		// Matches when an installed package name contains a listed word, and records that name.
		assertTrue(MainClass.isCheckCheat());
		assertEquals("com.example.speedhack.pro", MainClass.useCheatName);
		assertTrue(MainClass.isCheckCheat("speedhack"));
		assertFalse(MainClass.isCheckCheat("gamegu"));
	}

	@Test
	public void alarmsNotifyWhenDueAndAreReleased() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		long now = ShadowSystem.currentTimeMillis();
		// The time is in seconds: 60 s triggers at now + 60,000 ms.
		MainClass.setAlram("Energy", "Full", 60);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(now + 60_000, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full", shown.extras.getString(Notification.EXTRA_TEXT));

		// 30 days is 2,592,000 s, or 2,592,000,000 ms. That is above the int maximum of
		// 2,147,483,647, so this checks that the time is worked out in long.
		MainClass.setAlram("Later", "Month", 30 * 24 * 3600);
		assertEquals(now + 30L * 24 * 3600 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
		MainClass.releaseAlarm();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void shareLinkOffersTheStoreAddress() {
		WallBreakerActivity activity = Robolectric.setupActivity(WallBreakerActivity.class);
		// Shares the store page built from the app id through a chooser.
		MainClass.processLink();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.syvebex.hometown.heroes",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void quitKillsTheProcess() {
		MainClass.finishGame();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
