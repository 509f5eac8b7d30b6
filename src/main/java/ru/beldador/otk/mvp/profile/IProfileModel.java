package ru.beldador.otk.mvp.profile;

import ru.beldador.otk.data.network.PicassoCache;
import ru.beldador.otk.data.network.res.UserProfileRes;

/**
 * The user's profile, the image loader and the three notification switches kept in preferences.
 */
public interface IProfileModel {
    UserProfileRes getProfile();

    boolean getNotifBoolean();
    boolean getNotifSoundBoolean();
    boolean getNotifVibroBoolean();

    void setNotifBoolean(boolean isChecked);
    void setNotifSoundBoolean(boolean isChecked);
    void setNotifVibroBoolean(boolean isChecked);

    PicassoCache getPicassoCache();
}
