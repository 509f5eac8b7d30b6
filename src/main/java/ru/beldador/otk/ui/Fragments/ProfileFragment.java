/*
 * Shows the stored e-mail and address and the user's avatar, and binds three switches to the
 * notification flags kept by the shared ProfilePresenter. The switches are given their stored
 * values before their listeners are attached, and each later change is written back through the
 * presenter. On every resume the action bar is posted on the bus and the avatar is loaded again
 * from the photo server. The change-avatar button adds AvatarFragment on top of this screen.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.UserProfileRes;
import ru.beldador.otk.mvp.profile.ProfilePresenter;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

/**
 * The user's avatar, e-mail and address, and the three notification switches. "Изменить аватар"
 * opens AvatarFragment over this screen.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * A shared presenter that supplies the profile, the Picasso cache and the notification flags.
     */
    ProfilePresenter mPresenter = ProfilePresenter.getInstance();

    @BindView(R.id.profile_avatar)
    ImageView mAvatar;
    @BindView(R.id.profile_email)
    TextView mEmail;
    @BindView(R.id.profile_address)
    TextView mAddress;
    @BindView(R.id.profile_notify)
    SwitchCompat mNotify;
    @BindView(R.id.profile_sound)
    SwitchCompat mSound;
    @BindView(R.id.profile_vibro)
    SwitchCompat mVibro;
    @BindView(R.id.profile_change_avatar)
    Button mChangeAvatar;

    private Context mContext;
    private FullDataManager mDataManager;

    public ProfileFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile, container, false);
        ButterKnife.bind(this, view);

        // getInstance declares two checked security exceptions; they are only printed, and the
        // lines below read from mDataManager.
        try {
            mDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // Read from preferences once for each view creation.
        mEmail.setText(mDataManager.getPreferencesManager().getEmail());
        mAddress.setText(mDataManager.getPreferencesManager().getUserAdres());

        // The switches start from the stored values; the listeners are set afterwards so that
        // setting them writes nothing.
        mNotify.setChecked(mPresenter.getNotifBoolean());
        mSound.setChecked(mPresenter.getNotifSoundBoolean());
        mVibro.setChecked(mPresenter.getNotifVibroBoolean());
        mNotify.setOnCheckedChangeListener(this);
        mSound.setOnCheckedChangeListener(this);
        mVibro.setOnCheckedChangeListener(this);

        // onClick handles only this button.
        mChangeAvatar.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
        // Also runs when AvatarFragment is closed, so a changed avatar shows up here.
        loadAvatar();
    }

    private void loadAvatar() {
        // The avatar address is built from the profile's applicationUserId, e.g. id 7 gives
        // PHOTO_URL + "GetAvatar?applicationUserId=7".
        UserProfileRes profile = mPresenter.getProfile();
        String url = AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId=" + profile.applicationUserId;
        // Makes Picasso.with() the loader that sends the session cookie.
        mPresenter.getPicassoCache().getPicassoInstance();
        // The address stays the same after the avatar changes, so the cached bitmap is dropped
        // first; otherwise the old picture would be served from the cache.
        Picasso.with(mContext).invalidate(url);
        // A width of 200 with a height of 0 makes Picasso scale the height to keep the aspect
        // ratio; the same drawable is used while loading and on error.
        Picasso.with(mContext)
                .load(url)
                .placeholder(R.drawable.user_photo)
                .error(R.drawable.user_photo)
                .resize(200, 0)
                .into(mAvatar);
    }

    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        txt.setText("Профиль");

        ImageView menu = view.findViewById(R.id.actionbar_menu);
        // This screen shows the menu icon instead of a back button; clicking it posts
        // EventOpenMenu2 for the host to act on.
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        view.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_back).setVisibility(View.GONE);

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // add keeps this fragment in the container under AvatarFragment, and addToBackStack
            // lets back remove only the avatar screen.
            case R.id.profile_change_avatar:
                // No EnumFragments value names the avatar screen, so it is added here directly.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.activity_tabbar_containerFragments, AvatarFragment.newInstance(), "Avatar")
                        .addToBackStack("Avatar")
                        .commit();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes only its own flag.
        switch (buttonView.getId()) {
            case R.id.profile_notify:
                mPresenter.setNotifBoolean(isChecked);
                break;
            case R.id.profile_sound:
                mPresenter.setNotifSoundBoolean(isChecked);
                break;
            case R.id.profile_vibro:
                mPresenter.setNotifVibroBoolean(isChecked);
                break;
        }
    }
}
