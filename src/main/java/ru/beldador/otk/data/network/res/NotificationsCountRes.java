/*
 * The number of notifications the server reports, as a single count.
 */
package ru.beldador.otk.data.network.res;

public class NotificationsCountRes {
    public int count;
}
