/*
 * A thread that spins in run until stopByUser clears the flag. Because the flag is volatile, that
 * write becomes visible to the running loop.
 */
package com.evvidor.KView15;

class ThreadConnection extends Thread{
    private final long mThreadTimeStart;
    private volatile int mFlagThread=1;
    public ThreadConnection(){
        mThreadTimeStart = System.currentTimeMillis();
    }
    public void stopByUser(){
        mFlagThread = 0;
    }
    @Override
    public void run() {
        super.run();

        while(mFlagThread>0) {
        }
    }
}
