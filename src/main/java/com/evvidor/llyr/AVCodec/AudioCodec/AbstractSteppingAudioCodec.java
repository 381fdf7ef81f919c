/*
 * Declares a codec contract: it is configured once through setup, and then converts chunks in four
 * directions between short-sample chunks and byte chunks.
 */
package com.evvidor.llyr.AVCodec.AudioCodec;

import com.evvidor.llyr.AVCodec.AVChunk;

abstract class AbstractSteppingAudioCodec
{
abstract void setup(int samplerate,int channels,int bits);
abstract AudioChunkShorts shortChunk(AudioChunkShorts ck);
abstract AVChunk byteChunk(AudioChunkShorts ck);
abstract AudioChunkShorts shortChunk(AVChunk ck);
abstract AVChunk byteChunk(AVChunk ck);
}
