/*
 * Implements the stepping codec contract and holds a reference to another codec of the same
 * abstract type, which getCodec exposes.
 */
package com.evvidor.llyr.AVCodec.AudioCodec;

import com.evvidor.llyr.AVCodec.AVChunk;

public final class SteppingAudioCodec extends AbstractSteppingAudioCodec
{
/**
 * getCodec returns this field directly, so callers get null while it is unset.
 */
private AbstractSteppingAudioCodec mCodec;

public SteppingAudioCodec()
    {
    }

public AbstractSteppingAudioCodec getCodec()
    {
    return mCodec;
    }

void setup(int samplerate,int channels,int bits)
    {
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
