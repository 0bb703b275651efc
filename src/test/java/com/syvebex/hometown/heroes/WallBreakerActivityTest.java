package com.syvebex.hometown.heroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import mak.android.MainClass;
import mak.android.MakSView;
import mak.android.ShadowMainClass;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainClass.class)
public class WallBreakerActivityTest {
	@Before
	public void forgetEngineCalls() {
		ShadowMainClass.reset();
	}

	@Test
	public void startPutsTheGameViewUpAndResumeAndPauseReachTheEngine() {
		ActivityController<WallBreakerActivity> controller = Robolectric.buildActivity(WallBreakerActivity.class).setup();
		WallBreakerActivity activity = controller.get();
		assertSame(activity, MainClass.activity);
		assertSame(activity, WallBreakerActivity.mainAc);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof MakSView);
		assertEquals(List.of("resumeApp()"), ShadowMainClass.calls);
		controller.pause();
		assertEquals(List.of("resumeApp()", "stopApp()"), ShadowMainClass.calls);
	}

	@Test
	public void effectsAndMusicPlayTheirSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Robolectric.setupActivity(WallBreakerActivity.class);
		MainClass.splay(3, 0);
		assertTrue(shadowOf(MainClass.splay.sPool).wasResourcePlayed(R.raw.sd03));

		MainClass.playBGM(2, true);
		MediaPlayer music = MainClass.splay.mp;
		assertEquals(R.raw.bgm02, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		MainClass.stopSound();
		assertFalse(shadowOf(music).isReallyPlaying());
	}
}
