/*
 * Collects incoming A-law bytes into 1600-byte blocks and decodes each full block to 16-bit PCM
 * for an AudioTrack. A producer calls addToDecode, which hands a full block over through
 * mDecodeBuffer. The run loop polls decode every 5 ms, and decode consumes that block and clears
 * it. addPlugin must supply the decoder and track before anything is played, and stopRun ends the
 * loop.
 */
package com.evvidor.JarKView2016.Tx;

import android.media.AudioTrack;

import tw.com.evvidor.G711;

public final class AudioDecoder4Tx {

    public final class ThreadG711aDecode extends Thread {
        private G711 mG711Decoder;
        private AudioTrack mAudioTrack;
        /**
         * Declared volatile so that the loop in run sees a stopRun call made from another thread.
         */
        private volatile boolean mStop = false; 
        private DataBuffer mRecvBuffer = new DataBuffer();
        private DataBuffer mDecodeBuffer = null;
        
        public void stopRun() {
            mStop = true;
            mG711Decoder = null;
            mAudioTrack = null;
        }

        public void addPlugin(G711 g711, AudioTrack audioTrack) {
            mG711Decoder = g711;
            mAudioTrack = audioTrack;
        }

        public void addToDecode(byte[] src, int size) {
            // The current block is handed off when the next chunk would not fit. For example, with
            // 1500 bytes used, a 160-byte chunk needs 1660 bytes, so the 1500-byte block moves to
            // mDecodeBuffer and the chunk starts a fresh block.
            if (mRecvBuffer.uses + size > mRecvBuffer.data.length) {
                mDecodeBuffer = mRecvBuffer;
                mRecvBuffer = new DataBuffer();
            }
            System.arraycopy(src, 0, mRecvBuffer.data, mRecvBuffer.uses, size);
            mRecvBuffer.uses += size;
        }

        private void decode() {
            // The plugins are read into locals once, so a concurrent stopRun that nulls the fields
            // cannot change them between the checks and the calls.
            G711 g711 = mG711Decoder;
            AudioTrack audioTrack = mAudioTrack;
            if (mDecodeBuffer != null && g711 != null) {
                // Each A-law byte decodes to one PCM sample.
                short[] dst = new short[mDecodeBuffer.uses];
                if (g711.decodeALaw(mDecodeBuffer.data, 
                        dst, dst.length) == 0 && audioTrack != null) {
                    audioTrack.write(dst, 0, dst.length);
                }
                // The block is released whether or not it was decoded and written, so every block
                // is processed at most once.
                mDecodeBuffer = null;
            }
        }

        @Override
        public void run() {
            while (!mStop) {
                decode();
                
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        private class DataBuffer {
            byte[] data = new byte[1600];
            int uses = 0;
        }
    }
    
    public void frameInput(byte[] frameHeader, byte[] frameData) {
        
    }
    
}
