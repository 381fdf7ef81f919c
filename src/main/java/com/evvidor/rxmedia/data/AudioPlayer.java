/*
 * Plays PCM audio through a streaming AudioTrack that a background thread feeds. The constructor
 * builds the track with default settings and starts a thread. While isLooping is true, that thread
 * takes at most one byte chunk and one short chunk per pass from two queues and writes them to the
 * track. write() starts playback and appends to a queue under the shared lock. destroy ends the
 * loop and empties both queues.
 */
package com.evvidor.rxmedia.data;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

public class AudioPlayer {

	private String TAG = "audio";

	private AudioTrack audioTrack = null;

	int i = 0;

	private boolean isinit = false;

	private boolean isLooping = true;

	// 数据锁，用线程同步机制-锁
	private byte[] lock = new byte[0];

	private LinkedList<byte[]> audioDataList = new LinkedList<byte[]>();

	private LinkedList<short[]> audioDataListW = new LinkedList<short[]>();

	// the channel that current preview is
	int mDvrId = -1;
	int mChannelIndex = -1;

	int mAudioSource = 0;

	public AudioPlayer() {

		// Zero arguments make init fall back to 8000 Hz mono 16-bit; later init calls only log,
		// since isinit is then true.
		init(0, 0, 0);

		Log.v(TAG, "audio init");

		Thread thread = new Thread() {
			@Override
			public void run() {
				while (isLooping) {
					// 数据锁，用线程同步机制-锁
					synchronized (lock) {
						if (!audioDataList.isEmpty()) {
							byte[] dataFirst = audioDataList.poll();

							audioTrack.write(dataFirst, 0, dataFirst.length);
						}

						if (!audioDataListW.isEmpty()) {
							short[] data = audioDataListW.poll();
							audioTrack.write(data, 0, data.length);
						}

					}
				}
			}
		};

		thread.start();
	}

	public void init(int sampleRateInHz, int channelConfig,
			int bitsPerSample) {

		if (sampleRateInHz == 0 || bitsPerSample == 0) {
			sampleRateInHz = 8000;
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			Log.v(TAG, "AudioTrack param is error");
		}

		if (!isinit) {

			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;// 缺省的设置

			// Doubles the platform minimum, e.g. a minimum of 640 bytes gives a 1280-byte stream
			// buffer.
			int bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz,
					channelConfig, audioFormat) * 2;

			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					sampleRateInHz, channelConfig, // 通道设置--单声道
					audioFormat,
					bufferSizeInBytes, AudioTrack.MODE_STREAM);

			isinit = true;

		} else {
			Log.v(TAG, "init audioTrack is inited");
		}
	}

	public void setChannel(int dvrId, int channelIndex, int audioSource) {
		mDvrId = dvrId;
		mChannelIndex = channelIndex;
		mAudioSource = audioSource;

	}

	public boolean isAvailable(int dvrId, int channelIndex, int audioSource) {

		// The default ids of -1 keep this false until setChannel stores non-negative ids; after
		// setChannel(2, 0, 1), only (2, 0, 1) matches.
		if (mDvrId >= 0 && mChannelIndex >= 0 && mDvrId == dvrId
				&& mChannelIndex == channelIndex
				&& mAudioSource == audioSource) {
			return true;
		} else {

			return false;
		}

	}

	public boolean isAudioPlayerInit() {
		return isinit;
	}

	public void write(byte[] buffer) {
		if (null != audioTrack) {
			play();

			// 数据锁，用线程同步机制-锁
			synchronized (lock) {

				audioDataList.add(buffer);
			}
		}
	}

	public void write(short[] buffer) {

		if (null != audioTrack) {

			play();

			// 数据锁，用线程同步机制-锁
			synchronized (lock) {

				audioDataListW.add(buffer);
			}
		}
	}

	public void play() {

		if (null != audioTrack && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.play();
		}
	}

	public void pause() {

		if (null != audioTrack && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
			// flush drops data already written but not yet played, so play resumes with newly
			// written data.
			audioTrack.pause();
			audioTrack.flush();
		}


	}

	public void stop() {
		if (null != audioTrack && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
			// Pausing and flushing first discards buffered audio instead of letting stop play it
			// out.
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.stop();
		}
	}

	public void destroy() {
		if (null != audioTrack) {
			try {

				isLooping = false;

				// 数据锁，用线程同步机制-锁
				synchronized (lock) {
					audioDataList.clear();
					audioDataListW.clear();
					lock.notify();
				}

				// Cleared so a later init call builds a new track.
				isinit = false;

				audioTrack.stop();

			} catch (Exception e) {

			}
		}

	}

}
