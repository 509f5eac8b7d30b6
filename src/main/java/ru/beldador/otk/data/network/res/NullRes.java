package ru.beldador.otk.data.network.res;

/**
 * Answer whose body carries nothing the app reads; only the status code matters.
 */
public class NullRes {
}
