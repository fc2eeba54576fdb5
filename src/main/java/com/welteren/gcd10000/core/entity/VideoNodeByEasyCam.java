package com.welteren.gcd10000.core.entity;

/**
 * EasyCam 音视频帧缓存节点
 */
public class VideoNodeByEasyCam
{
    public boolean isPlayback;
    public Header m_header = new Header();

    public static class Header
    {
        /** 1 = key frame */
        public int frametype;
    }
}
