package com.huawei.pcg.service.catalog.bean;

/**
 * The frequently changing state of a shared device: online flag (1 = online) and GIS position.
 */
public class DevUnfixedBean
{
    private int isOnline;

    private String longitude;

    private String latitude;

    public int getIsOnline()
    {
        return isOnline;
    }

    public void setIsOnline(int isOnline)
    {
        this.isOnline = isOnline;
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
}
