/*
 * Plays audio from one selected channel through a single 8 kHz mono 16-bit streaming AudioTrack.
 * auTrackSetting picks the source and channel, unmuting for live or play sources and muting
 * otherwise. InputAudioData writes raw PCM bytes for the play source, and InputDvrNetAdpcm decodes
 * live ADPCM through JniKView3 before writing. Both drop data unless source and channel match,
 * mute is off and the track is playing.
 */
package com.ixnovia.net;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.util.Log;

import tw.com.evvidor.JniKView3;

public class SxAuTrack 
{
	private final static String TAG = "SxAuTrack";
	public static final int SOURCE_NONE  = 0; //no audio data
	public static final int SOURCE_LIVE  = 1; //dvr_net
	public static final int SOURCE_PLAY = 2; //pcm
	/**
	 * Set only by SetMute; while true, both input methods drop their data.
	 */
	private boolean mbMute;
	
	public class PCMAudioTrack
	{
		public AudioTrack mAudioTrack;
		private int frequence = 8000;
		private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;			
		
		/**
		 * Builds the track on first call; later calls only resume a track that is not already
		 * playing.
		 */
		public void play()
		{
			if(mAudioTrack != null)
			{
				if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				{
					mAudioTrack.play();
					mAudioTrack.setStereoVolume(1.0f, 1.0f);
				}
				return;
			}
			int bufferSize = AudioTrack.getMinBufferSize(8000, channelConfig, audioEncoding);
			
			// On a failed size query no track is made and mAudioTrack stays null, so the next
			// play() tries again.
			if(bufferSize != AudioRecord.ERROR_BAD_VALUE)
			{
				// Uses twice the minimum buffer.
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
						frequence, channelConfig, 
						audioEncoding, bufferSize*2, 
						AudioTrack.MODE_STREAM);
				mAudioTrack.setStereoVolume(1.0f, 1.0f);
				mAudioTrack.flush();
				mAudioTrack.play();
				
				Log.d(TAG, "init audio");
			}
		}
		
		/**
		 * Releasing and nulling the track makes the next play() build a fresh one.
		 */
		public void Stop()
		{
			if(mAudioTrack!= null)
			{
				if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				{
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
					Log.v(TAG, "AudioTrack stop success");
				}
			}
		}
		
		public void Pause()
		{
			if(mAudioTrack != null)
			{			
				if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				{
					Log.v(TAG, "mAudioTrack.getPlayState() =" + mAudioTrack.getPlayState());
				}
				else
				{
					mAudioTrack.pause();
				}
			}
		}
	}
	protected PCMAudioTrack mPlayer;
    private int wantSource = SOURCE_NONE;
    /**
     * -1 means no channel is selected, so both input methods discard everything.
     */
    private int wantChannelIndex = -1; //匹配到该通道
    
    private JniKView3 jniKView;

	public void SetMute(boolean bMute)
	{
		// Queued audio is flushed before muting or unmuting. With no track, unmuting creates one
		// through play(), while muting only records the flag.
		if(mPlayer.mAudioTrack != null)
		{
			mPlayer.mAudioTrack.flush();
			if(bMute)
			{
				mPlayer.Pause();
			}
			else
			{
				mPlayer.play();
			}
		}
		else if(!bMute)
		{
			mPlayer.play();
		}
		mbMute = bMute;
	}
	
	public void SwitchChannels(int nChannel )
	{
		if(wantChannelIndex != nChannel)
		{
			wantChannelIndex = nChannel;
			// Pausing first lets the flush discard the old channel's buffered audio before
			// playback resumes.
			if(mPlayer != null)
			{
				if(mPlayer.mAudioTrack != null)
				{
					mPlayer.Pause();
					mPlayer.mAudioTrack.flush();
					mPlayer.play();
				}
			}				
		}
	}
	
	/**
	 * For example, auTrackSetting(SOURCE_LIVE, 2) unmutes, so only InputDvrNetAdpcm calls for
	 * channel 2 get played.
	 */
	public void auTrackSetting(int source, int channel)
	{
		wantSource = source;
		wantChannelIndex = channel;
		if(wantSource == SOURCE_LIVE)
		{
			SetMute(false);
		}
		else if(wantSource == SOURCE_PLAY)
		{
			SetMute(false);
		}
		else
		{
			SetMute(true);
		}
	}
	public SxAuTrack()
	{
		mPlayer = new PCMAudioTrack(); 
		jniKView = new JniKView3();
	}
	
	public void InputAudioData(int nChannel, byte[] pAudio, int nLen)
	{
		if(wantSource != SOURCE_PLAY) 
			return;
		
		if(wantChannelIndex < 0 || wantChannelIndex != nChannel) 
		{
			return;
		}
		
		if(mbMute)
			return;
		
		if(mPlayer != null && mPlayer.mAudioTrack != null)
		{		
			if(mPlayer.mAudioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
			{
				Log.d(TAG, "write audio");
				// Writes nLen bytes starting at offset 0 of pAudio.
				mPlayer.mAudioTrack.write(pAudio, 0, nLen); 
			}	
		}
	}
	
	public void InputDvrNetAdpcm(int nChannel, int adpcmData, int adpcmSize)
	{
		if(wantSource != SOURCE_LIVE) 
			return; 
		
		if(wantChannelIndex < 0 || wantChannelIndex != nChannel) 
		{
			return;
		}
		
		if(mbMute)
			return;
		
		if(mPlayer != null && jniKView != null)
		{		
			short[] wav = new short[320];
			Log.d(TAG, "InputDvrNetAdpcm(" + nChannel + ", "+ adpcmData + ", " + adpcmSize 
					+ ", "+ wav.length + ")" );							
			// The decoder fills the 320-sample buffer, and a positive result is required before
			// anything is written.
			int result = jniKView.adpcmDvrNetDecode(adpcmData, adpcmSize, wav);	
			Log.d(TAG, "adpcmDvrNetDecode returns " + result);
			if(result > 0 && mPlayer.mAudioTrack != null && mPlayer.mAudioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING)
			{
				Log.d(TAG, "write audio");
				mPlayer.mAudioTrack.write(wav, 0, wav.length); 
			}	
		}
	}
}
