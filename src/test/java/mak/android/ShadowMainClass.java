/*
 * Replaces MainClass's static engine methods, through Robolectric, with recorders that each append
 * "name(args)" to the shared calls list. Tests read calls to check what reached the engine, await
 * calls made from other threads, and call reset between cases. getBitmapFromURL also keeps its
 * bitmap in the static field.
 */
package mak.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records each call into the engine as "name(arg,arg…)". */
@Implements(MainClass.class)
public class ShadowMainClass {
	/**
	 * Copy-on-write so other threads can record while the test thread scans the list.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<>();
	/**
	 * The last bitmap given to getBitmapFromURL, or null since the last reset.
	 */
	public static Bitmap bitmap;

	static void record(String name, Object... args) {
		// record("SetColor", 252, 0, 140) gives "SetColor(252,0,140)".
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++)
			call.append(i == 0 ? "" : ",").append(args[i]);
		calls.add(call.append(')').toString());
	}

	/** Waits up to ten seconds for the call, running what the main looper has queued meanwhile. */
	public static void await(String call) {
		// 100 rounds of 100 ms make ten seconds; idling the main looper runs the posted work that
		// may make the call.
		for (int i = 0; i < 100 && !calls.contains(call); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// On interrupt the wait stops, and the assertion below decides.
				break;
			}
		}
		// Fails listing every recorded call, for diagnosis.
		assertTrue(call + " never came; calls: " + calls, calls.contains(call));
	}

	public static void reset() {
		calls.clear();
		bitmap = null;
	}

	@Implementation protected static void resumeApp() { record("resumeApp"); }
	@Implementation protected static void stopApp() { record("stopApp"); }
	@Implementation protected static void mainDraw() { record("mainDraw"); }
	@Implementation protected static void getDeviceInfo(int width, int height, String deviceID, int versioncode, String versionString, String macAddress) { record("getDeviceInfo", width, height, deviceID, versioncode, versionString, macAddress); }
	@Implementation protected static void getTouchInfo(int touchIdx, int type, int x, int y) { record("getTouchInfo", touchIdx, type, x, y); }
	/**
	 * Truncated to int so the strings compare exactly: 252.9 records as 252.
	 */
	@Implementation protected static void SetColor(float r, float g, float b) { record("SetColor", (int) r, (int) g, (int) b); }
	@Implementation protected static void DrawTexture(int p0, float p1, float p2, float p3, float p4, float p5, float p6, float p7,
			float p8, int p9, int p10, int p11, int p12, float p13, float p14, float p15) { record("DrawTexture", p0, p5, p6, p7, p8); }
	@Implementation protected static void getBitmapFromURL(Bitmap b, int id) { bitmap = b; record("getBitmapFromURL", id); }
	@Implementation protected static void sendInputText(int type, String str) { record("sendInputText", type, str); }
	@Implementation protected static void chargeSuccess(String orderID, String signData) { record("chargeSuccess", orderID, signData); }
	@Implementation protected static void successGoogleLogin(String idToken, String m_id, String m_name) { record("successGoogleLogin", idToken, m_id, m_name); }
	@Implementation protected static void failGoogleLogin() { record("failGoogleLogin"); }
	@Implementation protected static void checkPermissionDone() { record("checkPermissionDone"); }
	@Implementation protected static void getVideoResult(int result) { record("getVideoResult", result); }
	@Implementation protected static void getSystemChatMessage(String msg) { record("getSystemChatMessage", msg); }
	@Implementation protected static void getChatMessage(String nick, byte spriteIndex, byte ff, byte ff2, byte ff3, byte isWorldMsg, int channelIndex) { record("getChatMessage", nick, spriteIndex, ff, ff2, ff3, isWorldMsg, channelIndex); }
	@Implementation protected static void getChangeChannerResult(byte result, byte channelIndex) { record("getChangeChannerResult", result, channelIndex); }
}
