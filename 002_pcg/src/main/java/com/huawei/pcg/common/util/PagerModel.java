/*
 * Holds paging state and query conditions for one list query. Two index styles meet here: init and
 * the navigation methods derive fromIndex as a zero-based row offset from currentPage and
 * pageSize, while setFromIndex and setToIndex store bounds taken from a request, as PagerUtil
 * does. buildSMUPageXml writes those bounds back together with realNum. setTotal derives
 * totalPage, which last, isHasNext and isHasPre depend on, so it is called after pageSize is set
 * and before those.
 */
package com.huawei.pcg.common.util;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

public class PagerModel
{
    /**
     * 1-based page number; the navigation methods move it and recompute fromIndex from it.
     */
    private int currentPage = 1;
    
    private int totalPage;
    
    private int pageSize;
    
    /**
     * Starts at 1, but any init call overwrites it with a zero-based offset, so page 1 gives 0.
     */
    private int fromIndex = 1;
    
    private int toIndex;
    
    private int realNum;    
    
    private int currentSize = 0;
    
    private int total;

    private Object obj;
    
    /**
     * Filled in place by PagerUtil with upper-cased field names mapped to values and QUERY_
     * prefixed names mapped to EXACT or INEXACT.
     */
    private Map<String, Object> queryMap = new HashMap<String, Object>();
    
    private String orderField;
    
    private String order;
    
    private String queryType;
    
    private String orgCode;
    
    private String suborgIncluded;
    

    /**
     * 首页
     */
    public void first()
    {
        init(1);
    }
    
    /**
     * 首页
     * @param pgSize int
     */
    public void first(int pgSize)
    {
        init(1, pgSize);
    }

    /**
     * 下一页
     */
    public void next()
    {
        currentPage += 1;
        init(currentPage);
    }

    /**
     * 上一页
     */
    public void pre()
    {
        // Nothing stops the page dropping below 1: calling this on page 1 gives page 0 and, with
        // pageSize 10, fromIndex -10, so callers check isHasPre first.
        currentPage -= 1;
        init(currentPage);
    }
    
    /**
     * 最后一页
     */
    public void last()
    {
        // Depends on setTotal having run; with totalPage still 0 the page becomes 0 and the offset
        // negative.
        currentPage = totalPage;
        init(currentPage);
    }
    
    /**
     * buildSMUPageXml
     * @param root Element
     */
    public void buildSMUPageXml(Element root)
    {
        // Each call adds a new PageInfo child to root, so calling twice produces two PageInfo
        // elements.
        Element pageInfoE = root.addElement("PageInfo");
        Element realNumE = pageInfoE.addElement("RealNum");
        Element fromIndexE = pageInfoE.addElement("FromIndex");
        Element toIndexE = pageInfoE.addElement("ToIndex");
        realNumE.addText(getRealNum() + "");
        fromIndexE.addText(getFromIndex() + "");
        toIndexE.addText(getToIndex() + "");
    }
    

    /**
     * init
     * @param curPage int
     * @param pgSize int
     */
    public void init(int curPage, int pgSize)
    {
        currentPage = curPage;
        // A page size below 1 falls back to 10, e.g. init(3, 0) gives pageSize 10 and fromIndex
        // 20.
        if (pgSize < 1)
        {
            pageSize = 10;
        }
        else
        {
            pageSize = pgSize;
        }
        // 查询开始行为(当前页-1)*每页大小
        fromIndex = (currentPage - 1) * pageSize;
        
    }
    /**
     * init
     * @param curPage int
     */
    public void init(int curPage)
    {
        currentPage = curPage;      
        // Reuses the stored pageSize, which is 0 until set, so every page then maps to offset 0.
        fromIndex = (currentPage - 1) * pageSize;
      
    }
    
    /**
     * 设置结果总数, 单位：次
     * @param tot int
     */
    public void setTotal(int tot)
    {
        total = tot;
        // Ceiling division: total 25 with pageSize 10 gives 2 full pages plus remainder 5, so 3
        // pages; total 0 gives 0 pages. pageSize must be non-zero here or the division throws
        // ArithmeticException.
        int pageCount = total / pageSize;
        int remainder = total % pageSize;
        if (0 != remainder)
        {
            pageCount += 1;
        }
        totalPage = pageCount;
    }
    
    /**
     * 返回结果总数, 单位：次
     * @return int
     */
    public int getTotal()
    {
        return total;
    }
    
    /**
     * isHasNext
     * @return boolean
     */
    public boolean isHasNext()
    {
        // False when currentPage already equals or exceeds totalPage, including when totalPage is
        // 0.
        return (currentPage < totalPage);
    }
    
    /**
     * isHasPre
     * @return boolean
     */
    public boolean isHasPre()
    {
        return (currentPage > 1);
    }

    /**
     * 
     * @return int
     */
    public int getRealNum()
    {
        return realNum;
    }
    
    /**
     * 
     * @return int
     */
    public int getFromIndex()
    {
        return fromIndex;
    }
    
    /**
     * 
     * @return int
     */
    public int getToIndex()
    {
        return toIndex;
    }
    
    
    /**
     * getQueryMap
     * @return Map<String, Object>
     */
    public Map<String, Object> getQueryMap()
    {
        // Returns the live map, not a copy, so callers add query conditions to it directly.
        return queryMap;
    }
    
    /**
     * 
     * @return int
     */
    public int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * 
     * @param currentPage int
     */
    public void setCurrentPage(int currentPage)
    {
        this.currentPage = currentPage;
    }

    /**
     * 
     * @return int
     */
    public int getTotalPage()
    {
        return totalPage;
    }

    /**
     * 
     * @param totalPage int
     */
    public void setTotalPage(int totalPage)
    {
        this.totalPage = totalPage;
    }

    /**
     * 
     * @return int
     */
    public int getPageSize()
    {
        return pageSize;
    }

    /**
     * 
     * @param pageSize int
     */
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    /**
     * 
     * @param fromIndex int
     */
    public void setFromIndex(int fromIndex)
    {
        this.fromIndex = fromIndex;
    }

    /**
     * 
     * @param toIndex int
     */
    public void setToIndex(int toIndex)
    {
        this.toIndex = toIndex;
    }

    /**
     * 
     * @param realNum int
     */
    public void setRealNum(int realNum)
    {
        this.realNum = realNum;
    }
    
    /**
     * 
     * @return int
     */
    public int getCurrentSize()
    {
        return currentSize;
    }

    /**
     * 
     * @param currentSize int
     */
    public void setCurrentSize(int currentSize)
    {
        this.currentSize = currentSize;
    }

    /**
     * getObj
     * @return Object
     */
    public Object getObj()
    {
        return obj;
    }

    /**
     * setObj
     * @param obj Object
     */
    public void setObj(Object obj)
    {
        this.obj = obj;
    }

    /**
     * 
     * @param queryMap Map<String, Object>
     */
    public void setQueryMap(Map<String, Object> queryMap)
    {
        this.queryMap = queryMap;
    }

    /**
     * getOrderField
     * @return String
     */
    public String getOrderField()
    {
        return orderField;
    }

    /**
     * 
     * @param orderField String
     */
    public void setOrderField(String orderField)
    {
        this.orderField = orderField;
    }

    /**
     * 
     * @return String
     */
    public String getOrder()
    {
        return order;
    }

    /**
     * 
     * @param order String
     */
    public void setOrder(String order)
    {
        this.order = order;
    }

    /**
     * 
     * @return String
     */
    public String getQueryType()
    {
        return queryType;
    }

    /**
     * 
     * @param queryType String
     */
    public void setQueryType(String queryType)
    {
        this.queryType = queryType;
    }

    /**
     * 
     * @return String
     */
    public String getOrgCode()
    {
        return orgCode;
    }

    /**
     * 
     * @param orgCode String
     */
    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
    }

    /**
     * 
     * @return String
     */
    public String getSuborgIncluded()
    {
        return suborgIncluded;
    }

    /**
     * 
     * @param suborgIncluded String
     */
    public void setSuborgIncluded(String suborgIncluded)
    {
        this.suborgIncluded = suborgIncluded;
    }
    
}
