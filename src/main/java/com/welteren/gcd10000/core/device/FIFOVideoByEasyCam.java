/*
 * Bounded first-in-first-out buffer of video or audio frame nodes between a producer and a
 * consumer. On overflow, push drops the oldest node and the non-key frames after it, up to the
 * next key frame (frametype 1). A video queue then discards incoming non-key frames until a key
 * frame arrives. Playback pushes beyond PLAYBACK_LIMIT ask the device to suspend sending, tracked
 * by flags on the shared P2PNewDev instance.
 */
package com.welteren.gcd10000.core.device;

import android.util.Log;

import com.welteren.gcd10000.core.entity.VideoNodeByEasyCam;
import com.welteren.gcd10000.core.logging.CoreLog;
import com.linkwil.easycamsdk.EasyCamApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环视频缓存区
 */
public class FIFOVideoByEasyCam
{
    // 使用时注意将缓存的数据及时弹出。
    // 默认的最大队列大小
    public static final int DEFAULT_SIZE = 60;

    public static final int MAX_SIZE     = 240;
    public static final int MIN_SIZE     = 100;

    /**
     * Node count above which a playback push triggers record suspension on the device.
     */
    public static final int PLAYBACK_LIMIT  = 200;

    /**
     * Both constructors overwrite this with their size argument.
     */
    private int m_maxSize                   = DEFAULT_SIZE;
    private List<VideoNodeByEasyCam> m_nodes= new ArrayList<VideoNodeByEasyCam>();
    /**
     * Scratch list for one trim; it is emptied after each use.
     */
    private List<VideoNodeByEasyCam> m_deleteNodes= new ArrayList<VideoNodeByEasyCam>();

    private boolean m_isAudio               = false;
    private boolean m_waitingKeyFrame       = false;

    /**
     * Device handle passed to SetRecordSuspended.
     */
    private int h264_handle;
    public FIFOVideoByEasyCam(int handle,int size)
    {
        this.m_maxSize = size;
        this.h264_handle=handle;
    }

    public FIFOVideoByEasyCam(int handle, int size, boolean isAudio)
    {
        this.m_maxSize = size;
        this.h264_handle=handle;
        this.m_isAudio=isAudio;
    }

    public int size()
    {
        return m_nodes.size();
    }

    public synchronized boolean isEmpty()
    {
        return m_nodes.isEmpty();
    }

    public synchronized void push(VideoNodeByEasyCam node)
    {
        CoreLog.debug("core_", "FIFOVideoByEasyCam is Audio:" + m_isAudio
                         +" node size:"+m_nodes.size());
        // 回放缓存过多时暂停设备录像发送
        if(m_nodes.size()>PLAYBACK_LIMIT && node.isPlayback)
        {
            // Suspends only when neither the audio nor the video flag is set, so one suspension
            // call covers both streams.
            if(!P2PNewDev.getInstance().audioRecordSuspended && !P2PNewDev.getInstance().videoRecordSuspended)
            {
                CoreLog.info("core_", "SetRecordSuspended+"
                + "handle:" + h264_handle
                + " true "
                + "PLAYBACK_LIMIT_MAX:" + PLAYBACK_LIMIT
                + " isAudio:" + m_isAudio);
                EasyCamApi.getInstance().SetRecordSuspended(h264_handle,true);
                if(m_isAudio)
                    P2PNewDev.getInstance().audioRecordSuspended = true;
                else
                    P2PNewDev.getInstance().videoRecordSuspended = true;
            }
        }
        // Example: with max 60 and 61 nodes, node 0 is removed and the following nodes are removed
        // up to, but not including, the first key frame. With no key frame left, every remaining
        // node goes.
        if (m_nodes.size() > m_maxSize)  // 超过最大节点数时，删除最早的节点及其后直到关键帧前的非关键帧
        {
            Log.e("test_node","buffer is over "+m_nodes.size());
            {
                if(!m_isAudio)
                    m_waitingKeyFrame = true;

                m_nodes.remove(0); //删除最早的节点
                for (VideoNodeByEasyCam n : m_nodes)
                {
                    if (n.m_header.frametype == 1)
                        break;
                    else
                        m_deleteNodes.add(n);
                }
            }
            Log.e("test_node","buffer is over "+" deleteNodes:"+m_deleteNodes.size());
            m_nodes.removeAll(m_deleteNodes);
            m_deleteNodes.clear();

            // The new node is added in both branches; a video key frame also ends the wait.
            if(!m_isAudio && (node.m_header.frametype == 1))
            {
                m_waitingKeyFrame = false;
                m_nodes.add(node);
            }
            else
            {
                m_nodes.add(node);
            }
        }
        else if (m_waitingKeyFrame)   // 等待关键帧期间丢弃非关键帧
        {
            // While waiting, non-key frames are dropped silently.
            if (node.m_header.frametype == 1)
            {
                m_waitingKeyFrame = false;
                m_nodes.add(node);
            }
        }
        else
        {
            m_nodes.add(node);
        }
    }

    /**
     * Returns the oldest node, or null when empty.
     */
    public synchronized VideoNodeByEasyCam pop()
    {
        if (m_nodes.isEmpty())
            return null;

        VideoNodeByEasyCam n = m_nodes.get(0);
        m_nodes.remove(n);
        return n;
    }

    public synchronized void clear()
    {
        if (!m_nodes.isEmpty())
            m_nodes.clear();
    }

    public int getMaxSize()
    {
        return m_maxSize;
    }

    /**
     * Not synchronized; the new limit applies from the next push.
     */
    public void setMaxSize(int size)
    {
        m_maxSize = size;
    }
}
