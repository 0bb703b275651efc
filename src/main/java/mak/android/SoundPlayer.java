package mak.android;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.syvebex.hometown.heroes.R;

public class SoundPlayer
{
	public SoundPool sPool;
	public Context cont;
	public MediaPlayer mp;
	public int loopSoundIndex = -1;
	public int loopEffectIndex = -1;
	// The stream id that play gave each effect last, which stop(code) stops.
	public int[] effectStreams = new int[41];
	@SuppressWarnings("deprecation")
	public SoundPlayer(Context cont)
	{
		this.cont = cont;
		
		// Allows up to 41 effect streams at once.
		sPool = new SoundPool(41, AudioManager.STREAM_MUSIC, 0);
		for(int i = 0; i < 41; i++)
		{
			// Relies on the 41 effect resource ids being consecutive from sd00. SoundPool
			// numbers sounds from 1 in load order, so effect i is sound i+1.
			sPool.load(this.cont, R.raw.sd00+i, 1);	
		}
		
	}

	public void playBGMSound(int index, boolean looping) {
		// Stops and releases any current music first, so only one MediaPlayer plays.
		stop();
		
		// index offsets from bgm00 under the same consecutive-id rule.
		mp = MediaPlayer.create(cont, R.raw.bgm00 + index); 		
		mp.setLooping(looping);
		float volume = 1f;
		mp.setVolume(volume, volume);
		
		mp.start();
		if(looping == true)
			loopSoundIndex = index;
	}	
	public void setStop()
	{
		try
		{
			if(mp != null)
			{
				mp.stop();
				mp.release();
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	public void stop()
	{
		try
		{
			if(mp != null)
			{
				mp.stop();
				mp.release();
			}
		}
		catch(Exception ex)
		{
			
		}
		loopSoundIndex = -1;
	}
	public void playEffectSound(int code, int looping)
	{
		// looping is SoundPool's loop count: 0 plays once and -1 loops forever.
		effectStreams[code] = sPool.play(code + 1, 1f, 1f, 1, looping, 1);
	}
	
	public void stop(int code)
	{
		loopEffectIndex = -1;
		sPool.stop(effectStreams[code]);
	}
}
