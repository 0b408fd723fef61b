/*
 * Holds a pan-tilt-zoom control or preset request and renders it either as a domain XML fragment
 * (buildNssXml) or as a device-control SIP XML body whose PTZCmd is an eight-byte command written
 * in hex. setPtzCtrlData or setPresetData fill the fields from an incoming element, and
 * buildSipXml then reads opCode and the parameters, so one of them must run first. For most op
 * codes buildSipXml calls generatePtzCmd. That method looks the op code up in CLASS_MAP, creates
 * the matching inner PtzConfig by reflection to get four operation bytes, and wraps them with a
 * fixed header and a checksum. PTZ_FAST_LOCATE skips that path and writes a drag-zoom rectangle
 * instead.
 */
package com.huawei.pcg.msgtransfer.model.httpbean;

import com.huawei.pcg.common.logger.MyLogger;
import com.huawei.pcg.common.util.MessageUtil;
import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.msgtransfer.manager.MsgSeqManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Title: NssPtzCtrlReqBean<br>
 * Description: NssPtzCtrlReqBean<br>
 */
public class NssPtzCtrlReqBean extends BaseBean {
    private static final MyLogger LOGGER = MyLogger.getLogger();
    /**
     * Maps each op code to the binary name of the inner class that builds its four operation
     * bytes. It is filled once in the static block and only read afterwards; an op code absent
     * here makes generatePtzCmd return null.
     */
    private static final Map<String, String> CLASS_MAP = new HashMap<>();

    /**
     * msgType
     */
    private String msgType;

    private int msgSeq;

    /**
     * Domain part of CameraCode, after the '#'; buildNssXml sends it as ExDomainCode.
     */
    private String exDomainCode;

    /**
     * Camera part of CameraCode, before the '#'; sent as CameraCode or DeviceID.
     */
    private String cameraCode;

    /**
     * Set only by setPresetData, to the whole unsplit CameraCode.
     */
    private String connCode;

    /**
     * 操作码
     */
    private String opCode;

    /**
     * 参数1
     */
    private String param1;

    /**
     * 参数2
     */
    private String param2;

    /**
     * 云台控制优先级
     */
    private String controlPriority;

    /**
     * 节点编码
     */
    private String nodeCode;

    /**
     * 权限标示
     */
    private String privilege;

    /**
     * 是否启动自动归位标志位
     */
    private String enableHomePosition;

    static {
        // Class names are stored, not instances; generatePtzCmd creates a new instance on each
        // call. PTZ_FAST_LOCATE has no entry because buildSipXml handles it before any lookup.
        CLASS_MAP.put("PTZ_UP", Up.class.getName());
        CLASS_MAP.put("PTZ_DOWN", Down.class.getName());
        CLASS_MAP.put("PTZ_LEFT", Left.class.getName());
        CLASS_MAP.put("PTZ_RIGHT", Right.class.getName());
        CLASS_MAP.put("PTZ_UP_LEFT", UpLeft.class.getName());
        CLASS_MAP.put("PTZ_DOWN_LEFT", DownLeft.class.getName());
        CLASS_MAP.put("PTZ_UP_RIGHT", UpRight.class.getName());
        CLASS_MAP.put("PTZ_DOWN_RIGHT", DownRight.class.getName());
        CLASS_MAP.put("PTZ_LENS_ZOOM_IN", LensZoomIn.class.getName());
        CLASS_MAP.put("PTZ_LENS_ZOOM_OUT", LensZoomOut.class.getName());
        CLASS_MAP.put("PTZ_STOP", Stop.class.getName());
        CLASS_MAP.put("PTZ_CONF_PRESET", ConfPreset.class.getName());
        CLASS_MAP.put("PTZ_DEL_PRESET", DelPreset.class.getName());
        CLASS_MAP.put("PTZ_PREFAB_BIT_RUN", PrefabBitRun.class.getName());
        CLASS_MAP.put("PTZ_LENS_APERTURE_OPEN", LensApertureOpen.class.getName());
        CLASS_MAP.put("PTZ_LENS_APERTURE_CLOSE", LensApertureClose.class.getName());
        CLASS_MAP.put("PTZ_LENS_FOCAL_NEAT", LensFocalNeat.class.getName());
        CLASS_MAP.put("PTZ_LENS_FOCAL_FAR", LensFocalFar.class.getName());
        CLASS_MAP.put("NSS_ADD_CRUISE_TRACK_REQ", AddCruiseTrack.class.getName());
        CLASS_MAP.put("NSS_DEL_CRUISE_TRACK_REQ", DelCruiseTrack.class.getName());
        CLASS_MAP.put("NSS_MOD_CRUISE_TRACK_SPEED_REQ", ModSpeed.class.getName());
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getExDomainCode() {
        return exDomainCode;
    }

    public void setExDomainCode(String exDomainCode) {
        this.exDomainCode = exDomainCode;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getConnCode() {
        return connCode;
    }

    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

    public String getOpCode() {
        return opCode;
    }

    public void setOpCode(String opCode) {
        this.opCode = opCode;
    }

    public String getParam1() {
        return param1;
    }

    public String getEnableHomePosition() {
        return enableHomePosition;
    }

    public void setEnableHomePosition(String enableHomePosition) {
        this.enableHomePosition = enableHomePosition;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getControlPriority() {
        return controlPriority;
    }

    public void setControlPriority(String controlPriority) {
        this.controlPriority = controlPriority;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }

    public String getPrivilege() {
        return privilege;
    }
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }
    /**
     * 设置云台控制数据
     * <p>Function: setPtzCtrlData</p>
     *
     * @param  ptz
     */
    public void setPtzCtrlData(Element ptz) {
        // Takes a sequence number from MsgSeqManager instead of the input; buildSipXml uses it as
        // the message sequence.
        this.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
        // CameraCode must be "camera#domain": "cam01#dom01" gives domain dom01 and camera cam01. A
        // value without '#' throws ArrayIndexOutOfBoundsException.
        this.setExDomainCode(ptz.elementText("CameraCode").split("#") [1]);
        this.setCameraCode(ptz.elementText("CameraCode").split("#") [0]);
        // Stores the raw strings unparsed. buildSipXml parses Param1 and Param2 later and returns
        // null on non-numeric values.
        this.setOpCode(ptz.elementText("OPCode"));
        this.setParam1(ptz.elementText("Param1"));
        this.setParam2(ptz.elementText("Param2"));
        // ControlPriority is optional; buildSipXml adds an Info element only when it is non-null.
        this.setControlPriority(ptz.elementText("ControlPriority"));
    }

    /**
     * 设置预置位数据
     * <p>Function: setPresetData</p>
     *
     * @param  presetPTZ
     */
    public void setPresetData(Element presetPTZ) {
        // Uses the same sequence and CameraCode split as setPtzCtrlData, but leaves opCode
        // untouched. If opCode is still null, generatePtzCmd finds no map entry and buildSipXml
        // returns null.
        this.setMsgSeq(MsgSeqManager.getDevCtrlMsgSeq());
        this.setExDomainCode(presetPTZ.elementText("CameraCode").split("#") [1]);
        this.setCameraCode(presetPTZ.elementText("CameraCode").split("#") [0]);
        // connCode keeps the full unsplit "camera#domain" text.
        this.setConnCode(presetPTZ.elementText("CameraCode"));
        // The preset name goes to param1 and the preset index to param2.
        this.setParam1(presetPTZ.elementText("Name"));
        this.setParam2(presetPTZ.elementText("Index"));
    }

    /**
     * 构造XML
     * <p>Function: buildNssXml</p>
     *
     * @param  root
     * @param  priority
     */
    public void buildNssXml(Element root, String priority) {
        // The caller supplies root and owns it. This method only appends LoginInfo, DomainCode,
        // PTZ and ExDomainInfo children to it.
        Element loginInfo = root.addElement("LoginInfo");
        loginInfo.addElement("LoginID").setText("PCG");

        // DomainCode is always written empty, and LoginID is always "PCG".
        root.addElement("DomainCode").setText("");

        // PTZ
        Element ptz = root.addElement("PTZ");

        ptz.addElement("CameraCode").setText(this.getCameraCode());

        ptz.addElement("OPCode").setText(this.getOpCode());

        ptz.addElement("Param1").setText(this.getParam1());

        ptz.addElement("Param2").setText(this.getParam2());

        // 外域信息
        Element exDomain = root.addElement("ExDomainInfo");

        exDomain.addElement("ExDomainCode").setText(this.getExDomainCode());

        // The level comes from the priority argument, not from the controlPriority field.
        exDomain.addElement("PTZControlLevel").setText(priority);
    }

    /**
     * tostring
     * <p>Function: toString</p>
     */
    @Override
    public String toString() {
        return super.toString(this);
    }

    /**
     * 构造xml
     * <p>Function: buildSipXml</p>
     *
     * @return String
     */
    public String buildSipXml() {
        // The sequence comes from setPtzCtrlData or setPresetData, and DeviceID is the camera part
        // of CameraCode.
        Document document = MessageUtil.constructSipXmlSchema("Control",
                "DeviceControl", getMsgSeq());
        Element root = document.getRootElement();
        Element deviceIdElement = root.addElement("DeviceID");
        deviceIdElement.setText(getCameraCode());
        try {
            // Speed or index passed to generatePtzCmd; it stays 0 for PTZ_STOP.
            int param2 = 0;
            String opCodeE = getOpCode();
            // Fast locate takes two "x,y" corners in param1 and param2 and sends a rectangle
            // instead of a PTZCmd. For example, "100,50" and "300,150" give DragZoomIn with
            // MidPointX 200, MidPointY 100, LengthX 200 and LengthY 100. If the first x is not
            // smaller than the second, the element is DragZoomOut.
            if ("PTZ_FAST_LOCATE".equals(opCodeE)) {
                String param1E = getParam1();
                int param1x = Integer.parseInt(param1E.split(",") [0]);
                int param1y = Integer.parseInt(param1E.split(",") [1]);

                String param2E = getParam2();
                int param2x = Integer.parseInt(param2E.split(",") [0]);
                int param2y = Integer.parseInt(param2E.split(",") [1]);
                Element dragZoomInElement;
                if (param1x < param2x) {
                    dragZoomInElement = root.addElement("DragZoomIn");
                } else {
                    dragZoomInElement = root.addElement("DragZoomOut");
                }
                Element lengthElement = dragZoomInElement.addElement("Length");
                // Length and Width are fixed at 352 and 288 whatever the input.
                lengthElement.setText("352");
                Element WidthElement = dragZoomInElement.addElement("Width");
                WidthElement.setText("288");
                Element MidPointXElement = dragZoomInElement.addElement("MidPointX");
                // Integer division truncates, so x values 101 and 300 give a midpoint of 200.
                MidPointXElement.setText(String.valueOf((param1x + param2x) / 2));
                Element MidPointYElement = dragZoomInElement.addElement("MidPointY");
                MidPointYElement.setText(String.valueOf((param1y + param2y) / 2));
                Element LengthXElement = dragZoomInElement.addElement("LengthX");
                LengthXElement.setText(String.valueOf(Math.abs(param1x - param2x)));
                Element LengthYElement = dragZoomInElement.addElement("LengthY");
                LengthYElement.setText(String.valueOf(Math.abs(param1y - param2y)));

            } else {
                // PTZ_STOP ignores the parameter, PTZ_PREFAB_BIT_RUN reads its preset index from
                // param1, and every other code parses param2. A null or non-numeric value throws
                // NumberFormatException, which is caught below.
                if (!"PTZ_STOP".equals(opCodeE)
                        && !"PTZ_PREFAB_BIT_RUN".equals(opCodeE)) {
                    param2 = Integer.parseInt(getParam2());
                }
                if ("PTZ_PREFAB_BIT_RUN".equals(opCodeE)) {
                    param2 = Integer.parseInt(getParam1());
                }

                // null means the op code has no entry in CLASS_MAP or its class could not be
                // instantiated, and the whole message is then dropped.
                String ptzCmd = generatePtzCmd(opCodeE, param2);
                if (null == ptzCmd) {
                    LOGGER.error("executeHttpToSipReq", "2",
                            "parse 28181 bean to xml fail");
                    return null;
                }
                Element ptzCmdElement = root.addElement("PTZCmd");
                // Hex digits are uppercased with Locale.ENGLISH so the result does not depend on
                // the default locale.
                ptzCmdElement.setText(ptzCmd.toUpperCase(Locale.ENGLISH));
                if (null != getControlPriority()) {
                    root.addElement("Info")
                            .addElement("ControlPriority").setText(getControlPriority());
                }
            }
        } catch (NumberFormatException e) {
            // Any unparsable number in either branch ends here, and the caller receives null
            // rather than a partial message.
            LOGGER.error("executeHttpToSipReq", "2", "parse t669 bean to xml fail",
                    e);
            return null;
        }
        return document.asXML();
    }

    /**
     * 生成云台控制指令
     * <p>Function: generatePtzCmd</p>
     *
     * @param  opCodeE
     * @param  param2E
     * @return String
     */
    private String generatePtzCmd(String opCodeE, int param2E) {
        // Builds eight bytes held in chars: index 0 is a fixed header, 1 combines the version and
        // a check nibble, 2 is the address (0), 3 to 6 are the operation bytes and 7 is the
        // checksum.
        char[] ptzCmdValue = new char[8];
        ptzCmdValue[0] = (char) 0xA5;
        int versionNum = 0x00;
        // The check nibble is the sum of the header's two nibbles plus the version, mod 16: (0xA +
        // 0x5 + 0) % 16 = 15, so byte 1 is 0x0F.
        int validateNum = ((ptzCmdValue[0] >> 4) + (ptzCmdValue[0] & 0xf) + versionNum) % 16;
        ptzCmdValue[1] = (char) (versionNum * 16 + validateNum);
        ptzCmdValue[2] = 0x00;

        // Unknown op codes return null without building anything.
        if (CLASS_MAP.keySet().contains(opCodeE)) {
            String className = CLASS_MAP.get(opCodeE);
            PtzConfig ptzConfig;
            try {
                Class<?> listenerClass = Class.forName(className);
                Constructor<?>[] c = listenerClass.getDeclaredConstructors();
                // The inner classes are non-static, so their only constructor takes an enclosing
                // instance. A fresh NssPtzCtrlReqBean is passed in; the converters use it only for
                // the speed helpers, never for this bean's fields.
                ptzConfig = (PtzConfig) c[0].newInstance(new NssPtzCtrlReqBean());
            } catch (ClassNotFoundException e) {
                LOGGER.error("generatePtzCmd", "class not found", e);
                return null;
            } catch (InstantiationException e) {
                LOGGER.error("generatePtzCmd", "instantiation error", e);
                return null;
            } catch (IllegalAccessException e) {
                LOGGER.error("generatePtzCmd", "illegal access error", e);
                return null;
            } catch (InvocationTargetException e) {
                LOGGER.error("generatePtzCmd", "invocation target error", e);
                return null;
            }
            // The address byte, always 0 here, is passed so zoom converters can fold its high
            // nibble into their speed byte. Each converter returns four chars, which fill indexes
            // 3 to 6.
            char[] operateCode = ptzConfig.convert(param2E, ptzCmdValue[2]);
            System.arraycopy(operateCode, 0, ptzCmdValue, 3, operateCode.length);
            // The checksum is the sum of bytes 0 to 6 mod 256. For PTZ_UP at speed 5, the bytes A5
            // 0F 00 08 00 7F 00 sum to 315, and 315 % 256 = 59. Byte 7 is therefore 0x3B, and the
            // final command is A50F0008007F003B.
            ptzCmdValue[7] = (char) ((ptzCmdValue[0] + ptzCmdValue[1] + ptzCmdValue[2] + ptzCmdValue[3]
                    + ptzCmdValue[4] + ptzCmdValue[5] + ptzCmdValue[6]) % 0x100);
        } else {
            return null;
        }
        return ptzCmdToHexString(ptzCmdValue);
    }

    private String ptzCmdToHexString(char[] ptzCmd) {
        StringBuilder sBuilderValue = new StringBuilder();
        for (char c : ptzCmd) {
            String tmp = Integer.toHexString(c);
            // Pads single-digit values with a leading zero so each byte takes two hex digits; 0x0F
            // becomes "0f".
            tmp = (tmp.length() < 2) ? ("0" + tmp) : tmp;
            sBuilderValue.append(tmp);
        }
        return sBuilderValue.toString();
    }

    private char panTiltSpeed(int speed) {
        // Scales a speed by 25.5 and truncates: 10 gives 255 and 5 gives 127 (127.5 cut down).
        // Values above 10 go past one byte.
        return (char) (int) (speed * 25.5);
    }

    private char zoomSpeed(int speed, char addr) {
        // The high nibble is ceil(speed * 1.5) and the low nibble is the address's high nibble.
        // Speed 5 gives ceil(7.5) = 8, so with address 0 the byte is 0x80; speed 10 gives 0xF0.
        return (char) ((int) Math.ceil(speed * 1.5) * 16 + (int) addr / 16);
    }

    /**
     * One inner class per op code implements this. convert returns the four operation bytes that
     * become indexes 3 to 6 of the command.
     */
    interface PtzConfig {
        /**
         * 生成四字节操作码
         * <p>Function: convert</p>
         *
         * @param  param2E
         * @param  addr
         * @return char[]
         */
        char[] convert(int param2E, char addr);
    }

    /**
     * Up and Down put the speed in the third operation byte and Left and Right in the second; only
     * the first byte differs between opposite directions.
     */
    class Up implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x08;
            cmdValue[1] = 0x00;
            cmdValue[2] = panTiltSpeed(param2E);
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class Down implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x04;
            cmdValue[1] = 0x00;
            cmdValue[2] = panTiltSpeed(param2E);
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class Left implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x02;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class Right implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x01;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * Diagonal moves write the same speed into both the second and third bytes.
     */
    class UpLeft implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x0A;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = cmdValue[1];
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class DownLeft implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x06;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = cmdValue[1];
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class UpRight implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x09;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = cmdValue[1];
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class DownRight implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x05;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = cmdValue[1];
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * Zoom codes leave the middle bytes 0 and put the combined zoom speed and address into the
     * last byte.
     */
    class LensZoomIn implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x10;
            cmdValue[1] = 0x00;
            cmdValue[2] = 0x00;
            cmdValue[3] = zoomSpeed(param2E, addr);
            return cmdValue;
        }
    }

    class LensZoomOut implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x20;
            cmdValue[1] = 0x00;
            cmdValue[2] = 0x00;
            cmdValue[3] = zoomSpeed(param2E, addr);
            return cmdValue;
        }
    }

    /**
     * Aperture codes reuse panTiltSpeed for the third byte.
     */
    class LensApertureOpen implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x44;
            cmdValue[1] = 0x00;
            cmdValue[2] = panTiltSpeed(param2E);
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class LensApertureClose implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x48;
            cmdValue[1] = 0x00;
            cmdValue[2] = panTiltSpeed(param2E);
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * Focus codes put the scaled speed in the second byte.
     */
    class LensFocalNeat implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x42;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class LensFocalFar implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x41;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * generatePtzCmd only calls the two-argument method, so the track index there is always 0. The
     * three-argument overload lets a caller choose the third byte.
     */
    class AddCruiseTrack implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            return convert(param2E, addr, (char) 0x00);
        }

        public char[] convert(int param2E, char addr, char index) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x84;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = index;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class DelCruiseTrack implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x85;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class ModSpeed implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x86;
            cmdValue[1] = panTiltSpeed(param2E);
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * Stop sends four zero operation bytes, so its command differs from the others only in those
     * bytes and the checksum.
     */
    class Stop implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = 0x00;
            cmdValue[1] = 0x00;
            cmdValue[2] = 0x00;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * Preset codes cast the number straight into the third byte without scaling, so preset 3 gives
     * 0x03.
     */
    class ConfPreset implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x81;
            cmdValue[1] = 0x00;
            cmdValue[2] = (char) param2E;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    class DelPreset implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x83;
            cmdValue[1] = 0x00;
            cmdValue[2] = (char) param2E;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

    /**
     * For PTZ_PREFAB_BIT_RUN, buildSipXml passes param1, so the preset number here comes from
     * param1 rather than param2.
     */
    class PrefabBitRun implements PtzConfig {

        @Override
        public char[] convert(int param2E, char addr) {
            char[] cmdValue = new char[4];
            cmdValue[0] = (char) 0x82;
            cmdValue[1] = 0x00;
            cmdValue[2] = (char) param2E;
            cmdValue[3] = 0x00;
            return cmdValue;
        }
    }

}
