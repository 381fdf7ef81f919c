/*
 * Same streaming AudioTrack wrapper as AudioPlayer, plus a stored device id, channel index and
 * audio-source value that callers compare against incoming audio. accordance sets the three
 * values. matchingABC requires all three to be equal, while matchingABc requires the same device
 * and channel and at least one shared source bit. The initializer leaves the three fields at 0, so
 * before accordance matchingABC matches only device 0, channel 0, source 0, and matchingABc
 * matches nothing.
 */
package com.evvidor.llyr.AVRenderer;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

public final class DVRAudioPlayer
{
	private AudioTrack mAudioTrack;
	/**
	 * Monitor object for the two queues; uninit notifies on it after clearing them.
	 */
	private byte[] mLock;
	private LinkedList<byte[]> mAudioDataB;
	private LinkedList<short[]> mAudioDataW;
	private int mDvrId;
	private int mChannelIndex;
	private int mAudioSource;
	{
		mAudioTrack = null;
		mLock = new byte[0];
		mAudioDataB = new LinkedList<byte[]>();
		mAudioDataW = new LinkedList<short[]>();
	}
	// Returns 0 on success, 1 if already initialized, or the error from getMinBufferSize.
	public synchronized int init(int sampleRateInHz, int channelConfig, int audioFormat)
	{
		if(null == mAudioTrack) {
			int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
			if(1 <= minBufferSize) {
				mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
				return 0;
			}
			return minBufferSize;
		}
		return 1;
	}
	public synchronized int uninit()
	{
		if(null != mAudioTrack) {
			synchronized(mLock) {
				mAudioDataB.clear();
				mAudioDataW.clear();
				mLock.notify();
			}
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
		return 0;
	}
	private synchronized void play()
	{
		if(null != mAudioTrack) {
			if(AudioTrack.PLAYSTATE_PLAYING != mAudioTrack.getPlayState()) {
				mAudioTrack.play();
			}
		}
	}
	private void pause()
	{
		if(null != mAudioTrack) {
			if(AudioTrack.PLAYSTATE_PAUSED != mAudioTrack.getPlayState()) {
				mAudioTrack.pause();
				mAudioTrack.flush();
			}
		}
	}
	private void stop()
	{
		if(null != mAudioTrack) {
			if(AudioTrack.PLAYSTATE_STOPPED != mAudioTrack.getPlayState()) {
				mAudioTrack.pause();
				mAudioTrack.flush();
				mAudioTrack.stop();
			}
		}
	}
	public void play(byte[] audioData)
	{
		if(null != mAudioTrack) {
			play();
			synchronized(mLock) {
				mAudioDataB.add(audioData);
			}
		}
	}
	public void play(short[] audioData)
	{
		if(null != mAudioTrack) {
			play();
			synchronized(mLock) {
				mAudioDataW.add(audioData);
			}
		}
	}
	public void accordance(int dvrId, int channelIndex, int audioSource)
	{
		mDvrId = dvrId;
		mChannelIndex = channelIndex;
		mAudioSource = audioSource;
	}
	public boolean matchingABC(int dvrId, int channelIndex, int audioSource)
	{
		// A negative stored device id or channel index disables matching, so storing -1 through
		// accordance makes both checks return false.
		if(0 <= mDvrId && 0 <= mChannelIndex) {
			if(mDvrId == dvrId && mChannelIndex == channelIndex) {
				if(mAudioSource == audioSource) {
					return true;
				}
			}
		}
		return false;
	}
	// Like matchingABC, but the audio source is compared as a bit mask.
	public boolean matchingABc(int dvrId, int channelIndex, int audioSource)
	{
		if(0 <= mDvrId && 0 <= mChannelIndex) {
			if(mDvrId == dvrId && mChannelIndex == channelIndex) {
				// Example: stored source 3 and argument 2 give 3 & 2 = 2, a match; argument 4
				// gives 0, no match.
				if(0 != (mAudioSource&audioSource)) {
					return true;
				}
			}
		}
		return false;
	}
}
