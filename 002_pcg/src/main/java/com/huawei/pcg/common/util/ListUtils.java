/*
 * Small list helpers: a null-safe non-empty check, and a splitter that cuts a list into
 * consecutive chunks of a fixed size.
 */
package com.huawei.pcg.common.util;

import java.util.LinkedList;
import java.util.List;

/**
 * 提供常用list的操作方法
 */
public final class ListUtils
{

    private ListUtils()
    {
    }

    /**
     * 检查list是否不为空
     * @param list
     * @return
     */
    public static boolean isListNotEmpty(List<?> list)
    {
        // Null and empty lists both give false.
        return null != list && !list.isEmpty();
    }

    /**
     * 将一个list按设定的数目分页成多个list
     * 
     * @param originList
     *            原始list
     * @param onceNum
     *            分页list的最大数量
     * @param <T>
     *            list对象
     * @return list的集合
     */
    public static <T> List<List<T>> splitList(List<T> originList, int onceNum)
    {
        List<List<T>> rsList = new LinkedList<List<T>>();
        int toIndex=0;
        // onceNum must be positive. Size 5 with onceNum 2 gives ranges [0,2), [2,4) and [4,5), the
        // last clamped to the size. Chunks are subList views of originList, so structural changes
        // to it invalidate them.
        for (int fromIndex = 0; fromIndex < originList.size(); fromIndex = fromIndex + onceNum)
        {
            toIndex =fromIndex +onceNum;
            if (toIndex >=originList.size())
            {
                toIndex =originList.size();
            }
            rsList.add(originList.subList(fromIndex, toIndex));
        }

        return rsList;
    }
}
