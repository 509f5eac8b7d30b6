package ru.beldador.otk.data.network.res;

/**
 * applicationUserId names the user for User/GetAvatar and User/SaveAvatar.
 */
public class UserProfileRes {
    public String applicationUserId;
}
