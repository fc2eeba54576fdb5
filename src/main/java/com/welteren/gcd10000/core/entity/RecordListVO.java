package com.welteren.gcd10000.core.entity;

/**
 * 设备存储卡上的一段录像
 */
public class RecordListVO
{
    /** yyyyMMdd HH:mm:ss */
    private String start_time;
    private String end_time;
    private String channel;
    /** normal, motion, time, alarm, ai */
    private String type;

    public String getStart_time()
    {
        return start_time;
    }

    public void setStart_time(String start_time)
    {
        this.start_time = start_time;
    }

    public String getEnd_time()
    {
        return end_time;
    }

    public void setEnd_time(String end_time)
    {
        this.end_time = end_time;
    }

    public String getChannel()
    {
        return channel;
    }

    public void setChannel(String channel)
    {
        this.channel = channel;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
