/*
 * Encodes and decodes an NSS stream-control body of 44 bytes: a 32-byte service ID, then three
 * 4-byte integers for control code, play time and play rate. decodeBody replaces the held
 * PlayBackCommandBean with one built from the body. encodeBody writes the same layout from the
 * current fields.
 */
package com.huawei.pcg.protocol.nss.bean;

import com.huawei.nss.Conf;
import com.huawei.nss.bean.NssMessage;
import com.huawei.pcg.common.logger.MyLogger;

import java.nio.charset.CharacterCodingException;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;

public class StreamCtrlReq extends NssMessage {
    private static final int SIZE = 44;

    private static final MyLogger LOGGER = MyLogger.getLogger();

    private String serviceID = "";

    /**
     * The initial command bean has a null CommandValueBean. encodeBody reads play time and rate
     * from it, so it needs setPlayBackCommandBean or a prior decode first.
     */
    private PlayBackCommandBean playBackCommandBean = new PlayBackCommandBean();

    @Override
    protected void decodeBody(byte[] byteArr) {
        IoBuffer buffer = IoBuffer.wrap(byteArr);
        try {
            serviceID = buffer.getString(32, Conf.getCharsetDecoder());
            PlayBackCommandBean commandBean = new PlayBackCommandBean();
            commandBean.setControlCode(buffer.getInt());
            commandBean.setCommandValueBean(new CommandValueBean(buffer.getInt(), buffer.getInt()));
            // The new bean is swapped in only after all three integers are read. A decode error
            // therefore leaves the previous command in place.
            playBackCommandBean = commandBean;
        }
        catch (CharacterCodingException e) {
            LOGGER.error("serviceID error", e);
        }
    }

    @Override
    protected byte[] encodeBody() {
        IoBuffer buffer = IoBuffer.allocate(SIZE);
        byte[] byteArr = new byte[32];
        Arrays.fill(byteArr, (byte) 0);
        byte[] strValue = serviceID.getBytes(Conf.getCharset());
        // The service ID gets the same 32-byte clipping and zero padding as the other requests. 32
        // + 3 * 4 = 44 matches SIZE.
        int len = strValue.length > 32 ? 32 : strValue.length;
        System.arraycopy(strValue, 0, byteArr, 0, len);
        buffer.put(byteArr);
        buffer.putInt(playBackCommandBean.getControlCode());
        buffer.putInt(playBackCommandBean.getCommandValueBean().getPlayTime());
        buffer.putInt(playBackCommandBean.getCommandValueBean().getPlayRate());
        return buffer.array();
    }

    @Override
    public String getMessage() {
        return null;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public PlayBackCommandBean getPlayBackCommandBean() {
        return playBackCommandBean;
    }

    public void setPlayBackCommandBean(PlayBackCommandBean playBackCommandBean) {
        this.playBackCommandBean = playBackCommandBean;
    }

    @Override
    public String toString() {
        return "StreamCtrlReq [playBackCommandBean=" + playBackCommandBean + ", serviceID=" + serviceID + "]";
    }

}
