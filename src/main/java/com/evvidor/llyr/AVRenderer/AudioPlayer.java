/*
 * Wraps one streaming AudioTrack on the music stream and appends incoming PCM chunks, as bytes or
 * 16-bit shorts, to two lists guarded by mLock. Each play(...) call does nothing until init has
 * built the track. Once it has, the call starts playback if the track is not already playing, then
 * queues the chunk. uninit empties both lists and signals mLock before stopping and releasing the
 * track, after which init may build a new one.
 */
package com.evvidor.llyr.AVRenderer;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.LinkedList;

public final class AudioPlayer
{
	private AudioTrack mAudioTrack;
	/**
	 * Zero-length array used only as the monitor for both lists.
	 */
	private byte[] mLock;
	private LinkedList<byte[]> mAudioDataB;
	private LinkedList<short[]> mAudioDataW;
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
			// getMinBufferSize reports errors as negative codes, so only a positive size creates
			// the track, and the track's buffer is exactly that minimum.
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
}
