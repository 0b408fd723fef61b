/*
 * Binds one page request: a FromIndex and ToIndex range given as text, and a QueryCond wrapper of
 * QueryField elements. isLegal is the gate for the whole page. It parses and checks the range,
 * requires at least one query field, and then lets each non-null field check itself. It returns
 * false at the first problem and logs why, except for field problems, which QueryField logs
 * itself.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.common.logger.MyLogger;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PageInfo")
public class PageInfo {
    
    /*
     * 系统日志记录器
     */
    private static final MyLogger LOGGER = MyLogger.getLogger();

    /**
     * Kept as text so isLegal can reject non-numeric input instead of letting unmarshalling fail.
     */
    @XmlElement(name = "FromIndex")
    private String fromIndex;

    @XmlElement(name = "ToIndex")
    private String toIndex;

    /**
     * The QueryField elements sit inside a QueryCond element. The list starts empty, so a body
     * without QueryCond leaves it empty and isLegal rejects it.
     */
    @XmlElementWrapper(name = "QueryCond")
    @XmlElements({@XmlElement(name = "QueryField",type = QueryField.class)})
    private List<QueryField> queryCritera = new ArrayList<QueryField>();

    public String getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(String fromIndex) {
        this.fromIndex = fromIndex;
    }

    public String getToIndex() {
        return toIndex;
    }

    public void setToIndex(String toIndex) {
        this.toIndex = toIndex;
    }

    public List<QueryField> getQueryCritera() {
        return queryCritera;
    }
  
    public void setQueryCritera(List<QueryField> queryCritera) {
        this.queryCritera = queryCritera;
    }

    /**
     * Checks in this order: both indexes are present, both parse as ints above zero, fromIndex is
     * not greater than toIndex, then the query list is non-empty and every non-null entry passes.
     */
    public boolean isLegal() {
        
        /**
         * check the start number
         */
        if(fromIndex==null || toIndex==null) {
            LOGGER.error("isLegal", "", "PageInfo FromIndex or ToIndex is null or empty");
            
            return false;
        }
        
        try {
            // Integer.parseInt does not trim, so " 1" fails just as "a1" or a value beyond int
            // range does, and control goes to the catch.
            int fromIndexNum = Integer.parseInt(fromIndex);
            int toIndexNum = Integer.parseInt(toIndex);
            
            // Both bounds must be at least 1. "0" to "5" fails.
            if(fromIndexNum<=0 || toIndexNum<=0) {
                LOGGER.error("isLegal", "", "PageInfo FromIndex or ToIndex is below or equals 0. FromIndex is " + fromIndex + " ToIndex is " + toIndex);
                
                return false;
            }
            
            // An equal pair is allowed: "3" to "3" passes, while "5" to "3" fails.
            if(fromIndexNum > toIndexNum) {
                LOGGER.error("isLegal", "", "PageInfo FromIndex is greater than ToIndex. FromIndex is " + fromIndex + " ToIndex is " + toIndex);
                
                return false;
            }
        } catch(NumberFormatException e) {
            LOGGER.error("isLegal", "", "PageInfo FromIndex or ToIndex is not number. FromIndex is " + fromIndex + " ToIndex is " + toIndex);
            
            return false;
        }
        
        /**
         * check the query criteria
         */
        if(queryCritera == null || queryCritera.isEmpty()) {
            LOGGER.error("isLegal", "", "PageInfo QueryField is nul or empty");
            
            return false;
        }
        
        for(QueryField query: queryCritera) {
            // Null entries are skipped rather than rejected, so a list holding only nulls still
            // passes.
            if(query==null) {
                continue;
            }
            
            // Stops at the first illegal field. QueryField.isLegal has already logged the reason.
            if(!query.isLegal()) {
                return false;
            }
        }
        
        return true;
    }
}
