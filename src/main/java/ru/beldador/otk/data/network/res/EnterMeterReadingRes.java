package ru.beldador.otk.data.network.res;

/**
 * success is false, with the reason in message, when the server refuses the reading.
 */
public class EnterMeterReadingRes {
    public boolean success;
    public String message;
}
