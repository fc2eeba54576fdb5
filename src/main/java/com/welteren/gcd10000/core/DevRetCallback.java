package com.welteren.gcd10000.core;

import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.List;

/**
 * 设备查询结果回调
 */
public class DevRetCallback
{
    public interface GetRecordInfoByDayListener
    {
        void onSuccess(List<RecordListVO> list);

        void onFail(String msg);
    }
}
