/*
 * Loads cloud deployment settings from the XML file named by Pcg.getCloudConfigFile() and packs
 * them into a bean holding a run mode and four floating IPs. readConfigFile is the only code here
 * that fills the bean. It returns null when the file cannot be parsed or when RunMode is not one
 * of the two cloud values, so callers must check for null. serviceType is not set by
 * readConfigFile.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.sys.conf.Pcg;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Cloud deployment settings read from the XML file named by pcg.cloudConfigFile (default
 * /home/ivs_common/cloudconfig.xml).
 */
public class CloudConfigBean
{
    
    /**
     * These are the only RunMode values that produce a bean; any other value leads to a null
     * result.
     */
    private static final int CLOUD_TYPE = 1;
    
    private static final int CLOUD_EDGE_TYPE = 2;
    
    private static final MyLogger LOGGER = MyLogger.getLogger();
    
    private int runMode;
    
    private int serviceType;
    
    private String smuOuterFloatip;
    
    private String smuInnerFloatip;
    
    private String pcgOuterFloatip;
    
    private String pcgInnerFloatip;
    
    /**
     * @return the runMode
     */
    public int getRunMode()
    {
        return runMode;
    }
    
    /**
     * @param runMode the runMode to set
     */
    public void setRunMode(int runMode)
    {
        this.runMode = runMode;
    }
    
    /**
     * @return the serviceType
     */
    public int getServiceType()
    {
        return serviceType;
    }
    
    /**
     * @param serviceType the serviceType to set
     */
    public void setServiceType(int serviceType)
    {
        this.serviceType = serviceType;
    }
    
    /**
     * @return the smuOuterFloatip
     */
    public String getSmuOuterFloatip()
    {
        return smuOuterFloatip;
    }
    
    /**
     * @param smuOuterFloatip the smuOuterFloatip to set
     */
    public void setSmuOuterFloatip(String smuOuterFloatip)
    {
        this.smuOuterFloatip = smuOuterFloatip;
    }
    
    /**
     * @return the smuInnerFloatip
     */
    public String getSmuInnerFloatip()
    {
        return smuInnerFloatip;
    }
    
    /**
     * @param smuInnerFloatip the smuInnerFloatip to set
     */
    public void setSmuInnerFloatip(String smuInnerFloatip)
    {
        this.smuInnerFloatip = smuInnerFloatip;
    }
    
    /**
     * @return the pcgOuterFloatip
     */
    public String getPcgOuterFloatip()
    {
        return pcgOuterFloatip;
    }
    
    /**
     * @param pcgOuterFloatip the pcgOuterFloatip to set
     */
    public void setPcgOuterFloatip(String pcgOuterFloatip)
    {
        this.pcgOuterFloatip = pcgOuterFloatip;
    }
    
    /**
     * @return the pcgInnerFloatip
     */
    public String getPcgInnerFloatip()
    {
        return pcgInnerFloatip;
    }
    
    /**
     * @param pcgInnerFloatip the pcgInnerFloatip to set
     */
    public void setPcgInnerFloatip(String pcgInnerFloatip)
    {
        this.pcgInnerFloatip = pcgInnerFloatip;
    }
    
    /**
     * Parses the file, reads RunMode and builds a bean only for the value 1 or 2. Both values are
     * stored as run mode 1, so RunMode 2 in the file still gives getRunMode() == 1.
     */
    public static CloudConfigBean readConfigFile()
    {
        CloudConfigBean cloudConfigBean = null;
        Document document;
        Element root;
        SAXReader reader = new SAXReader();
        try
        {
            // Turning off DOCTYPE declarations and external entities stops the parser from pulling
            // in content named inside the file. setFeature can throw SAXException if the parser
            // does not know a feature, and that exception is caught below.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = reader.read(new File(Pcg.getCloudConfigFile()));
            root = document.getRootElement();
            
            // elementTextTrim returns the trimmed child text, or null when RunMode is absent.
            // StringUtils.isEmpty treats null and "" alike, so a missing tag yields no bean. A
            // non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
            // caught here.
            String runMode = root.elementTextTrim("RunMode");
            Boolean isCloudType = !StringUtils.isEmpty(runMode)
                && (CLOUD_TYPE == Integer.parseInt(runMode) || CLOUD_EDGE_TYPE == Integer.parseInt(runMode));
            if (isCloudType)
            {
                // Each address comes from the IPPool child: the vNIC4 tags fill the outer fields
                // and the vNIC2 tags fill the inner ones. A missing tag leaves that field null.
                String smuOuterFloatip = root.element("IPPool").elementTextTrim("SMU_vNIC4_FloatIP");
                String smuInnerFloatip = root.element("IPPool").elementTextTrim("SMU_vNIC2_FloatIP");
                String pcgOuterFloatip = root.element("IPPool").elementTextTrim("PCG_vNIC4_FloatIP");
                String pcgInnerFloatip = root.element("IPPool").elementTextTrim("PCG_vNIC2_FloatIP");
                
                cloudConfigBean = new CloudConfigBean();
                cloudConfigBean.setRunMode(CLOUD_TYPE);
                cloudConfigBean.setSmuOuterFloatip(smuOuterFloatip);
                cloudConfigBean.setSmuInnerFloatip(smuInnerFloatip);
                cloudConfigBean.setPcgOuterFloatip(pcgOuterFloatip);
                cloudConfigBean.setPcgInnerFloatip(pcgInnerFloatip);
            }
        }
        catch (DocumentException e)
        {
            // A parse failure is only logged. The method then returns null, the same result as a
            // non-cloud run mode.
            LOGGER.error("readConfigFile, documentException occurred.");
        }
        catch (SAXException e)
        {
            LOGGER.error("readConfigFile, SAXException occurred.");
        }
        
        return cloudConfigBean;
    }
}
