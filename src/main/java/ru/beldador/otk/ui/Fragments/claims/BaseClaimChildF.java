/*
 * Shows one claim, first from the list row's values passed in the arguments and then from the
 * loaded details. A bus listener is registered before the subclass's loadDetails starts. On each
 * EventLoadEnd, showDetails reads the claim held by FullDataManager and fills the views if the ids
 * match. Close and decline send the subclass's calls through ActionCallback. On a 200 answer,
 * ActionCallback pops this screen and recreates the list's view beneath it. The subclass supplies
 * the layout, the calls, the comments event and the back-stack name.
 */
package ru.beldador.otk.ui.Fragments.claims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.res.MessagesRes;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

/**
 * One claim or paid claim: kind, status, text and the employee in charge, with buttons to close it,
 * decline or return it with a comment, and open its comments. The id comes in the "ClaimsId"
 * argument. The subclass names the layout, the requests, the comments event and the back-stack name.
 */
public abstract class BaseClaimChildF extends Fragment implements View.OnClickListener {

    @BindView(R.id.claim_kind)
    TextView mKind;
    @BindView(R.id.claim_state)
    TextView mState;
    @BindView(R.id.claim_text)
    TextView mText;
    @BindView(R.id.claim_employee)
    TextView mEmployee;
    @BindView(R.id.claim_employee_avatar)
    ImageView mEmployeeAvatar;
    @BindView(R.id.claim_comments)
    Button mComments;
    @BindView(R.id.claim_close)
    Button mClose;
    @BindView(R.id.claim_decline)
    Button mDecline;

    private Context mContext;
    /**
     * Protected so that the subclasses' request methods can use it.
     */
    protected FullDataManager mFullDataManager;
    /**
     * Kept as text from the arguments and compared as text with the loaded claim's id.
     */
    private String mId;

    /**
     * Otto finds @Subscribe methods only on the registered object's own class, not on its
     * superclasses, so this listener is registered in place of the fragment.
     */
    private final Object mBusListener = new Object() {
        @Subscribe
        public void onLoadEnd(BusProvider.EventLoadEnd event) {
            showDetails();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass layout must contain every view bound above, because ButterKnife fails on a
        // missing required view.
        View view = inflater.inflate(layoutId(), container, false);
        ButterKnife.bind(this, view);

        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The list row's values are shown until the details arrive.
        Bundle args = getArguments();
        // The arguments must be set; the keys are "ClaimsId", "title", "state" and "text".
        mId = args.getString("ClaimsId");
        mKind.setText(args.getString("title"));
        mState.setText(args.getString("state"));
        mText.setText(args.getString("text"));

        mComments.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mDecline.setOnClickListener(this);

        // loadDetails posts only EventLoadEnd; showDetails then reads the details.
        BusProvider.INSTANCE.getInstance().register(mBusListener);
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        loadDetails(mId);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, so showDetails does not run after the
        // views are gone.
        BusProvider.INSTANCE.getInstance().unregister(mBusListener);
        super.onDestroyView();
    }

    private void showDetails() {
        // The manager holds the last loaded claim; for example id 15 becomes "15" and matches mId
        // "15".
        MessagesRes claim = mFullDataManager.getCurClaim();
        // Other loads end too; only this claim's details are shown.
        if (claim == null || !String.valueOf(claim.id).equals(mId)) {
            return;
        }
        mKind.setText(claim.claimKindName);
        mState.setText(claim.claimStatusText);
        mText.setText(claim.description);
        // Called here because the employee branch below may return early.
        onDetails(claim);
        // With no employee the avatar view keeps the visibility the layout gave it.
        if (claim.employee == null) {
            mEmployee.setText("Исполнитель не назначен");
            return;
        }
        mEmployee.setText("Исполнитель: " + claim.employee.displayName);
        mEmployeeAvatar.setVisibility(View.VISIBLE);
        // The employee's avatar is loaded by applicationUserId, 200 pixels wide with the aspect
        // ratio kept.
        Picasso.with(mContext)
                .load(AppConfig.Companion.getPHOTO_URL() + "GetAvatar?applicationUserId=" + claim.employee.applicationUserId)
                .placeholder(R.drawable.user_photo)
                .error(R.drawable.user_photo)
                .resize(200, 0)
                .into(mEmployeeAvatar);
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    public void initActionBar() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);

        TextView txt = view.findViewById(R.id.actionbar_title);
        // For example, mId "15" gives the title "Заявка №15".
        txt.setText("Заявка №" + mId);

        view.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        view.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        View back = view.findViewById(R.id.actionbar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(view));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.claim_comments:
                // The event comes from the subclass; its subscriber opens the comments.
                BusProvider.INSTANCE.getInstance().post(commentsEvent(mId));
                break;
            case R.id.claim_close:
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
                // ActionCallback carries the text to show on success.
                close(mId).enqueue(new ActionCallback("Заявка закрыта"));
                break;
            case R.id.claim_decline:
                openDeclineDialog();
                break;
        }
    }

    private void openDeclineDialog() {
        // Built in code as the dialog's only content.
        final EditText comment = new EditText(mContext);
        comment.setHint("Комментарий");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Отклонить/Вернуть");
        builder.setView(comment);
        builder.setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = comment.getText().toString().trim();
                // An empty or whitespace-only comment sends nothing; the dialog still closes.
                if (text.isEmpty()) {
                    showMessage("Введите комментарий");
                    return;
                }
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
                decline(mId, text).enqueue(new ActionCallback("Заявка отклонена"));
            }
        });
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    public void showMessage(String message) {
        // The view is null once it has been destroyed, for example when an answer arrives after
        // the user has left the screen; in that case nothing is shown.
        if (getView() != null) {
            Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the answer of close or decline. On 200 this screen is closed and the revealed list is
     * rebuilt, which reloads it from the server.
     */
    private class ActionCallback implements Callback<NullRes> {
        private final String mDone;

        ActionCallback(String done) {
            mDone = done;
        }

        @Override
        public void onResponse(Call<NullRes> call, Response<NullRes> response) {
            // Posted for every answer; it also makes the listener call showDetails, which re-reads
            // the held claim.
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            // For example, 400 shows "Ошибка, код: 400" and the screen stays open.
            if (response.code() != 200) {
                showMessage("Ошибка, код: " + response.code());
                return;
            }
            showMessage(mDone);
            // The request may finish after the fragment is removed, and getActivity must not be
            // used then.
            if (isAdded()) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Pops up to and including the named entry, removing this screen and anything
                // above it. It is done immediately so the lookup below finds the list.
                fm.popBackStackImmediate(backStackName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Fragment list = fm.findFragmentById(R.id.activity_tabbar_containerFragments);
                if (list != null) {
                    // Detaching and then attaching destroys and recreates the list's view, which
                    // runs its onCreateView again.
                    fm.beginTransaction().detach(list).attach(list).commit();
                }
            }
        }

        @Override
        public void onFailure(Call<NullRes> call, Throwable t) {
            // Network and conversion errors arrive here; the throwable's message is shown.
            BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            showMessage("Ошибка: " + t.getMessage());
        }
    }

    protected abstract int layoutId();

    /**
     * Starts the details request; it posts EventLoadEnd and leaves the claim in getCurClaim().
     */
    protected abstract void loadDetails(String id);

    /**
     * Runs when the details are shown, after the kind, status and text and before the employee.
     */
    protected void onDetails(MessagesRes claim) {
    }

    /**
     * The event posted by the comments button.
     */
    protected abstract Object commentsEvent(String id);

    /**
     * The request that closes the claim, answered into ActionCallback.
     */
    protected abstract Call<NullRes> close(String id);

    /**
     * The request that declines or returns the claim with the user's non-empty comment.
     */
    protected abstract Call<NullRes> decline(String id, String comment);

    /**
     * The name under which MainActivity put this screen on the back stack.
     */
    protected abstract String backStackName();
}
