/*
 * Carries one media payload as an untyped object, together with a sequence number, a use count, a
 * timestamp mode and two timestamps.
 */
package com.evvidor.llyr.AVCodec;

public final class AVChunk
{
public Object chunk;
public int seqNo,uses;
public byte timeStampMode;
public long timeStampA;
public long timeStampB;
}
