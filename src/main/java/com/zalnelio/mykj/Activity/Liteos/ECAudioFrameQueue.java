/*
 * Buffers audio frames between a producer that calls add and a consumer that calls take, with a
 * capacity fixed at construction. Each frame's bytes are copied and stored with its size, time
 * stamp, pts and serial in a SparseArray under keys 0 to 4. take unpacks those keys in the same
 * order into the subclass's onTake.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class ECAudioFrameQueue {

    private ArrayBlockingQueue<SparseArray<Object>> mQueue;

    public ECAudioFrameQueue(int size) {
        mQueue = new ArrayBlockingQueue<SparseArray<Object>>(size);
    }

    public int size() {
        return mQueue.size();
    }

    public void clear() {
        mQueue.clear();
    }

    /**
     * 取出一帧数据
     */
    public boolean take() throws InterruptedException {
        // Blocks until a frame arrives; the boolean returned is whatever onTake returns.
        SparseArray<Object> sa = mQueue.take();
        boolean r = onTake((byte[]) sa.get(0), (int) sa.get(1), (int) sa.get(2), (long) sa.get(3), (int) sa.get(4));
        return r;
    }

    protected abstract boolean onTake(byte[] frameData, int frameSize, int timeStamp, long pts, int serial);

    /**
     * 将一帧数据加入缓冲区
     */
    public boolean add(byte[] frameData, int frameSize, int timeStamp, long pts, int serial) {
        SparseArray<Object> sa = new SparseArray<Object>();
        // Only the first frameSize bytes are copied, so the caller may reuse its buffer after add
        // returns; a frameSize larger than frameData.length throws.
        byte[] temp = new byte[frameSize];
        System.arraycopy(frameData, 0, temp, 0, frameSize);
        sa.put(0, temp);
        sa.put(1, frameSize);
        sa.put(2, timeStamp);
        sa.put(3, pts);
        sa.put(4, serial);
        // Drops the frame and returns false when the queue is full instead of blocking.
        return mQueue.offer(sa);
    }
}
