/*
 * One notification: its title, description, body and whether it is new.
 */
package ru.beldador.otk.data.network.res;

public class NotificationListRes {
    public int id;
    public String title;
    public String description;
    public String body;
    public boolean isNewNotification;
}
