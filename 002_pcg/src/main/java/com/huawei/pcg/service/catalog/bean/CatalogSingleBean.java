/*
 * Mutable record of one catalog item with string fields for identity, vendor data, address,
 * hierarchy, status, type and event, plus a redundantRes flag. Values are stored exactly as given,
 * with no parsing, trimming or format checks, so codes such as devType "01" keep their leading
 * zero. toString hands the object to BaseBean's toString(Object), so the printed form is decided
 * by that shared helper and not by code here.
 */
package com.huawei.pcg.service.catalog.bean;

import com.huawei.pcg.model.BaseBean;

/**
 * One catalog item (device, channel, group or civil code node) exchanged with external domains in
 * catalog query responses and notifies.
 */
public class CatalogSingleBean extends BaseBean
{
    /**
     * GB28181 DeviceID of the item.
     */
    private String catalogDevId;

    private String name;

    private String manufacturer;

    private String model;

    private String owner;

    /**
     * Stored as given; its length or digits are not checked.
     */
    private String civilCode;

    private String address;

    /**
     * "1" when the item has children, else "0".
     */
    private String parental;

    /**
     * ParentID (or BusinessGroupID); may hold several ids separated by "/".
     */
    private String parentIdc;

    /**
     * safetyWay, registerWay and secrecy stay as text, so numeric-looking values are never
     * converted.
     */
    private String safetyWay;

    private String registerWay;

    private String secrecy;

    /**
     * Status value of StatusType; "1" means ON.
     */
    private String status;

    /**
     * "00" main device, "01" camera, "02"/"03" alarm in/out, "97" external domain, "99" group or
     * civil code.
     */
    private String devType;

    /**
     * IVS camera type (a number).
     */
    private String camType;

    /**
     * Kept next to catalogDevId; the bean itself does not relate the two ids or check that they
     * differ.
     */
    private String mainDevId;

    /**
     * Longitude and latitude stay as strings, so a value such as "120.1" passes through without
     * rounding or parsing.
     */
    private String longitude;

    private String latitude;

    /**
     * Catalog event: ADD, DEL, UPDATE, MOD, ON or OFF.
     */
    private String event;

    private String ipcDeviceId;

    private String privilege;

    /**
     * false until setRedundantRes(true) is called.
     */
    private boolean redundantRes;

    public String getCatalogDevId()
    {
        return catalogDevId;
    }

    public void setCatalogDevId(String catalogDevId)
    {
        this.catalogDevId = catalogDevId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getManufacturer()
    {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getCivilCode()
    {
        return civilCode;
    }

    public void setCivilCode(String civilCode)
    {
        this.civilCode = civilCode;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getParental()
    {
        return parental;
    }

    public void setParental(String parental)
    {
        this.parental = parental;
    }

    public String getParentIdc()
    {
        return parentIdc;
    }

    /**
     * Stored whole; a value such as "A/B" stays one string, and any split on "/" is left to the
     * reader.
     */
    public void setParentIdc(String parentIdc)
    {
        this.parentIdc = parentIdc;
    }

    public String getSafetyWay()
    {
        return safetyWay;
    }

    public void setSafetyWay(String safetyWay)
    {
        this.safetyWay = safetyWay;
    }

    public String getRegisterWay()
    {
        return registerWay;
    }

    public void setRegisterWay(String registerWay)
    {
        this.registerWay = registerWay;
    }

    public String getSecrecy()
    {
        return secrecy;
    }

    public void setSecrecy(String secrecy)
    {
        this.secrecy = secrecy;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Takes any value; there is no check that it is "1" or any other known status.
     */
    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDevType()
    {
        return devType;
    }

    /**
     * Not checked against the listed codes, so an unknown devType is kept as is.
     */
    public void setDevType(String devType)
    {
        this.devType = devType;
    }

    public String getCamType()
    {
        return camType;
    }

    public void setCamType(String camType)
    {
        this.camType = camType;
    }

    public String getMainDevId()
    {
        return mainDevId;
    }

    public void setMainDevId(String mainDevId)
    {
        this.mainDevId = mainDevId;
    }

    public String getLongitude()
    {
        return longitude;
    }

    public void setLongitude(String longitude)
    {
        this.longitude = longitude;
    }

    public String getLatitude()
    {
        return latitude;
    }

    public void setLatitude(String latitude)
    {
        this.latitude = latitude;
    }

    public String getEvent()
    {
        return event;
    }

    public void setEvent(String event)
    {
        // Any string is accepted; the listed event names are not enforced here.
        this.event = event;
    }

    public String getIpcDeviceId()
    {
        return ipcDeviceId;
    }

    public String getPrivilege()
    {
        return privilege;
    }

    public void setPrivilege(String privilege)
    {
        this.privilege = privilege;
    }

    public boolean isRedundantRes()
    {
        return redundantRes;
    }

    public void setRedundantRes(boolean redundantRes)
    {
        this.redundantRes = redundantRes;
    }

    @Override
    public String toString()
    {
        // Delegates to BaseBean's toString(Object); which fields are printed, and how, is decided
        // there.
        return toString(this);
    }
}
