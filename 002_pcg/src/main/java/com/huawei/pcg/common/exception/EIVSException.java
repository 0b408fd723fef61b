package com.huawei.pcg.common.exception;

/**
 * <异常基类>
 * <功能简述>
 * <功能详细描述>
 * 
 */
public class EIVSException extends Exception
{
    
    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * 错误码
     */
    private String errorNo = "";
    
    /**
     * 错误描述
     */
    private String errorContent = "";
    
    /**
     * 构造函数
     */
    public EIVSException()
    {
        
    }
    
    /**
     * 构造函数
     * 
     * @param errorNo 错误码
     * @param errorContent 错误描述
     * @param cause 原始异常
     */
    public EIVSException(String errorNo, String errorContent, Throwable cause)
    {
    
        // Throwable stores cause.toString() as its detail message, so only this constructor gives
        // toString a non-null super.getMessage() to append.
        super(cause);
        this.errorNo = errorNo;
        this.errorContent = errorContent;
    }
    
    /**
     * 构造函数
     * 
     * @param errorNo 错误码
     * @param errorContent 错误描述
     */
    public EIVSException(String errorNo, String errorContent)
    {
        // No cause here, so super.getMessage() stays null and toString returns the short form
        // without the "[exception]" part.
        this.errorNo = errorNo;
        this.errorContent = errorContent;
    }
    
    /**
     * 获取错误描述
     * 
     * @return 错误描述
     */
    public String getErrorContent()
    {
        return errorContent;
    }
    
    /**
     * 设置错误描述
     * 
     * @param errorContent 错误描述
     */
    public void setErrorContent(String errorContent)
    {
        this.errorContent = errorContent;
    }
    
    /**
     * 获取异常码
     * 
     * @return 异常码
     */
    public String getErrorNo()
    {
        return errorNo;
    }
    
    /**
     * 设置异常码
     * 
     * @param errorNo 异常码
     */
    public void setErrorNo(String errorNo)
    {
        this.errorNo = errorNo;
    }
    
    /**
     * 获取异常内容描述
     */
    public String toString()
    {
        // This must call super.getMessage(), because this class's getMessage delegates to toString
        // and calling it here would recurse without end.
        if (null != super.getMessage())
        {
                return "ErrorNumber is " + errorNo
                    + ". and ErrorMessage is:" + errorContent + ";" + "[exception]" + super.getMessage();
        }
        else
        {
            return "ErrorNumber is " + errorNo + ". and ErrorMessage is :" + errorContent;
        }
    }

    /**
     * 获取异常信息，与toString一致
     */
    public String getMessage()
    {
        // Loggers that print only the message still get the error code and description.
        return toString();
    }
    
}
