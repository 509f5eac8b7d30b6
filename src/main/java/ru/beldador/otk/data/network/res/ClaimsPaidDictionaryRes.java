package ru.beldador.otk.data.network.res;

/**
 * One paid service of the dictionary; note is its description.
 */
public class ClaimsPaidDictionaryRes {
    public int id;
    public String name;
    public String note;
}
