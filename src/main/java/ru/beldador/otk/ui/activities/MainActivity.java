/*
 * Hosts the app's main screen: a navigation drawer, a toolbar area and one fragment container that
 * receives every screen. Screens are opened in two ways: by drawer taps in
 * onNavigationItemSelected, and by Otto bus events handled in the @Subscribe methods. Both paths
 * end in showFragment, which either stacks a screen on the back stack or clears the stack for a
 * top-level one. The shared MainPresenter singleton and FullDataManager supply the account,
 * profile and feature data, and the presenter updates this view through the IMainView callbacks.
 * Bus events reach this activity only between onStart and onStop, and when no screen is left, the
 * user is asked to confirm before the activity finishes.
 */
package ru.beldador.otk.ui.activities;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.mvp.main.IMainPresenter;
import ru.beldador.otk.mvp.main.IMainView;
import ru.beldador.otk.mvp.main.MainPresenter;
import ru.beldador.otk.service.NotificationHelper;
import ru.beldador.otk.ui.Fragments.CamerasF;
import ru.beldador.otk.ui.Fragments.CounterEnterF;
import ru.beldador.otk.ui.Fragments.CountersHistoryF;
import ru.beldador.otk.ui.Fragments.EnumFragments;
import ru.beldador.otk.ui.Fragments.FragmentNewsChild;
import ru.beldador.otk.ui.Fragments.HistoryOplatF;
import ru.beldador.otk.ui.Fragments.IngeneerF;
import ru.beldador.otk.ui.Fragments.NewsF;
import ru.beldador.otk.ui.Fragments.OnlineVideoF;
import ru.beldador.otk.ui.Fragments.OplatF;
import ru.beldador.otk.ui.Fragments.PayDetailsF;
import ru.beldador.otk.ui.Fragments.ProfileFragment;
import ru.beldador.otk.ui.Fragments.SocOplF;
import ru.beldador.otk.ui.Fragments.claims.ClaimsChildF;
import ru.beldador.otk.ui.Fragments.claims.ClaimsCreateF;
import ru.beldador.otk.ui.Fragments.claims.ClaimsF;
import ru.beldador.otk.ui.Fragments.claims.MessageF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketChildF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketCreateF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketCreateSuperF;
import ru.beldador.otk.ui.Fragments.marketClaims.MarketF;
import ru.beldador.otk.ui.Fragments.marketClaims.MessagePaidF;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;
import ru.beldador.otk.utils.ConstantManager;

public class MainActivity extends BaseActivity implements IMainView,
        FragmentManager.OnBackStackChangedListener,
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Process-wide presenter instance; onCreate attaches this activity with takeView before any
     * presenter call that may update the view.
     */
    MainPresenter mPresenter = MainPresenter.getInstance();
    @BindView(R.id.navigation_drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    /**
     * Support fragment manager, set in onCreate and shared by showFragment, the back-stack
     * listener and onBackPressed.
     */
    FragmentManager mFragmentManager;
    private AlarmManager mAlarmManager;
    private ArrayList<String> mTitles = new ArrayList<>();
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.activity_tabbar_actionbarContainer)
    ViewGroup mActionBarContainer;

    /**
     * Progress indicator toggled by onCreate and by the load start and load end bus events.
     */
    @BindView(R.id.activity_tabbar_progressbar)
    View mProgressbar;
    private ActionBar mActionBar;
    /**
     * Singleton holding account data, preferences and the image loader; it must be assigned before
     * the drawer is set up, because setupCircleAvatar and setVisibleFunc read from it.
     */
    private FullDataManager mFullDataManager;
    private ActionBarDrawerToggle mToggle;
    /**
     * Account switch button in the drawer header; setupCircleAvatar assigns it, so setVisibleFunc
     * can toggle it only after that has run.
     */
    ImageView mChangeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabbar);
        // Both checked exceptions from creating the data manager and the notification helper are
        // only printed, so startup continues either way.
        try {
            mFullDataManager = FullDataManager.getInstance();
            new NotificationHelper();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Views are bound before the presenter receives the view, because its callbacks may touch
        // the drawer menu and header.
        ButterKnife.bind(this);
        mPresenter.takeView(this);
        mPresenter.initView();
        mPresenter.GetAllPersonalAccounts();
        mFragmentManager = getSupportFragmentManager();
        // On first creation only, the news screen is placed in the container with no back-stack
        // entry; after a recreate the fragment manager restores the screen that was shown, and
        // replacing it here would discard that screen.
        if (savedInstanceState == null) {
            mProgressbar.setVisibility(View.VISIBLE);
            mFragmentManager.beginTransaction()
                    .replace(R.id.activity_tabbar_containerFragments, new NewsF())
                    .commit();
        }
        // The initial news screen adds no back-stack entry, so it does not fire this listener.
        mFragmentManager.addOnBackStackChangedListener(this);
        setupToolbar();
        setupDrawer();
        mProgressbar.setVisibility(View.GONE);
        // Marks news as current in the drawer on every onCreate, including after a recreate that
        // restored a different screen.
        mNavigationView.setCheckedItem(R.id.news);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Links the drawer to the toolbar's navigation button, sends menu taps to
     * onNavigationItemSelected, fills the header and applies the extra-functions flag. syncState
     * aligns the toggle icon with the drawer's current open or closed state.
     */
    private void setupDrawer() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout
                , mToolbar, R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(this);
        setupCircleAvatar();
        setVisibleDopFunc();
    }

    /**
     * Hides the ingeneer entry when the config reports no extra functions; this method only ever
     * hides the entry and never shows it.
     */
    private void setVisibleDopFunc() {
        boolean dopFunct = AppConfig.Companion.getHAVE_DOP_FUNC();
        if (!dopFunct) {
            mNavigationView.getMenu().findItem(R.id.ingeneer).setVisible(false);
        }
    }

    /**
     * View callback that reveals the claims and market entries, shows the account switch button
     * only when the general info allows several accounts, and enforces a minimum version. When the
     * server's critical Android version is above this build's SERV_VER, say 5 against 4, the seven
     * main entries are hidden (including the two just shown) and only checkUpdate is offered; at 4
     * against 4, checkUpdate is hidden. It needs mGeneralInfoRes loaded and mChangeUser assigned.
     */
    @Override
    public void setVisibleFunc() {
        Menu menu = mNavigationView.getMenu();
        menu.findItem(R.id.zaiav).setVisible(true);
        menu.findItem(R.id.market).setVisible(true);
        if (mFullDataManager.mGeneralInfoRes.isMultiAccountsAllowed()) {
            mChangeUser.setVisibility(View.VISIBLE);
        } else {
            mChangeUser.setVisibility(View.GONE);
        }
        int serverVerion = mFullDataManager.mGeneralInfoRes.getAndroidCriticalVersion();
        if ((serverVerion) > AppConfig.Companion.getSERV_VER()) {
            menu.findItem(R.id.news).setVisible(false);
            menu.findItem(R.id.charge).setVisible(false);
            menu.findItem(R.id.money).setVisible(false);
            menu.findItem(R.id.counters).setVisible(false);
            menu.findItem(R.id.harakt).setVisible(false);
            menu.findItem(R.id.zaiav).setVisible(false);
            menu.findItem(R.id.market).setVisible(false);
            menu.findItem(R.id.checkUpdate).setVisible(true);
        } else {
            menu.findItem(R.id.checkUpdate).setVisible(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handlers are registered only while the activity is started, so events posted while it is
        // stopped do not reach them.
        BusProvider.INSTANCE.getInstance().register(this);
    }

    @Override
    protected void onStop() {
        BusProvider.INSTANCE.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Whether the screen is stacked or replaces the content depends on the enum's isTop value; see
     * showFragment.
     */
    @Subscribe
    public void eventOpenEnterPU(BusProvider.EventOpenPUEnter event) {
        showFragment(new CounterEnterF(), EnumFragments.FragmentEnterPU);
    }

    /**
     * Passes the event's year and month to the history screen under the keys "year" and "month".
     */
    @Subscribe
    public void eventOpenHistoryPU(BusProvider.EventOpenPUHistory event) {
        Bundle args = new Bundle();
        args.putInt("year", event.getYear());
        args.putInt("month", event.getMonth());
        showFragment(CountersHistoryF.newInstance(args), EnumFragments.FragmentHistoryPU);
    }

    /**
     * Copies the claim's numeric id as a string, plus its kind name, status text and description;
     * the market child handler below uses the same keys.
     */
    @Subscribe
    public void eventOpenClaimsChild(BusProvider.EventOpenClaimsChild event) {
        Bundle args = new Bundle();
        args.putString("ClaimsId", String.valueOf(event.getClaim().id));
        args.putString("title", event.getClaim().claimKindName);
        args.putString("state", event.getClaim().claimStatusText);
        args.putString("text", event.getClaim().description);
        showFragment(ClaimsChildF.newInstance(args), EnumFragments.FragmentClaimsChuld);
    }

    @Subscribe
    public void eventOpenClaimsCreate(BusProvider.eventOpenClaimsCreate event) {
        showFragment(ClaimsCreateF.newInstance(), EnumFragments.FragmentClaimsCreate);
    }

    @Subscribe
    public void eventOpenPayments(BusProvider.EventOpenPayments event) {
        showFragment(new OplatF(), EnumFragments.FragmentPayments);
    }

    @Subscribe
    public void eventOpenPaymentsHistory(BusProvider.EventOpenPaymentHistory event) {
        showFragment(new HistoryOplatF(), EnumFragments.FragmentPaymentHistory);
    }

    @Subscribe
    public void eventOpenSocialPayments(BusProvider.EventOpenPaymentSocial event) {
        showFragment(new SocOplF(), EnumFragments.FragmentPaymentSocial);
    }

    /**
     * Forwards the news item's four text fields unchanged as arguments.
     */
    @Subscribe
    public void EventOpenNewsChildFragment(BusProvider.EventOpenNewsChildFragment event) {
        Bundle args = new Bundle();
        args.putString("title", event.getTitle());
        args.putString("photo", event.getPhoto());
        args.putString("date", event.getDate());
        args.putString("description", event.getDescription());
        showFragment(FragmentNewsChild.newInstance(args), EnumFragments.FragmentNewsChild);
    }

    /**
     * Passes the three payment values through as strings under the keys the details screen reads.
     */
    @Subscribe
    public void EventOpenPayDetailsFragment(BusProvider.EventOpenPayDetailsFragment event) {
        Bundle args = new Bundle();
        args.putString("paySum", event.getPaySum());
        args.putString("procent", event.getProcent());
        args.putString("zaiavPaidId", event.getZaiavPaidId());
        showFragment(PayDetailsF.newInstance(args), EnumFragments.FragmentPaymDetails);
    }

    /**
     * Starts and ends are not counted, so a single end event hides the bar even if two loads were
     * started.
     */
    @Subscribe
    public void eventLoadStart(BusProvider.EventLoadStart event) {
        mProgressbar.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void eventLoadEnd(BusProvider.EventLoadEnd event) {
        mProgressbar.setVisibility(View.GONE);
    }

    @Subscribe
    public void EventOpenMenu2(BusProvider.EventOpenMenu2 event) {
        // Opens the drawer from the left edge.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Subscribe
    public void EventOpenClaimCommentFragment(BusProvider.EventOpenClaimCommentFragment event) {
        // The claim id goes under "claimsId" (lower-case c), unlike the "ClaimsId" key used for
        // the claim child screen.
        Bundle args = new Bundle();
        args.putString("claimsId", event.getId());
        showFragment(MessageF.newInstance(args), EnumFragments.FragmentClaimsComments);
    }

    /**
     * Runs after every back-stack change, whether a pop or a stacked add. The fragment now in the
     * container has its onResume invoked directly. If the container is empty, for example after
     * the last stacked screen is popped with nothing beneath it, the exit confirmation is shown.
     */
    @Override
    public void onBackStackChanged() {
        Fragment fragmentTop = mFragmentManager.findFragmentById(R.id.activity_tabbar_containerFragments);
        if (fragmentTop != null) {
            Log.e("fragment=", fragmentTop.getClass().getSimpleName());
            fragmentTop.onResume();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Выход: Вы уверены?");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                    MainActivity.this.finish();
                }
            });
            builder.setNegativeButton("Нет", null);
            builder.show();
        }
    }

    /**
     * Replaces any custom bar already in the container with the event's view, sized to fill it,
     * and hides the standard toolbar.
     */
    @Subscribe
    public void setActionBarView(BusProvider.EventSetActionBar event) {
        mActionBarContainer.removeAllViews();
        View actionView = event.getView();
        actionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActionBarContainer.addView(actionView);
        mToolbar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the drawer header on request from the bus.
     */
    @Subscribe
    public void setCircleAvatar(BusProvider.EventSetCircleAvatar event) {
        setupCircleAvatar();
    }

    /**
     * Null fragments are ignored. A screen whose enum is not top-level is added over the current
     * one and pushed onto the back stack under the enum's string, so back returns to the screen
     * beneath it. A top-level screen first empties the back stack, then replaces the container
     * contents without adding its own back-stack entry.
     */
    public void showFragment(Fragment fragment, EnumFragments namefragment) {
        if (fragment == null)
            return;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (!namefragment.isTop()) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.activity_tabbar_containerFragments, fragment, namefragment.toString());
            transaction.addToBackStack(namefragment.toString());
        } else {
            // top-level fragments clear the back stack and replace the content
            for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++) {
                // popBackStack only queues the pop, so the count does not drop inside the loop;
                // with three entries, three pops are queued ahead of the replace committed below.
                mFragmentManager.popBackStack();
            }
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.activity_tabbar_containerFragments, fragment, namefragment.toString());
        }
        transaction.commit();
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
    }

    /**
     * Loads the avatar for the current user's applicationUserId from the photo base URL through
     * the cached Picasso instance, showing the placeholder until the image arrives. It then fills
     * the surname and address from the presenter and wires the account switch button. It runs
     * again on each avatar event, binding a new click listener each time.
     */
    private void setupCircleAvatar() {
        View headerLayout = mNavigationView.getHeaderView(0);
        AppCompatImageView image = headerLayout.findViewById(R.id.circle_avatar);
        mFullDataManager.getPicassoCache().getPicassoInstance().load(AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId="
                + mFullDataManager.getUserProfile().applicationUserId).placeholder(R.drawable.user_photo).into(image);
        TextView pkodTv = headerLayout.findViewById(R.id.pkodTv);
        TextView adressTv = headerLayout.findViewById(R.id.adressTV);
        pkodTv.setText(mPresenter.getSurname());
        adressTv.setText(mPresenter.getAdress());
        mChangeUser = headerLayout.findViewById(R.id.change_user);
        mChangeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeDialog();
            }
        });
    }

    /**
     * Shows the stored addresses as a single-choice list with nothing preselected; back and
     * outside taps do not close it. Picking an entry takes effect at once: the index is mapped to
     * an account id, the presenter makes that account current, a toast names the address and the
     * activity is recreated. The two buttons therefore only close the dialog.
     */
    private void openChangeDialog() {
        final String[] addresses = mFullDataManager.getAdresSpis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выберите адрес ЛС")
                .setCancelable(false)
                .setNeutralButton("Назад",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton("Готово",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setSingleChoiceItems(addresses, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                mPresenter.SetPersonalAccountAsCurrent(mFullDataManager.getAdresId(item));
                                Toast.makeText(getApplicationContext(), "Выбран адрес: "
                                                + addresses[item],
                                        Toast.LENGTH_SHORT).show();
                                restartActivity();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * onCreate runs again with saved state, so it refills the header and requests the accounts
     * again while the restored screen stays in place.
     */
    private void restartActivity() {
        recreate();
    }

    /**
     * Gate for the drawer entries: returns true when a user payment code is stored. Otherwise it
     * copies the launch intent's "mode" extra (default 1) into INIT_MODE, opens the login screen,
     * finishes, and returns false so the caller shows nothing.
     */
    private boolean checkAndIntentAuth() {
        String userPkod = mFullDataManager.getPreferencesManager().getUserPlatKod();
        if ("".equals(userPkod)) {
            int mode = getIntent().getIntExtra("mode", 1);
            mFullDataManager.getPreferencesManager().addPrefInt("INIT_MODE", mode);
            startAuthActivity();
            finish();
            return false;
        }
        return true;
    }

    /**
     * Confirmation for the drawer exit entry: "Yes" deletes the stored user data and finishes;
     * "No" changes nothing.
     */
    private void openQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выход: Вы уверены?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeAccount();
                finish();
            }
        });
        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Removes all six stored user fields, including the payment code and the password, so none of
     * them remains after the exit.
     */
    private void removeAccount() {
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_PKOD());
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_SURNAME());
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_ROOM_NUMBER());
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_ADRESS());
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_MAIL());
        mFullDataManager.getPreferencesManager().removePref(ConstantManager.Companion.getUSER_PASS());
    }

    /**
     * CLEAR_TOP closes any activities above an existing login screen in the task; this activity
     * then finishes.
     */
    @Override
    public void startAuthActivity() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * An open drawer is closed first. When the back stack has entries, the default handler pops
     * one, which fires onBackStackChanged. On an empty stack, such as the first news screen, the
     * exit confirmation is shown instead.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            if (mFragmentManager.getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Выход: Вы уверены?");
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                        MainActivity.this.finish();
                    }
                });
                builder.setNegativeButton("Нет", null);
                builder.show();
            }
        }
    }

    /**
     * Each screen entry must first pass checkAndIntentAuth. Some entries show their screen
     * directly; charge, money, counters and harakt post a bus event that this activity's own
     * handlers turn into showFragment calls. menuId stays 0 for exit, for checkUpdate and after a
     * failed auth check, which leaves the checked item unchanged. The drawer closes in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int menuId = 0;
        switch (item.getItemId()) {
            case R.id.news:
                if (checkAndIntentAuth()) {
                    showFragment(new NewsF(), EnumFragments.FragmentNews);
                    menuId = R.id.news;
                }
                break;
            case R.id.profile:
                if (checkAndIntentAuth()) {
                    showFragment(new ProfileFragment(), EnumFragments.FragmentProfile);
                    menuId = R.id.profile;
                }
                break;
            case R.id.charge:
                if (checkAndIntentAuth()) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPayments());
                    menuId = R.id.charge;
                }
                break;
            case R.id.money:
                if (checkAndIntentAuth()) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPaymentHistory());
                    menuId = R.id.money;
                }
                break;
            case R.id.exit:
                openQuitDialog();
                break;
            case R.id.counters:
                if (checkAndIntentAuth()) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPUEnter());
                    menuId = R.id.counters;
                }
                break;
            case R.id.harakt:
                if (checkAndIntentAuth()) {
                    BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenPaymentSocial());
                    menuId = R.id.harakt;
                }
                break;
            case R.id.zaiav:
                if (checkAndIntentAuth()) {
                    showFragment(new ClaimsF(), EnumFragments.FragmentClaims);
                    menuId = R.id.zaiav;
                }
                break;
            case R.id.market:
                if (checkAndIntentAuth()) {
                    showFragment(MarketCreateSuperF.newInstance(), EnumFragments.FragmentMarketCreateSuper);
                    menuId = R.id.market;
                }
                break;
            case R.id.devices:
                if (checkAndIntentAuth()) {
                    showFragment(new CamerasF(), EnumFragments.FragmentDevices);
                    menuId = R.id.devices;
                }
                break;
            case R.id.ingeneer:
                if (checkAndIntentAuth()) {
                    showFragment(new IngeneerF(), EnumFragments.FragmentIngeneer);
                    menuId = R.id.ingeneer;
                }
                break;
            case R.id.checkUpdate:
                // Opens this package's store page through the market scheme and falls back to the
                // web store page when no app handles that scheme.
                final String appPackageName = this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;

        }
        if (menuId != 0) {
            mNavigationView.setCheckedItem(menuId);
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Subscribe
    public void eventOpenFullImage(BusProvider.EventOpenFullImage event) {
        // Opens the separate image viewer with the event's URL, trimmed of surrounding whitespace,
        // under the "ImageUrl" extra.
        Intent intentImage = new Intent(mFullDataManager.getContext(), FullImageActivity.class);
        intentImage.putExtra("ImageUrl", event.getUrl().trim());
        startActivity(intentImage);
    }

    @Subscribe
    public void eventOpenFile(BusProvider.EventOpenFile event) {

        // No MIME type is set, so the handler is chosen from the URI alone. With no matching app,
        // the user is told so.
        Uri path = Uri.parse(event.getUrl());
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, path);
        try {
            startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Нет приложения, чтобы открыть файл", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void eventOpenCamera(BusProvider.EventOpenCamera event) {
        showFragment(new OnlineVideoF(), EnumFragments.FragmentCamera);
    }

    @Subscribe
    public void EventOpenMarketChild(BusProvider.EventOpenMarketChild event) {
        // Uses the same argument keys as the claims child handler, filled from the event's claim.
        Bundle args = new Bundle();
        args.putString("ClaimsId", String.valueOf(event.getClaim().id));
        args.putString("title", event.getClaim().claimKindName);
        args.putString("state", event.getClaim().claimStatusText);
        args.putString("text", event.getClaim().description);
        showFragment(MarketChildF.newInstance(args), EnumFragments.FragmentMarketChuld);
    }

    @Subscribe
    public void eventOpenMarketCreate(BusProvider.eventOpenMarketCreate event) {
        Bundle args = new Bundle();
        // The event's id is converted to a string and passed as the "DictType" argument.
        args.putString("DictType", String.valueOf(event.getId()));
        showFragment(MarketCreateF.newInstance(args), EnumFragments.FragmentMarketCreate);
    }

    @Subscribe
    public void eventOpenMarketCreateSuper(BusProvider.eventOpenMarketCreateSuper event) {
        showFragment(MarketCreateSuperF.newInstance(), EnumFragments.FragmentMarketCreateSuper);
    }

    @Subscribe
    public void eventOpenMarketSpis(BusProvider.eventOpenMarketSpis event) {
        showFragment(new MarketF(), EnumFragments.FragmentMarket);
    }

    @Subscribe
    public void EventOpenMarketCommentFragment(BusProvider.EventOpenMarketCommentFragment event) {
        Bundle args = new Bundle();
        // Passes the id under "claimsId", the same key the claim comment handler uses.
        args.putString("claimsId", event.getId());
        showFragment(MessagePaidF.newInstance(args), EnumFragments.FragmentMarketComments);
    }

    @Subscribe
    public void EventOpenMenu(BusProvider.EventOpenMenu event) {

    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public IMainPresenter getPresenter() {
        return null;
    }
}
