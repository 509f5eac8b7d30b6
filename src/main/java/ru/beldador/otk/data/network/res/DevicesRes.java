package ru.beldador.otk.data.network.res;

/**
 * A device of the house, such as a camera; link is the page that shows its stream.
 */
public class DevicesRes {
    public int id;
    public int dictDeviceTypesId;
    public String houseAddress;
    public String note;
    public String link;
}
