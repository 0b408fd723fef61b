/*
 * Converts pan-tilt-zoom control messages between HTTP beans and the XML bodies carried over SIP,
 * in both directions. For outgoing requests it maps the bean's opcode and speed to three bytes,
 * prints them as six hex digits and puts them in a Control element. Incoming SIP requests are
 * parsed with a reader that rejects DOCTYPE declarations, and their hex command is checked and
 * padded to six digits into a SIP bean. Response conversion builds a fixed success body, and
 * isResponseMsg decides direction by looking for Response tags. The class holds no state besides a
 * shared logger, so its methods can be called in any order.
 */
package com.huawei.pcg.msgtransfer.db33;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.method.CommonMethod;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.common.util.StringUtil;
import com.huawei.pcg.msgtransfer.MsgTransProcessor;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.httpbean.NssPtzCtrlRespBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPtzCtrlReqBean;
import com.huawei.pcg.msgtransfer.model.sipbean.SipPtzCtrlRspBean;

import java.io.StringReader;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 云台控制请求和应答消息转换
 */
public class DevCtrlTrans implements MsgTransProcessor
{
    private final static MyLogger DEVCTRLLOGGER = MyLogger.getLogger();
    
    /**
     * 云台控制请求 HTTP转SIP
     */
    @Override
    public String executeHttpToSipReq(Object object)
    {
        // The cast throws ClassCastException if any other bean type is passed, and nothing here
        // catches it.
        NssPtzCtrlReqBean db33PtzCtrlReqBean = (NssPtzCtrlReqBean)object;
        DEVCTRLLOGGER.info("receive db33 ptz request message : " + db33PtzCtrlReqBean);

        // The Control element and its three fields are appended under whatever root the shared
        // helper creates for an Action message.
        Document document = MessageUtil.constructDB33RequestSchema("Action");
        
        Element rootElement = document.getRootElement();
        Element controlElement = rootElement.addElement("Control");
        controlElement.addElement("Variable").setText("PTZCommand");
        controlElement.addElement("Privilege").setText(StringUtil.processNullStrToEmpty(db33PtzCtrlReqBean.getPrivilege()));
        // The command text is the six lowercase hex digits built by getPtzCmd; for example, PTZ_UP
        // with Param2 4 yields 080066.
        controlElement.addElement("Command").setText(getPtzCmd(db33PtzCtrlReqBean));
        
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }
    
    
    /**
     * 云台控制应答 HTTP转SIP
     */
    @Override
    public String executeHttpToSipResp(Object object)
    {
        NssPtzCtrlRespBean db33PtzCtrlRespBean = (NssPtzCtrlRespBean)object;
        DEVCTRLLOGGER.info("receive db33 ptz response message : " + db33PtzCtrlRespBean.toString());

        Document document = MessageUtil.constructDB33RequestSchema("Response");
        Element rootElement = document.getRootElement();
        Element controlResponseElement = rootElement.addElement("ControlResponse");
        controlResponseElement.addElement("Variable").setText("PTZCommand");
        // Result is always 0 whatever the bean holds; the bean is only logged.
        controlResponseElement.addElement("Result").setText("0");
        // Command is added directly under the root as an empty sibling of ControlResponse, not
        // inside it.
        document.getRootElement().addElement("Command").setText("");
        
        return StringUtil.modifyMessageEncodeType("UTF-8", document);
    }
    
    
    /**
     * 云台控制请求 SIP转HTTP
     */
    @Override
    public Object executeSipReqXmlToBean(String sipData)
    {
        SipPtzCtrlReqBean sipPtzCtrlReqBean = null;
        // Any exception here is logged and becomes a null return. That covers malformed XML, a
        // DOCTYPE, a missing Control or Command element (a null dereference) and anything the
        // parameter check throws.
        try
        {
            Document document = parseXml(sipData);
            Element rootElement = document.getRootElement();
            Element controlElement = rootElement.element("Control");
            Element ptzCmdElement = controlElement.element("Command");
            // Upper-casing before the check lets lowercase hex through. The pattern accepts two,
            // four or six hex digits, such as 08, 0805 or 080505.
            String ptzCmd = ptzCmdElement.getTextTrim().toUpperCase(Locale.getDefault());
            CommonMethod.checkSipParam("PTZCmd", ptzCmd, true, "((\\d|[a-f]|[A-F]){2}){1,3}");
            
            sipPtzCtrlReqBean = new SipPtzCtrlReqBean();
            sipPtzCtrlReqBean.setPtzCmd(getDB33PtzCmd(ptzCmd));
        }
        catch (Exception e)
        {
            DEVCTRLLOGGER.error("executeSipReqXmlToBean", "2", "parse sip db33 ptz request command fail.", e);
            return null;
        }
        return sipPtzCtrlReqBean;
    }
    
    /**
     * 云台控制应答 SIP转HTTP
     */
    @Override
    public Object executeSipRespXmlToBean(String sipData)
    {
        SipPtzCtrlRspBean sipPtzCtrlRspBean = null;
        try
        {
            Document document = parseXml(sipData);
            Element rootElement = document.getRootElement();
            // The lookup result is not kept. Only a parse failure changes the outcome, which is
            // then logged and returned as null.
            rootElement.element("ControlResponse");
        }
        catch (Exception e)
        {
            DEVCTRLLOGGER.error("executeSipRespXmlToBean", "2", "parse sip db33 ptz response command fail", e);
            return null;
        }
        return sipPtzCtrlRspBean;
    }

    /**
     * 判断是否是响应消息
     */
    @Override
    public boolean isResponseMsg(String srcData)
    {
        // Both an opening and a closing Response tag must appear as literal substrings. A null
        // message, or one with only one of the tags, counts as a request.
        if (null == srcData || !srcData.contains("<Response>") || !srcData.contains("</Response>"))
        {
            return false;
        }
        
        return true;
    }

    @Override
    public String commonErrorResp(Object object)
    {
        // No error body is produced for this message type, so callers get null.
        return null;
    }
    
    /**
     * 解析XML文本，禁止DOCTYPE声明以防止外部实体注入
     */
    private static Document parseXml(String xml) throws DocumentException, SAXException
    {
        SAXReader reader = new SAXReader();
        // With this feature on, read fails on any DOCTYPE, so no external entity is resolved. The
        // resulting exception reaches the callers' catch blocks.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return reader.read(new StringReader(xml));
    }
        
    /**
     * 参数处理，按照SIP申明规则
     */
    private String getDB33PtzCmd(String ptzCmd)
    {
        // After the caller's check the input has two, four or six hex digits. Shorter forms are
        // filled to six with 05 bytes: 08 becomes 080505 and 0802 becomes 080205, while six digits
        // pass unchanged.
        if (2 == ptzCmd.length())
        {
            ptzCmd += "0505";
        }
        else if (4 == ptzCmd.length())
        {
            ptzCmd += "05";
        }
        return ptzCmd;
    }

    /**
     * 获取PTZ指令
     */
    private String getPtzCmd(NssPtzCtrlReqBean db33PtzCtrlReqBean)
    {
        // The bytes are held as chars so ptzCmdToHexString can print each one as hex. An opcode
        // that matches no branch, including null, leaves all three at zero and gives 000000, the
        // same as PTZ_STOP.
        char[] ptzCmdValue = new char[3];
        // NumberFormatException is thrown on a null or non-numeric Param2 for opcodes that use
        // speed. It is not caught here.
        String opCode = db33PtzCtrlReqBean.getOpCode();
        // Only the eight direction opcodes read Param2, so zoom, stop and preset commands work
        // without it.
        boolean usesSpeed = null != opCode
            && opCode.matches("PTZ_(UP|DOWN|LEFT|RIGHT|UP_LEFT|DOWN_LEFT|UP_RIGHT|DOWN_RIGHT)");
        int speed = usesSpeed ? Integer.parseInt(db33PtzCtrlReqBean.getParam2()) : 0;

        // Up and down put the speed in the third byte, left and right in the second, and the
        // diagonals in both.
        if ("PTZ_UP".equals(opCode))
        {
            ptzCmdValue[0] = 0x08;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_DOWN".equals(opCode))
        {
            ptzCmdValue[0] = 0x04;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_LEFT".equals(opCode))
        {
            ptzCmdValue[0] = 0x02;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = 0x00;
        }
        else if ("PTZ_RIGHT".equals(opCode))
        {
            ptzCmdValue[0] = 0x01;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = 0x00;
        }
        else if ("PTZ_UP_LEFT".equals(opCode))
        {
            ptzCmdValue[0] = 0x0A;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_DOWN_LEFT".equals(opCode))
        {
            ptzCmdValue[0] = 0x06;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_UP_RIGHT".equals(opCode))
        {
            ptzCmdValue[0] = 0x09;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_DOWN_RIGHT".equals(opCode))
        {
            ptzCmdValue[0] = 0x05;
            ptzCmdValue[1] = panTiltSpeed(speed);
            ptzCmdValue[2] = panTiltSpeed(speed);
        }
        else if ("PTZ_LENS_ZOOM_IN".equals(opCode))
        {
            ptzCmdValue[0] = 0x10;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        else if ("PTZ_LENS_ZOOM_OUT".equals(opCode))
        {
            ptzCmdValue[0] = 0x20;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        else if ("PTZ_STOP".equals(opCode))
        {
            ptzCmdValue[0] = 0x00;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        else if ("81".equals(opCode))
        {
            ptzCmdValue[0] = (char)0x81;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        else if ("83".equals(opCode))
        {
            ptzCmdValue[0] = (char)0x83;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        else if ("PTZ_PREFAB_BIT_RUN".equals(opCode))
        {
            ptzCmdValue[0] = (char)0x82;
            ptzCmdValue[1] = 0x00;
            ptzCmdValue[2] = 0x00;
        }
        
        return ptzCmdToHexString(ptzCmdValue);
    }
    
    
    /**
     * Each char is printed with Integer.toHexString and left-padded to two digits, so {0x08, 0x00,
     * 0x66} becomes 080066. The output is lowercase, and a value above 0xFF would give that byte
     * three digits.
     */
    private String ptzCmdToHexString(char[] ptzCmd)
    {
        StringBuilder sBuilderValue = new StringBuilder();
        for (char c : ptzCmd)
        {
            String tmp = Integer.toHexString(c);
            tmp = tmp.length() < 2 ? "0" + tmp : tmp;

            sBuilderValue.append(tmp);
        }
        return sBuilderValue.toString();
    }
    
    /**
     * 将速度按25.5倍转换成云台速度值
     * @param speed 请求中的速度
     * @return 云台速度值
     */
    private char panTiltSpeed(int speed)
    {
        // The cast truncates the double product: speed 4 gives 102.0, which is 102 (0x66), speed
        // 10 gives 255 (0xFF), and speed 3 gives 76.5, which is 76. Speeds 0 to 10 therefore fit
        // in one byte.
        return (char) (speed * 25.5);
    }
}
