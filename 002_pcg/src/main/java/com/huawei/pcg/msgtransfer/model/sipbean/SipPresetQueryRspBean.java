/*
 * Couples a preset query response with a wait-and-signal handshake and with conversion to and from
 * its XML body. One thread blocks in waitRespond until another calls doRespond, which copies in
 * that response's presets and marks the result RESPOND_OK. getResult then reads the outcome under
 * the same lock. parseSipXml fills sn, deviceID and the presets from received XML, and buildSipXml
 * writes them back out as a Response document.
 */
package com.huawei.pcg.msgtransfer.model.sipbean;

import com.huawei.pcg.common.util.SecurityDocumentHelper;
import com.huawei.pcg.dao.bean.PtzPresetInfo;
import com.huawei.pcg.model.BaseBean;
import com.huawei.pcg.service.device.bean.HomePositionInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SipPresetQueryRspBean extends BaseBean{
    /**
     * The lock guards result and presetList across waitRespond, doRespond and getResult. responded
     * is the condition that waiters block on.
     */
    final Lock lock = new ReentrantLock();
    final Condition responded = lock.newCondition();
    public static final int RESPOND_OK = 0;
    public static final int RESPOND_ERROR = 1;
    public static final int RESPOND_TIMEOUT = 2;
    /**
     * -1 means no outcome yet. waitRespond waits only while result still holds this value.
     */
    private int result = -1;
    private int sn;
    private String deviceID;
    private List<PtzPresetInfo> presetList;
    private int num;

    private String encodeType;

    private HomePositionInfo homePositionInfo;
    
    /**
     * Waits up to the given time, unless doRespond has already run; then the wait is skipped. If
     * no response comes in time, result becomes RESPOND_TIMEOUT. If the thread is interrupted, the
     * exception propagates and result is left unchanged.
     */
    public void waitRespond(long time, TimeUnit unit) throws InterruptedException {
        lock.lock();
        try {
            // The check must happen under the lock before awaiting: if doRespond ran first, its
            // signal has already passed and a plain await would last the full timeout. Example:
            // doRespond sets 0, then waitRespond(5, SECONDS) returns at once with result still 0.
            if (-1 == result && !responded.await(time, unit)) {
                this.result = RESPOND_TIMEOUT;
            }
        } finally {
            lock.unlock();
        }
    }

    public void doRespond(SipPresetQueryRspBean sipPreset){
        lock.lock();
        try{

            // Copies the source's entries into a fresh list, so later changes to the source's list
            // object leave this bean's list alone. The source list must not be null, or addAll
            // throws.
            presetList = new ArrayList<PtzPresetInfo>();
            presetList.addAll(sipPreset.getPresetList());
            result = RESPOND_OK;
            responded.signalAll();
        }finally{
            lock.unlock();
        }
    }
    
    public int getResult(){
        lock.lock();
        // Read under the lock, so a caller on another thread sees the value written by doRespond
        // or waitRespond.
        int tmpResult = result;
        lock.unlock();
        return tmpResult;
    }
    
    public int getSn() {
        return sn;
    }
    public void setSn(int sn) {
        this.sn = sn;
    }
    public String getDeviceID() {
        return deviceID;
    }
    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
    public List<PtzPresetInfo> getPresetList() {
        return presetList;
    }

    public HomePositionInfo getHomePositionInfo() {
        return homePositionInfo;
    }

    public void setHomePositionInfo(HomePositionInfo homePositionInfo) {
        this.homePositionInfo = homePositionInfo;
    }

    /**
     * num is the list size at the time of the call, and buildSipXml writes it as the Num
     * attribute. A null list throws here.
     */
    public void setPresetList(List<PtzPresetInfo> presetList) {
        this.presetList = presetList;
        this.num = presetList.size();
    }
    public int getNum() {
        return num;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    /**
     * 拼装预置位查询应答xml数据
     */
    public String buildSipXml(boolean isQuery) {
        Document document = DocumentHelper.createDocument();
        Element rootEl = document.addElement("Response");
        // isQuery picks which of the two CmdType literals is written. The rest of the document is
        // the same either way.
        if(isQuery){
            rootEl.addElement("CmdType").setText("PresetQuery");
        }else{
            rootEl.addElement("CmdType").setText("PersetQuery");
        }
        rootEl.addElement("SN").setText(String.valueOf(this.getSn()));
        rootEl.addElement("DeviceID").setText(this.getDeviceID());


        Element presetListEl = rootEl.addElement("PresetList");
        presetListEl.addAttribute("Num", String.valueOf(this.getNum()));
        Element itemEl = null;
        // presetList must be non-null. Example: presets with indexes 1 and 3 give Num="2" and two
        // Item elements, each with a PresetID and a PresetName.
        for(PtzPresetInfo preset : this.getPresetList()){
            itemEl = presetListEl.addElement("Item");
            itemEl.addElement("PresetID").addText(String.valueOf(preset.getIndex()));
            itemEl.addElement("PresetName").addText(preset.getPresetName());
        }
        return document.asXML();
    }

    public void parseSipXml(String msgContent) throws DocumentException{
        Document document = SecurityDocumentHelper.parseText(msgContent);
        Element root = document.getRootElement();
        // SN must be present and hold an integer, or parseInt throws NumberFormatException. The
        // PresetList element must also exist, or the lookups that follow fail.
        this.setSn(Integer.parseInt(root.elementTextTrim("SN")));
        // deviceID is set before the loop because each parsed preset copies it as its camera code.
        this.setDeviceID(root.elementTextTrim("DeviceID"));

        Element presetListEl = root.element("PresetList");
        Iterator<?> itor = presetListEl.elementIterator("Item");
        PtzPresetInfo preset = null;
        Element e = null;
        List<PtzPresetInfo> presetListE = new ArrayList<PtzPresetInfo>();
        while(itor.hasNext()){
            e = (Element)itor.next();
            preset = new PtzPresetInfo();
            preset.setIndex(Integer.parseInt(e.elementTextTrim("PresetID")));
            preset.setPresetName(e.elementTextTrim("PresetName"));
            preset.setCameraCode(this.getDeviceID());
            presetListE.add(preset);
        }
        this.setPresetList(presetListE);
    }

    @Override
    public String toString(){
       return super.toString(this);
    }
}
