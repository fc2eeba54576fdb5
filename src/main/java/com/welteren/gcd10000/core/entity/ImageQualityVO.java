package com.welteren.gcd10000.core.entity;

import java.io.Serializable;

/**
 * 通道码流质量
 */
public class ImageQualityVO implements Serializable
{
    private VideoVO video;

    public VideoVO getVideo()
    {
        return video;
    }

    public void setVideo(VideoVO video)
    {
        this.video = video;
    }

    public static class VideoVO implements Serializable
    {
        /** quality as a decimal string */
        private String quality;

        public String getQuality()
        {
            return quality;
        }

        public void setQuality(String quality)
        {
            this.quality = quality;
        }
    }
}
