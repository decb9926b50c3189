/*
 * Thread base with a volatile run flag that subclasses poll in run. SafeStart starts the thread
 * only while the flag is clear. SafeStop clears the flag, interrupts and joins. A Thread can start
 * only once, so a stopped SafeThread cannot be restarted.
 */
package com.tutk.Thread;

public abstract class SafeThread extends Thread {

    public static String Tag = "SafeThread :";
    protected volatile boolean isRunFlag = false;

    public void SafeStart() {
        if (!isRunFlag) {
            setRunFlag(true);
            start();
        }
    }

    public void SafeStop() {
        if (isRunFlag) {
            setRunFlag(false);
            TryJoin();
        }
    }

    public boolean isRunFlag() {
        return isRunFlag;
    }

    public void setRunFlag(boolean isRunFlag) {
        this.isRunFlag = isRunFlag;
    }

    public void TryJoin() {
        // interrupt wakes a sleeping run loop so join returns promptly; an interrupt of the caller
        // during join is swallowed.
        try {
            interrupt();
            join();
        } catch (InterruptedException e) {

        }
    }
}
