/*
 * Binds one query condition: a field name, a QueryType matching rule and a value. isLegal requires
 * all three to be non-empty and the rule to be EXACT or INEXACT. It is called from
 * PageInfo.isLegal for each non-null entry.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.common.logger.MyLogger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "QueryField")
public class QueryField {
    /*
     * 系统日志记录器
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Both rule names are matched ignoring case, so "exact" and "Inexact" are accepted.
     */
    private static final String MATCHING_RULE_OF_EXACT = "EXACT";

    private static final String MATCHING_RULE_OF_INEXACT = "INEXACT";

    @XmlElement(name = "Field")
    private String fieldName;

    /**
     * The XML element QueryType maps to matchingRule, so the names in the log messages follow the
     * XML names, not the field names.
     */
    @XmlElement(name = "QueryType")
    private String matchingRule;
    
    @XmlElement(name = "Value")
    private String value;

    public String getFieldName() {
        return fieldName;
    }
    
    /**
     * A public field-name constant that other classes can compare against. isLegal does not use
     * it, so any non-empty field name passes here.
     */
    public static final String QUERY_FIELD_DEVNAME = "DevName";

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }
    
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMatchingRule() {
        return matchingRule;
    }

    public void setMatchingRule(String matchingRule) {
        this.matchingRule = matchingRule;
    }

    /**
     * Checks fieldName, then value, then matchingRule for emptiness, then the rule name, and logs
     * and returns false at the first failure. commons-lang isEmpty treats only null and "" as
     * empty, so a value of " " passes. For example, QueryType "FUZZY" fails at the last check.
     */
    public boolean isLegal() {
        if(fieldName==null || StringUtils.isEmpty(fieldName)) {
            LOGGER.error("isLegal", "", "QueryField Field is null or empty");
            
            return false;
        }
        
        if(value==null || StringUtils.isEmpty(value)) {
            LOGGER.error("isLegal", "", "QueryField Value is null or empty");
            
            return false;
        }
        
        if(matchingRule==null || StringUtils.isEmpty(matchingRule)) {
            LOGGER.error("isLegal", "", "QueryField QueryType is null or empty");
            
            return false;
        }
        
        if(!MATCHING_RULE_OF_EXACT.equalsIgnoreCase(matchingRule) && 
           !MATCHING_RULE_OF_INEXACT.equalsIgnoreCase(matchingRule)) {
            LOGGER.error("isLegal", "", "QueryField QueryType is illega(" + matchingRule + ")");
            
            return false;
        }
        
        return true;
    }
}
