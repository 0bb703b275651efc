/*
 * Bridges a native game engine, loaded from the MainLib library, to Android. As the GLSurfaceView
 * renderer it calls native mainDraw once per frame, keeps frames at least 20 ms apart and saves a
 * screenshot when one is requested. Its static methods give the engine resources, bitmaps, sound,
 * vibration, alarms, private file storage, chat, ads and sign-in. Requests that need the activity
 * go through WallBreakerActivity.runHandler with a numeric code, sometimes after an argument is
 * stored in a static field. The constructor fills the shared statics mContext, mRes, splay and
 * vibe, so it must run before any static helper that uses them.
 */
package mak.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.syvebex.hometown.heroes.WallBreakerActivity;
import com.unity3d.ads.UnityAds;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainClass implements GLSurfaceView.Renderer {
	//----------------------- Variable start -------------------------~
	long threadTime = 0;
	long MAX_HEAP = 0;
	int screen_height;
	int screen_width;
	static
	{
		// Runs once when the class is initialized, so MainLib is loaded before any native method
		// below can be called.
		System.loadLibrary("MainLib");
	}

    public static final int NO_TOUCH = -100;
	
	public static WallBreakerActivity activity;
	/**
	 * Set by the constructor; the alarms, the installed-app checks and the file helpers use it, so
	 * they need a MainClass to have been built first.
	 */
	public static Context mContext = null;
	public static Resources mRes = null;
	/**
	 * Created by the constructor; playBGM, splay and stopSound pass straight through to it.
	 */
	public static SoundPlayer splay = null;
	static Vibrator vibe;
	/**
	 * Stored by regGoogleLeaderBoard before it posts code 34.
	 */
	public static long userLevel;

	/**
	 * Created by the first connectChatServerInit; every other chat method does nothing while it is
	 * null.
	 */
	static ChatNetwork chatNet = null;
	/**
	 * Last nick and guild index given to the chat server; sendNickNameInfo compares against them
	 * to skip unchanged updates, and -9999 is only the value before the first connect.
	 */
	private static String chatNickName = "";
	private static int chatGuildIndex = -9999;
			
	/**
	 * Gate for startVib, set by setVib and true by default.
	 */
	static boolean isVib = true;
	//-----------------------------------------------------------------------------
	static Bitmap bitmap;
	static
	{
        bitmap = null;
    }

	/**
	 * Fills the shared statics the static helpers rely on and sets the decode options MakeBitmap
	 * uses; building another instance replaces the SoundPlayer, context and vibrator.
	 */
	public MainClass(Context cont) {
		super();
		
		splay = new SoundPlayer(cont);
		mContext = cont;
		mRes = cont.getResources();
		vibe = (Vibrator) cont.getSystemService(Context.VIBRATOR_SERVICE);  
		
		
		// option is a static field created when the class loads, so it already exists here; every
		// MakeBitmap decode then uses full size (sample size 1), purgeable memory and dithering.
		option.inSampleSize = 1;
		option.inPurgeable = true;
		option.inDither = true;
	}
	
	/**
	 * Array returned by both LoadResource and loadData; each call replaces it, so the field
	 * reflects only the latest load.
	 */
	static byte[] resData;
	/**
	 * Finds a raw resource by name in WallBreakerActivity.MY_PACKAGE_NAME and returns all of its
	 * bytes. An unknown name gives id 0, so openRawResource throws, and the catch turns that or
	 * any read error into null.
	 */
	public static byte[] LoadResource( String rName )
	{
		int resId =  mRes.getIdentifier(rName, "raw",  WallBreakerActivity.MY_PACKAGE_NAME);

		try
		{
			InputStream ins = mRes.openRawResource( resId );

			DataInputStream dis = new DataInputStream( ins );

			// The buffer is sized from the stream's available count, and readFully then fills
			// exactly that many bytes.
			resData = new byte[ dis.available() ];
			
			dis.readFully(resData, 0, resData.length);		
			dis.close();
			
			return resData;

		}
		catch(Exception e)
		{
			Log.d("MAK", e.toString());
			Log.d("MAK", "return null");
			return null;
		}		
	}

	static BitmapFactory.Options option = new BitmapFactory.Options();
	/**
	 * Decodes the first size bytes of data with the shared options. Only one bitmap is kept: the
	 * previous one is recycled first, so a caller must stop using an earlier result before calling
	 * again. Data that cannot be decoded gives null.
	 */
	public static Object MakeBitmap(byte[] data, int size)
	{
		if(bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = BitmapFactory.decodeByteArray(data, 0, size, option);
		return bitmap;		
	}
	
	public static void MakeBitmapFromURL(String URI, int id)
	{
		// The id is passed as its decimal string, e.g. 7 becomes "7".
		new BmpFromURL().execute(URI, id + "");
	}
	
	public static native void DrawTexture(int p0, float p1, float p2, float p3, float p4, float p5, float p6, float p7,
			float p8, int p9, int p10, int p11, int p12, float p13, float p14, float p15);
	public static native void SetColor(float r, float g, float b);
	
	public static void showHelp(int code)
	{
		// The mode is stored before code 10 is posted, the same code showWeb posts for type 0.
		WebViewActivity.webViewMode = code;
		WallBreakerActivity.runHandler(10 );
	}
	public static void showNaver()
    {
        WallBreakerActivity.runHandler(29);
    }
	public static void showFaceBook()
	{
		WallBreakerActivity.runHandler(33);
	}


	/**
	 * Shows the rewardedVideo placement when it is ready; otherwise it reports result 0 to native
	 * code at once. A finish that was not skipped reports 1 through MakUnityListener.
	 */
	public static void showUnityAds()
	{
	    if(UnityAds.isReady("rewardedVideo"))
        {
            UnityAds.show(WallBreakerActivity.mainAc, "rewardedVideo");
        }
	    else
        {
            getVideoResult(0);
            Log.d("MAK", "Unity Ads Initialize fail");
        }
	}
	public static void openGoogleQuestList()
	{
		WallBreakerActivity.runHandler(32);
	}
	public static void openLockGoogleQuest(int questNum)
	{
		// The quest index is stored before code 31 is posted.
		WallBreakerActivity.UNLOCK_QUEST_INDEX = questNum;

		WallBreakerActivity.runHandler(31);
	}

	public static void showLoading()
	{
		WallBreakerActivity.runHandler(18);
	}
	
	public static void hideLoading()
	{
		WallBreakerActivity.runHandler(19);
	}
	public static void buyCashItem(String str)
	{
		WallBreakerActivity.runHandler(12, str);
	}
	/**
	 * SoundPlayer stops any playing track before it starts track idx.
	 */
	public static void playBGM(int idx, boolean flag)
	{
		splay.playBGMSound(idx, flag);
	}
	
	/**
	 * v is SoundPool's loop count, so 0 plays once and -1 repeats until stopped; effect idx is
	 * SoundPool sound idx+1.
	 */
	public static void splay(int idx, int v)
	{
		splay.playEffectSound(idx, v);
	}
	public static void stopSound()
	{
		splay.stop();
	}
	/**
	 * Resets webViewMode to 0 for every type; type 0 posts code 10 and any other value posts 13.
	 */
	public static void showWeb(String url, int type)
	{
		WebViewActivity.webURL = url;
		WebViewActivity.webViewMode = 0;

		if(type == 0)
			WallBreakerActivity.runHandler(10);
		else
			WallBreakerActivity.runHandler(13);
	}
	public static void regGoogleLeaderBoard(long level)
	{
		userLevel = level;
		WallBreakerActivity.runHandler(34);
	}
	public static String[] cheatList = null;
	/**
	 * Appends str unless an equal entry exists, growing the array by one and copying the old
	 * entries. E.g. ["ab","cd"] plus "cd" stays the same, while plus "ef" becomes
	 * ["ab","cd","ef"]. The first call creates a one-entry array.
	 */
	public static void addCheatList(String str)
	{
		boolean isSameStr = false;
		if(cheatList != null)
		{
			for(int i = 0; i < cheatList.length; i++)
			{
				if( cheatList[i].equals(str) == true)
				{
					isSameStr = true;
					break;
				}
			}
			//기존 치트 목록에 새로 들어 온 정보와 같은게 없음
			if(isSameStr == false)
			{
				String[] temp = new String[cheatList.length + 1];
				for(int i = 0; i < cheatList.length; i++)
				{
					temp[i] = cheatList[i];
				}
				temp[temp.length - 1] = str;
				
				cheatList = null;
				cheatList = temp;
				temp = null;
			}
		}
		else
		{
			cheatList = new String[1];
			cheatList[0] = str;
		}
	}
	public static String useCheatName;
	/**
	 * Returns false while there is no list. Otherwise each installed package name is checked
	 * against each entry as a substring, so the entry "abc" matches "com.abc.tool". The first
	 * matching package in installed-list order goes to useCheatName and ends the search.
	 */
	public static boolean isCheckCheat()
	{
		if(cheatList == null)
			return false;
		else
		{
			List<ApplicationInfo> list = mContext.getPackageManager( ).getInstalledApplications(0);
			int listSize = list.size();
			int cheatSize = cheatList.length;
			for (int k = 0; k < listSize; k++)
			{
				for (int i = 0; i < cheatSize; i++)				
				{
					if(list.get(k).packageName.indexOf(cheatList[i]) != -1)
					{
						useCheatName = list.get(k).packageName;
						return true;
					}
				}
			}
			return false;
		}							
	}
	/**
	 * Uses the same substring test for one name but does not set useCheatName.
	 */
	public static boolean isCheckCheat(String cheatName)
	{
		List<ApplicationInfo> list = mContext.getPackageManager( ).getInstalledApplications(0);
		int listSize = list.size();
		for (int i = 0; i < listSize; i++)
		{
			if(list.get(i).packageName.indexOf(cheatName) != -1)
			{
				return true;
			}
		}
		return false;
	}
	static int alarmCode = 0;
	/**
	 * Schedules one non-waking RTC alarm time seconds from now that broadcasts to
	 * Mak_AlarmReceiver with the title and message extras; a time of 0 or less is already past, so
	 * the alarm fires at once.
	 */
	public static void setAlram(String itemName, String msg, int time) {
		long setTime;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// time is in seconds, e.g. 60 fires 60,000 ms from now; the multiply is in long.
		setTime = cal.getTimeInMillis() + time * 1000L;
		cal.add(Calendar.SECOND, time);

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext, Mak_AlarmReceiver.class);
		intent.putExtra("title", itemName);
		intent.putExtra("message", msg);
		// Request codes cycle through 0 to 9, the codes releaseAlarm cancels, so up to ten alarms
		// keep separate PendingIntents; the eleventh overwrites the first's extras.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, alarmCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmCode = (alarmCode + 1) % 10;
		am.set(AlarmManager.RTC, setTime, sender);
	}
	public static void releaseAlarm() 
	{
		// Cancels broadcasts to Mak_AlarmReceiver under request codes 0 through 9, the codes
		// setAlram gives; a failure on one code does not stop the rest.
		for (int i = 0; i < 10; i++) 
		{
			try 
			{
				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(mContext, Mak_AlarmReceiver.class);
				// Intent matching ignores extras, so this intent, with the same receiver and
				// request code, finds the PendingIntent that setAlram made.
				PendingIntent sender = PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				am.cancel(sender);
			} 
			catch (Exception e)
			{
				continue;
			}
		}
	}

	/**
	 * Opens a share chooser with the store link as plain text, picking the link by
	 * WallBreakerActivity.IS_JAP_APP, and starts it from mainAc.
	 */
	public static void processLink()
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, WallBreakerActivity.IS_JAP_APP ? "https://play.google.com/store/apps/details?id=com.syvebex.hometown.heroes.jp" : "https://play.google.com/store/apps/details?id=com.syvebex.hometown.heroes");
		Intent chooser = Intent.createChooser(shareIntent,"친구에게 공유하기");
		WallBreakerActivity.mainAc.startActivity(chooser);
	}
	public static void finishGame()
	{
		// Ends the process at once; activity lifecycle callbacks such as onPause and onDestroy do
		// not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public native static void returnTitle();
	/**
	 * Writes the first size bytes of data to a private app file with the trimmed name and replaces
	 * any earlier file; e.g. 100 bytes with size 40 stores 40. The copy through the byte stream
	 * gives a new array of exactly size bytes. Errors are only printed.
	 */
	public static void saveData(String fileName, byte[] data, int size) {
		try {
			
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(byteStream);
	
			dout.write(data, 0, size);
			data = byteStream.toByteArray();

			FileOutputStream fos = mContext.openFileOutput(fileName.trim(),Context.MODE_PRIVATE);
			fos.write(data, 0, data.length);
			fos.close();
	
			if (dout != null)
				dout.close();
	
			if (byteStream != null)
				byteStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a whole private file into resData and returns it; resData is cleared first, so a file
	 * that cannot be opened gives null.
	 */
	public static byte[] loadData(String fileName) {
		resData = null;
		try {
			FileInputStream fis = mContext.openFileInput(fileName.trim());
			resData = new byte[fis.available()];
			int index = 0;
			int size = resData.length;
			int len;
			// Reads until the remaining count reaches zero, so a 1000-byte file may arrive as 600
			// then 400 bytes. An empty file gives size 0, the zero-length read returns 0, and an
			// empty array is returned.
			while (true) {
				len = fis.read(resData, index, size);
				index += len;
				size -= len;
				if (size <= 0)
					break;
			}
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resData;
	}

	/**
	 * Deletes the private file with the trimmed name; a missing file or any exception is ignored.
	 */
	public static void removeData(String fileName) {
		try {
			mContext.deleteFile(fileName.trim());			
		} catch (Exception e) {
		}
	}

	public static void connectChatServerInit(String ip, int port, String nickName, long userLv, int guildIndex)
	{
		// Only the first call connects and keeps the nick and guild; while chatNet exists, later
		// calls with another server or user are ignored.
		if(chatNet == null)
		{
			chatNickName = nickName;
			chatGuildIndex = guildIndex;
			chatNet = new ChatNetwork( ip, port, nickName, userLv, guildIndex);
		}
	}
	public static void changeChatChannel(int type, long exRoomIndex)
	{
		if(chatNet != null)
		{
			chatNet.changeChannel(type, exRoomIndex);
		}
	}
	public static void sendChatPing()
	{
		if(chatNet != null)
		{
			chatNet.sendPing();
		}
	}
	//nick 변경시
	public static void sendNickNameInfo(String nick, int guildIdx)
	{
		if(chatNet != null)
		{
			// Sends only when the nick or guild differs from the stored values, which it then
			// replaces.
			if(chatNickName.equals(nick) == false || chatGuildIndex != guildIdx)
			{
				chatNickName = nick;
				chatGuildIndex = guildIdx;
				chatNet.sendNickNameInfo(nick, guildIdx);
			}
		}
	}
	/**
	 * Type 1 sends a normal message and type 6 a guild message, both with the sprite and flag
	 * bytes; any other type sends msg alone as a system message.
	 */
	public static void sendChatMessage(int channelType, String msg, byte spriteIndex, byte ff, byte ff2, byte ff3, byte isWorldMsg)
	{
		if(chatNet != null)
		{
			if(channelType == 1)
				chatNet.sendMessage(msg, spriteIndex, ff, ff2, ff3, isWorldMsg);
			else if(channelType == 6)
				chatNet.sendMessageGuild(msg, spriteIndex, ff, ff2, ff3, isWorldMsg);
			else
			{
				chatNet.sendSystemMessage(msg);
			}
		}
	}
	public static native void getSystemChatMessage(String msg);
	public static native void getChatMessage(String nick, byte spriteIndex, byte ff, byte ff2, byte ff3, byte isWorldMsg, int channelIndex);


	/**
	 * type is posted directly as the handler code.
	 */
	public static void getInputText(int type) {
		WallBreakerActivity.runHandler(type);
	}
	public static native void sendInputText(int type, String str);
	public static native void getClrKeyInput();
	public static void setVib(boolean flag)
	{
		isVib = flag;
	}
	/**
	 * i is the vibration length in milliseconds; nothing happens while isVib is false.
	 */
	public static void startVib(int i)
	{
		if(isVib == true)
		{
			vibe.vibrate(i);
		}
	}
	
	public static int touchX, touchY;
	public static int touchMoveX, touchMoveY;
	public static int touchUpX, touchUpY;
	
	public static int touchX2, touchY2;
	public static int touchMoveX2, touchMoveY2;
	public static int touchUpX2, touchUpY2;	
	
	public static native void resumeApp();
	public static native void stopApp();
	
	public static native void sendAppMode(int index, int value);
			
	public static native void getDeviceInfo(int width, int height, String deviceID, int versioncode, String versionString, String macAddress);
			
	public static native void getTouchInfo(int touchIdx, int type, int x, int y);
	
	public static native void chargeSuccess(String orderID, String signData);
	public static native void checkPermissionDone();

	public static native void getVideoResult(int result);
	public static native void getBitmapFromURL(Bitmap b, int id);
	public static native void getChangeChannerResult(byte result, byte channelIndex);
	public static native void mainDraw();
	public static native void mainReader(byte[] nameList, int size);
	public static native void useCheat(String str);
			
	/**
	 * Runs on the GL thread once per frame: the native draw first, then any pending screenshot,
	 * then the frame pacing.
	 */
	@Override
	public void onDrawFrame(GL10 arg0) {
		mainDraw();
		// The flag is cleared before the capture, so one request gives one screenshot, and
		// glReadPixels reads the frame that mainDraw just drew.
		if(process_screen_shot)			//스크린 샷 처리
        {
            process_screen_shot = false;
            createBitmapFromGLSurface(arg0);
        }
		
		// threadTime held the end time of the previous frame, so this gives how long this frame
		// took. E.g. a 12 ms frame sleeps 8 ms more, which keeps frames at least 20 ms apart, at
		// most about 50 per second. On the first frame threadTime is 0, the difference is huge and
		// nothing sleeps.
		threadTime = System.currentTimeMillis() - threadTime;

		if(threadTime < 20)
		{
			try
			{
				Thread.sleep(20 - threadTime);
			}
			catch(Exception ex)
			{
				
			}
		}
		
		// Marks the end of this frame, sleep included, for the next subtraction.
		threadTime = System.currentTimeMillis();

	}	
	
	/**
	 * Sends the new surface width and height with the device details to native code each time the
	 * surface size changes.
	 */
	@Override
	public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
		getDeviceInfo(arg1, arg2, WallBreakerActivity.deviceID, WallBreakerActivity.versionCode, WallBreakerActivity.versionString, WallBreakerActivity.macAddress);
	}

	/**
	 * Also runs whenever the GL context is recreated, so MakFont always receives the current GL
	 * object.
	 */
	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		MakFont.SetMakFont(arg0);
	}
	
	public static native void successGoogleLogin(String idToken, String m_id, String m_name);
    public static native void failGoogleLogin();

    /**
     * Posts code 35; the outcome reaches native code through successGoogleLogin or
     * failGoogleLogin, which MakGoogleSignin.handleSignInResult calls.
     */
    public static void startGoogleLogin()
    {
        WallBreakerActivity.runHandler(35);
    }
    public static native void getGCMID(String gcm_id);

    //드로이드 권한 확인
	public static void checkPermission()
	{
		WallBreakerActivity.runHandler(36);		
	}
	
	/**
	 * Reads the GAME_WIDTH by GAME_HEIGHT area from the bottom-left corner of the frame buffer,
	 * converts it to an ARGB bitmap, saves it as a PNG in the activity's files folder, stores its
	 * file URI and posts code 28.
	 */
	private void createBitmapFromGLSurface(GL10 gl)
            throws OutOfMemoryError {
		
		// 버퍼 생성
		int bitmapBuffer[] = new int[GAME_WIDTH * GAME_HEIGHT];
		
		// 비트맵 생성을 위한 변수
		int bitmapSource[] = new int[GAME_WIDTH * GAME_HEIGHT];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);

		try {
			gl.glReadPixels(0, 0, GAME_WIDTH, GAME_HEIGHT,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

			// 상하 반전 및 R/B 채널 교환
			int offset1, offset2;
			// GL rows start at the bottom, so source row i goes to row GAME_HEIGHT-1-i; with 720
			// rows, row 0 lands in row 719. Each int read holds A, B, G, R from high byte to low,
			// and swapping bits 0-7 with bits 16-23 turns 0xFF112233 into 0xFF332211, the ARGB
			// order that createBitmap takes.
			for (int i = 0; i < GAME_HEIGHT; i++) {
				offset1 = i * GAME_WIDTH;
				offset2 = (GAME_HEIGHT - i - 1) * GAME_WIDTH;
				for (int j = 0; j < GAME_WIDTH; j++) {
					int texturePixel = bitmapBuffer[offset1 + j];
					int blue = (texturePixel >> 16) & 0xff;
					int red = (texturePixel << 16) & 0x00ff0000;
					int pixel = (texturePixel & 0xff00ff00) | red | blue;
					bitmapSource[offset2 + j] = pixel;
				}
			}
		} catch (GLException e) {
			// On a GL error nothing is saved and code 28 is not posted.
			Toast.makeText(WallBreakerActivity.applicationContext, "screen shot error", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(bitmapSource, GAME_WIDTH, GAME_HEIGHT,
				Bitmap.Config.ARGB_8888);

		String fileName = "screenshot" + System.currentTimeMillis() + ".png";

		String fileUri = null;
		// screenShotFileUri gets whatever fileUri holds when this block ends, which is null if the
		// file could not be created, and code 28 is posted either way.
		try {
			File f = new File(activity.getFilesDir(), fileName);
			f.createNewFile();
			fileUri = f.toURI().toString();
			OutputStream outStream = null;
			outStream = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		screenShotFileUri = fileUri;
		WallBreakerActivity.runHandler(28);
	}

    public static String screenShotFileUri = null;
    /**
     * Size of the captured area; 1280 by 720 needs two int arrays of 921,600 entries each.
     */
    public static int GAME_WIDTH = 1280;
    public static int GAME_HEIGHT = 720;
    /**
     * Set to request a capture; onDrawFrame clears it and captures on the next frame.
     */
    public static boolean process_screen_shot = false;
}
