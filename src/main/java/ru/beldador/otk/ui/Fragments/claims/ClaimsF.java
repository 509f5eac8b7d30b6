/*
 * Shows a scrollable list of claims that the shared ZaiavPresenter loads into an AdapterZaiav,
 * with a panel of buttons for creating a claim or dialling a manager. The fragment attaches itself
 * to the presenter when its view is built and then asks for the unfiltered list. A popup menu in
 * the action bar asks for the list again with a status filter string. Opening a claim, opening the
 * create screen, opening the side menu and installing the action bar are not done here: each is
 * posted as an event on the BusProvider bus for another component to handle.
 */
package ru.beldador.otk.ui.Fragments.claims;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.android.material.snackbar.Snackbar;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.mvp.zaiav.IZaiavPresenter;
import ru.beldador.otk.mvp.zaiav.IZaiavView;
import ru.beldador.otk.mvp.zaiav.ZaiavPresenter;
import ru.beldador.otk.ui.adapters.AdapterZaiav;
import ru.beldador.otk.utils.BusProvider;

public class ClaimsF extends Fragment implements IZaiavView, AdapterView.OnItemClickListener, View.OnClickListener {

	private AdapterZaiav mAdapter;
	private Context mContext;
	/**
	 * There is one presenter instance behind getInstance, so takeView rebinds it to whichever
	 * fragment instance built its view last.
	 */
	ZaiavPresenter mPresenter = ZaiavPresenter.getInstance();
	private FullDataManager mFullDataManager;

	@BindView(R.id.fragment_work_panel)
	LinearLayout mWorkPanel;
	/**
	 * Index of the first visible row at the previous scroll callback, compared with the new index
	 * to tell the scroll direction.
	 */
	private int mPreviousVisibleItem;
	@BindView(R.id.fragment_new_claim)
	Button mNewClaim;
	@BindView(R.id.fragment_call_manager)
	Button mBtnCall;


	@Override
	public void showMessage(String message) {
		if (getView() != null) Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Used by the adapter, the permission checks and inflation; onAttach runs before
		// onCreateView, so it is set by the time they read it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_claims, container, false);
		ButterKnife.bind(this, view);

		mAdapter = new AdapterZaiav(mContext, new ArrayList<>());

		// If getInstance throws either security exception, the stack trace is printed and
		// mFullDataManager stays null.
		try {
			mFullDataManager = FullDataManager.getInstance();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		mPresenter.takeView(this);
		ListView lvMain = view.findViewById(R.id.list);
		lvMain.setAdapter(mAdapter);
		lvMain.setOnItemClickListener(this);
		mWorkPanel.setVisibility(View.VISIBLE);
		// Панель действий скрывается при прокрутке вниз и появляется при прокрутке вверх
		lvMain.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a change of the first visible row counts. Going from row 3 to row 5 hides
				// the panel, going from 5 to 2 shows it, and scrolling within the same row leaves
				// it as it is.
				if (firstVisibleItem > mPreviousVisibleItem) {
					mWorkPanel.setVisibility(View.GONE);
				} else if (firstVisibleItem < mPreviousVisibleItem) {
					mWorkPanel.setVisibility(View.VISIBLE);
				}
				mPreviousVisibleItem = firstVisibleItem;
			}
		});

		// The first load uses the same empty filter as the "all" menu item.
		mPresenter.getZaiav(mAdapter, "");
		mNewClaim.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);

		getPermissions();

		return view;
	}

	public void getPermissions() {
		// The request is made only when all three phone permissions are denied, so if any one is
		// granted nothing is asked. When it is made, only READ_PHONE_STATE is requested, with code
		// 2.
		if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			int REQUEST_CODE = 2;
			ActivityCompat.requestPermissions(((Activity) mContext), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar is rebuilt on every resume, so coming back from another screen restores
		// this fragment's title and buttons.
		initActionBar();
	}

	@Override
	public IZaiavPresenter getPresenter() {
		return mPresenter;
	}

	@Override
	public void initActionBar() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
		TextView title = view.findViewById(R.id.actionbar_title);
		title.setText("Заявки");
		ImageView menu = view.findViewById(R.id.actionbar_menu);
		menu.setVisibility(View.VISIBLE);
		menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
			}
		});
		ImageView settings = view.findViewById(R.id.actionbar_settings);
		settings.setVisibility(View.VISIBLE);
		settings.setImageResource(R.drawable.ic_more_vert_white_24dp);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMenu(view);
			}
		});
		// The inflated bar is not attached here; it is handed over in the event to whoever
		// installs it.
		BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The event carries the adapter item at the tapped position, so the receiver gets the
		// claim object itself rather than an index.
		BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenClaimsChild(mAdapter.getItem(position)));
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.fragment_new_claim:
				BusProvider.INSTANCE.getInstance().post(new BusProvider.eventOpenClaimsCreate());
				break;
			case R.id.fragment_call_manager:
				String sPhone;
				// Any exception while reading the dispatcher number, including when the general
				// info has not been loaded, falls back to the manager phone stored in preferences.
				try {
					sPhone = mFullDataManager.mGeneralInfoRes.getDispatcherPhoneNumber();
				} catch (Exception e) {
					sPhone = mFullDataManager.getPreferencesManager().getManagerPhone();
				}
				// ACTION_DIAL only fills in the dialler and does not place the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhone)));
				break;
		}
	}

	public void showMenu(View view) {
		// Здесь задается Popup Menu, с указание контекста и ссылки на вьюшку-источник
		PopupMenu popup = new PopupMenu(mContext, view);
		// Обработчик нажатия на menu items
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				// Each known item id maps to one status string passed to getZaiav. An item with
				// any other id changes nothing, but the click is still reported as handled by
				// returning true.
				switch (item.getItemId()) {

					case R.id.item_all:

						mPresenter.getZaiav(mAdapter, "");
						break;
					case R.id.item_closed:
						mPresenter.getZaiav(mAdapter, "6");
						break;
					case R.id.item_done:
						mPresenter.getZaiav(mAdapter, "4");
						break;
					case R.id.item_new:
						mPresenter.getZaiav(mAdapter, "1");
						break;
					case R.id.item_otklonen:
						mPresenter.getZaiav(mAdapter, "7");
						break;
					case R.id.item_utochka:
						mPresenter.getZaiav(mAdapter, "3");
						break;
					case R.id.item_vernuli:
						mPresenter.getZaiav(mAdapter, "5");
						break;
					case R.id.item_worked:
						mPresenter.getZaiav(mAdapter, "2");
						break;
				}
				return true;
			}
		});
		popup.inflate(R.menu.menu_layout);
		// Ну и конечно показываечм меню
		popup.show();
	}
}
