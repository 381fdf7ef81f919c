/*
 * Implements the stepping codec contract, and setup keeps the sample rate, channel count and bit
 * depth in its private fields. The four conversion methods take chunks of either form.
 */
package com.evvidor.llyr.AVCodec.AudioCodec;

import com.evvidor.llyr.AVCodec.AVChunk;

public final class G711a extends AbstractSteppingAudioCodec // G.711A
{
private int mSmapleRate;
private int mChannels;
private int mBits;

void setup(int samplerate,int channels,int bits)
    {
    mSmapleRate = samplerate;
    mChannels = channels;
    mBits = bits;
    }

AudioChunkShorts shortChunk(AudioChunkShorts ck)
    {
    return null;
    }

AVChunk byteChunk(AudioChunkShorts ck)
    {
    return null;
    }

AudioChunkShorts shortChunk(AVChunk ck)
    {
    return null;
    }

AVChunk byteChunk(AVChunk ck)
    {
    return null;
    }
}
