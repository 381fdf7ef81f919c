/*
 * Carries a chunk of 16-bit samples with the same sequence, use-count and timestamp fields as
 * AVChunk.
 */
package com.evvidor.llyr.AVCodec.AudioCodec;

public final class AudioChunkShorts
{
public short[] chunk;
public int seqNo,uses;
public byte timeStampMode;
public long timeStampA;
public long timeStampB;
}
