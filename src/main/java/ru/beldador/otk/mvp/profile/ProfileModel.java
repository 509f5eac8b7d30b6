/*
 * Serves the profile presenter by passing every call on to the FullDataManager singleton. It
 * exposes the user profile, the Picasso image cache and three notification switches for alerts,
 * sound and vibration. The switches are read from and written to the manager's preferences
 * manager, and this class keeps no copy of them.
 */
package ru.beldador.otk.mvp.profile;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.PicassoCache;
import ru.beldador.otk.data.network.res.UserProfileRes;

public class ProfileModel implements IProfileModel{
    ProfilePresenter mPresenter;
    private FullDataManager mDataManager;
    private Context mContext;

    /**
     * FullDataManager is looked up once and its context is read right after, so the lookup must
     * succeed first.
     */
    public ProfileModel(ProfilePresenter presenter){
        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        mContext = mDataManager.getContext();
        mPresenter = presenter;
    }

    @Override
    public UserProfileRes getProfile() {
        return mDataManager.getUserProfile();
    }

    @Override
    public boolean getNotifBoolean() {
        return mDataManager.getPreferencesManager().getNotufyOn();
    }

    @Override
    public boolean getNotifSoundBoolean() {
        return mDataManager.getPreferencesManager().getSoundOn();
    }

    @Override
    public boolean getNotifVibroBoolean() {
        return mDataManager.getPreferencesManager().getVibroOn();
    }

    /**
     * Each setter writes the flag through the preferences manager at once; the matching getter
     * above reads the same preference.
     */
    @Override
    public void setNotifBoolean(boolean isChecked) {
        mDataManager.getPreferencesManager().setNotufyOn(isChecked);
    }

    @Override
    public void setNotifSoundBoolean(boolean isChecked) {
        mDataManager.getPreferencesManager().setSoundOn(isChecked);
    }

    @Override
    public void setNotifVibroBoolean(boolean isChecked) {
        mDataManager.getPreferencesManager().setVibroOn(isChecked);
    }

    @Override
    public PicassoCache getPicassoCache() {
        return mDataManager.getPicassoCache();
    }

}
