/*
 * Turns the path-to-values map of a parsed request into a PagerModel. packPagerModelBean first
 * requires FromIndex and ToIndex as digit strings with 1 <= from <= to. It then pairs QueryField
 * Field, Value and QueryType entries by position into the model's query map, escaping SQL wildcard
 * characters for inexact searches, and finally reads a single order field and direction. Missing
 * required elements raise EIVSException code 5001 and invalid values code 2; optional elements
 * that are absent are simply left out.
 */
package com.huawei.pcg.common.util;

import com.huawei.pcg.common.exception.EIVSException;
import com.huawei.pcg.common.logger.MyLogger;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class PagerUtil
{
    /**
     * SEARCH_EXACT 
     */
    public static final String SEARCH_EXACT = "EXACT";
    /**
     * SEARCH_INEXACT
     */
    public static final String SEARCH_INEXACT = "INEXACT";
    
    /**
     * SEARCH_EXACT_PRIX
     */
    public static final String SEARCH_EXACT_PRIX = "QUERY_";
    
    /**
     * NODE_PATH_ORG_CODE
     */
    public static final String NODE_PATH_ORG_CODE = "Content/ORG_INFO/ORG_CODE";
    
    /**
     * NODE_PATH_SUBORG_INCLUDED
     */
    public static final String NODE_PATH_SUBORG_INCLUDED = "Content/ORG_INFO/SUBORG_INCLUDED";
    
    /**
     * NODE_PATH_FROM_INDEX
     */
    public static final String NODE_PATH_FROM_INDEX = "Content/PageInfo/FromIndex";
    
    /**
     * NODE_PATH_TO_INDEX
     */
    public static final String NODE_PATH_TO_INDEX = "Content/PageInfo/ToIndex";
    
    /**
     * NODE_PATH_QUERY_FIELD
     */
    public static final String NODE_PATH_QUERY_FIELD = "Content/PageInfo/QueryCond/QueryField/Field";
    
    /**
     * NODE_PATH_QUERY_VALUE
     */
    public static final String NODE_PATH_QUERY_VALUE = "Content/PageInfo/QueryCond/QueryField/Value";
    
    /**
     * The three QueryField paths are read in parallel, so the n-th Field, Value and QueryType
     * entries form one condition.
     */
    public static final String NODE_PATH_QUERY_TYPE = "Content/PageInfo/QueryCond/QueryField/QueryType";
    
    public static final String NODE_PATH_ORDER_FIELD = "Content/PageInfo/OrderCond/OrderField";
    
    public static final String NODE_PATH_ORDER = "Content/PageInfo/OrderCond/Order";
    
    /**
     * LOG
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * PagerUtil
     */
    private PagerUtil()
    {
        
    }
    /**
     * 构建pager实体类
     * @param businessMap Map<String, List<String>>
     * @return PagerModel
     * @throws EIVSException EIVSException
     */
    public static PagerModel packPagerModelBean(Map<String, List<String>> businessMap) throws EIVSException
    {
        PagerModel pagerModel = new PagerModel();
        Map<String, Object> queryMap = pagerModel.getQueryMap();

        int fromIndex = 0;
        int toIndex = 0;
        // 判断起始索引号和结束索引号的有效性
        fromIndex = Integer.parseInt(checkParam(businessMap, NODE_PATH_FROM_INDEX, "^\\d*$"));
        // Both values pass a digits-only pattern, but one beyond int range, such as 3000000000,
        // still makes Integer.parseInt throw NumberFormatException rather than EIVSException.
        toIndex = Integer.parseInt(checkParam(businessMap, NODE_PATH_TO_INDEX, "^\\d*$"));
        checkFromIndexAndToIndex(fromIndex, toIndex);
        // These are the request's 1-based bounds, e.g. 1 and 10 for the first ten rows; they are
        // stored as given, unlike the offset PagerModel.init computes.
        pagerModel.setFromIndex(fromIndex);
        pagerModel.setToIndex(toIndex);

        // 判断实体元素字段、字段值、查询方式的列表是否有效
        List<String> fieldList = checkElementNullorEmpty(businessMap, NODE_PATH_QUERY_FIELD, false, false);
        // Passing false, false makes these lookups never throw: an absent element yields null, and
        // any null list skips the whole condition block below.
        List<String> valueList = checkElementNullorEmpty(businessMap, NODE_PATH_QUERY_VALUE, false, false);
        List<String> queryTypeList = checkElementNullorEmpty(businessMap, NODE_PATH_QUERY_TYPE, false, false);

        // 业务map构建
        if (null != fieldList && null != valueList && null != queryTypeList)
        {
            // The three lists are paired by position. valueList and queryTypeList must be at least
            // as long as fieldList; otherwise the request is rejected.
            if (valueList.size() < fieldList.size() || queryTypeList.size() < fieldList.size())
            {
                throw new EIVSException("2", "QueryField element is incomplete.");
            }
            for (int i = 0; i < fieldList.size(); i++)
            { // 假定实体字段、字段值、查询方式的个数是一致的
                // Field and query type are trimmed and upper-cased, the value only trimmed, so "
                // name " with " inexact " becomes NAME and INEXACT while the value keeps its case;
                // StringUtils returns null for null entries.
                String field = StringUtils.upperCase(StringUtils.trim(fieldList.get(i)));
                String value = StringUtils.trim(valueList.get(i));
                String queryType = StringUtils.upperCase(StringUtils.trim(queryTypeList.get(i)));

                // Conditions with an empty field or value are dropped together with their query
                // type.
                if (StringUtils.isNotEmpty(field) && StringUtils.isNotEmpty(value))
                {
                    // sql转义
                    if (SEARCH_INEXACT.equals(queryType)
                        && (value.contains("\\") || value.contains("%") || value.contains("_")))
                    {
                        // Order matters: backslashes are doubled first so that those added before
                        // % and _ are not doubled again, e.g. "5%_a\b" becomes "5\%\_a\\b". This
                        // only happens for INEXACT values containing \, % or _.
                        value = value.replaceAll("\\\\", "\\\\\\\\"); // 先转义反斜杠
                        // replaceAll treats a backslash in the replacement as an escape, which is
                        // why the source needs eight backslashes to emit two and four to emit one
                        // before % or _.
                        value = value.replaceAll("\\%", "\\\\%"); // 后转义%
                        value = value.replaceAll("\\_", "\\\\_"); // 最后转义_
                    }

                    // The value is stored under the upper-cased field name; a repeated field
                    // overwrites the earlier value and type.
                    queryMap.put(field, value);

                    // 添加查询后缀
                    String queryTypeName = SEARCH_EXACT_PRIX + field;
                    // Any query type other than EXACT or INEXACT, including empty, falls back to
                    // EXACT, e.g. field NAME with type LIKE stores QUERY_NAME = EXACT.
                    if (StringUtils.isNotEmpty(queryType))
                    {
                        if (SEARCH_EXACT.equals(queryType) || SEARCH_INEXACT.equals(queryType))
                        {
                            queryMap.put(queryTypeName, queryType);
                        }
                        else
                        {
                            queryMap.put(queryTypeName, SEARCH_EXACT);
                        }
                    }
                    else
                    {
                        queryMap.put(queryTypeName, SEARCH_EXACT);
                    }
                }
            }
        }

        // Ordering is read even when no query conditions were given.
        setOrderAndOrderField(businessMap, pagerModel);
        return pagerModel;
    }

    /**
     * 
     * @param businessMap Map<String, List<String>>
     * @param pagerModel PagerModel 
     */
    private static void setOrderAndOrderField(Map<String, List<String>> businessMap, PagerModel pagerModel)
    {
        // order field and order value
        List<String> orderFieldList = businessMap.get(NODE_PATH_ORDER_FIELD);
        List<String> orderValueList = businessMap.get(NODE_PATH_ORDER);

        // Both lists must be present and non-empty; otherwise order field and order stay null.
        if (ListUtils.isListNotEmpty(orderFieldList) && ListUtils.isListNotEmpty(orderValueList))
        {
            // 一个order只对应一个orderfield，不会出现多个orderfield对应一个order的情况
            String orderFieldValue = StringUtils.trim(orderFieldList.get(0));
            String orderValue = StringUtils.trim(orderValueList.get(0));
            if (StringUtils.isNotEmpty(orderFieldValue) && StringUtils.isNotEmpty(orderValue))
            {
                pagerModel.setOrderField(orderFieldValue);
                // The check is case-sensitive, so "up" or "ASC" becomes DOWN; the order field is
                // kept as trimmed, without upper-casing.
                if (!"UP".equals(orderValue) && !"DOWN".equals(orderValue))
                {
                    orderValue = "DOWN";
                }
                pagerModel.setOrder(orderValue);
            }
        }
    }

    /**
     * 判断分页索引的有效性
     * 
     * 
     * @param fromIndex int
     * @param toIndex int
     * @throws EIVSException EIVSException
     */
    private static void checkFromIndexAndToIndex(int fromIndex, int toIndex) throws EIVSException
    {
        // Equal bounds are accepted, e.g. FromIndex 5 with ToIndex 5, while FromIndex 0 is
        // rejected with code 2.
        if (fromIndex < 1)
        {
            throw new EIVSException("2", "from index should be >= 1.");
        }
        if (toIndex - fromIndex < 0)
        {
            LOGGER.info("PagerModel", "packPagerModelBean", "to index should be >= from index.");
            throw new EIVSException("2", "to index should be >= from index.");
        }
    }

    /**
     * 
     * @param businessMap Map<String, List<String>>
     * @param nodeKey String
     * @param regex String
     * @return String
     * @throws EIVSException EIVSException
     */
    private static String checkParam(Map<String, List<String>> businessMap, String nodeKey, String regex)
        throws EIVSException
    {
        // A missing key and a key with an empty list produce the same 5001 error.
        if (!businessMap.containsKey(nodeKey))
        {
            throw new EIVSException("5001", "The [" + nodeKey
                + "] element is nonexistent in xml message.");
        }

        List<String> nodeValueList = businessMap.get(nodeKey);
        if (!ListUtils.isListNotEmpty(nodeValueList))
        {
            throw new EIVSException("5001", "The [" + nodeKey
                + "] element is nonexistent in xml message.");
        }

        // Only the first value is checked. It is matched and returned after trimming.
        String elementText = nodeValueList.get(0);
        // isBlank rejects whitespace-only text before the pattern is checked on the trimmed value,
        // so " 12 " passes and returns "12".
        if (StringUtils.isBlank(elementText) || !StringUtil.validate(elementText.trim(), regex))
        {
            throw new EIVSException("2", "Value of the [" + nodeKey
                + "] element is null or empty string or other illegal parameter.");
        }

        return elementText.trim();
    }

    /**
     * 
     * @param businessMap Map<String, List<String>>
     * @param key String
     * @param isElementMust boolean
     * @param isElementValueMust boolean
     * @return List<String>
     * @throws EIVSException EIVSException
     */
    private static List<String> checkElementNullorEmpty(Map<String, List<String>> businessMap, String key,
        boolean isElementMust, boolean isElementValueMust) throws EIVSException
    {
        // The last path segment, e.g. Value for the query value path, is used only in the error
        // message of checkValueNullOrEmpty.
        String elementName = key.substring(key.lastIndexOf("/") + 1, key.length());
        List<String> elementValueList = businessMap.get(key);

        // 若要判断元素列表是否存在，及其对应元素值列表中元素是否为空字符串
        if (isElementMust)
        {
            // 若元素列表不存在（即值为空），抛出异常
            if (!ListUtils.isListNotEmpty(elementValueList))
            { // list为空
                // Map为空或者map.get()为空即list为空
                throw new EIVSException("5001", "The " + key
                    + " element is not exist or the locaton is wrong!");
            }
            checkValueNullOrEmpty(isElementValueMust, elementValueList, elementName);
        }
        else
        {
            // 若要判断元素列表存在情况下，其对应元素值列表中元素是否为空字符串
            if (ListUtils.isListNotEmpty(elementValueList))
            {
                // When the element is optional, an absent list is returned as null and value
                // checks run only if entries exist.
                checkValueNullOrEmpty(isElementValueMust, elementValueList, elementName);
            }
        }
        return elementValueList;
    }

    /**
     * 
     * @param isElementValueMust boolean
     * @param elementValueList List<String>
     * @param elementName String
     * @throws EIVSException EIVSException
     */
    private static void checkValueNullOrEmpty(boolean isElementValueMust, List<String> elementValueList,
        String elementName) throws EIVSException
    {
        // Only null and "" fail; a whitespace-only value passes. With isElementValueMust false
        // nothing is checked.
        if (isElementValueMust)
        {
            for (String elementValue : elementValueList)
            {
                if (StringUtils.isEmpty(elementValue))
                {
                    throw new EIVSException("2", elementName + " element empty");
                }
            }
        }
    }
}
