/*
 * Holds one camera preset: the camera code, a numeric position, a display name and a token.
 * Equality and hashing use only the camera code and the position, so two presets that differ only
 * in name or token count as the same key in sets and maps.
 */
package com.huawei.pcg.dao.bean;

import org.apache.commons.lang.StringUtils;

/**
 * 预置位信息
 */
public class PtzPresetInfo {
    /**
     * cameraCode
     */
    private String cameraCode;

    /**
     * 预置位位置
     */
    private int index;

    /**
     * 预置位名称
     */
    private String presetName;

    /**
     * 预置位标识
     */
    private String presetToken;

    /**
     * The hash mixes only cameraCode and index, which keeps it consistent with equals. For
     * example, a null cameraCode with index 5 gives 31 * 1 + 0 = 31, then 31 * 31 + 5 = 966.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cameraCode == null) ? 0 : cameraCode.hashCode());
        result = prime * result + index;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass comparison means a subclass instance is never equal to a plain PtzPresetInfo,
        // even with the same camera and position.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PtzPresetInfo other = (PtzPresetInfo) obj;
        // StringUtils.equals treats two null camera codes as equal, but null and "" as different.
        if (!StringUtils.equals(cameraCode, other.cameraCode)
                || index != other.index) {
            return false;
        }
        return true;
    }

    public void setCameraCode(String cameraCode) {
        this.cameraCode = cameraCode;
    }

    public String getCameraCode() {
        return cameraCode;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPresetName() {
        return presetName;
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }

    public String getPresetToken() {
        return presetToken;
    }

    public void setPresetToken(String presetToken) {
        this.presetToken = presetToken;
    }
}
