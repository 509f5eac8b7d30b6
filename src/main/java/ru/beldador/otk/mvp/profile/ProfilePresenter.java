/*
 * Gives the profile screen the user's profile, the image loader and three notification switches,
 * all from one model built for the whole process.
 */
package ru.beldador.otk.mvp.profile;

import ru.beldador.otk.data.network.PicassoCache;
import ru.beldador.otk.data.network.res.UserProfileRes;

/**
 * Process-wide singleton created eagerly. Its constructor builds the model, which fetches the data
 * manager when this class loads. Every call is forwarded to the model.
 */
public class ProfilePresenter {
    private static ProfilePresenter ourInstance = new ProfilePresenter();

    public static ProfilePresenter getInstance() {
        return ourInstance;
    }

    private IProfileModel mModel;

    private ProfilePresenter() {
        // The model is handed this presenter while the static field is still being assigned, so
        // getInstance returns null until this constructor finishes.
        mModel = new ProfileModel(this);
    }

    public UserProfileRes getProfile() {
        return mModel.getProfile();
    }

    public boolean getNotifBoolean() {
        return mModel.getNotifBoolean();
    }

    public boolean getNotifSoundBoolean() {
        return mModel.getNotifSoundBoolean();
    }

    public boolean getNotifVibroBoolean() {
        return mModel.getNotifVibroBoolean();
    }

    /**
     * Each setter stores one switch through the model, and the matching getter reads it back.
     */
    public void setNotifBoolean(boolean isChecked) {
        mModel.setNotifBoolean(isChecked);
    }

    public void setNotifSoundBoolean(boolean isChecked) {
        mModel.setNotifSoundBoolean(isChecked);
    }

    public void setNotifVibroBoolean(boolean isChecked) {
        mModel.setNotifVibroBoolean(isChecked);
    }

    public PicassoCache getPicassoCache() {
        return mModel.getPicassoCache();
    }
}
