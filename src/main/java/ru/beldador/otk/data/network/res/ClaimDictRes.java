package ru.beldador.otk.data.network.res;

/**
 * One claim kind of the dictionary.
 */
public class ClaimDictRes {
    public int id;
    public String name;
}
