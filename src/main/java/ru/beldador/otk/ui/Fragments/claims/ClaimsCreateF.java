package ru.beldador.otk.ui.Fragments.claims;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import retrofit2.Call;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.req.CreateClaimReq;
import ru.beldador.otk.data.network.req.CreateClaimReq2;
import ru.beldador.otk.data.network.res.NullRes;
import ru.beldador.otk.mvp.zaiav.IZaiavPresenter;
import ru.beldador.otk.mvp.zaiav.IZaiavView;
import ru.beldador.otk.mvp.zaiav.ZaiavPresenter;
import ru.beldador.otk.ui.Fragments.EnumFragments;

/**
 * New claim: a kind from the claim dictionary, a description and an optional photo. After the
 * claim is saved the screen closes and the claims list underneath is reloaded.
 */
public class ClaimsCreateF extends BaseClaimCreateF implements IZaiavView {

    ZaiavPresenter mPresenter = ZaiavPresenter.getInstance();

    public static ClaimsCreateF newInstance() {
        return new ClaimsCreateF();
    }

    @Override
    public IZaiavPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected String kindLabel() {
        return "Вид заявки";
    }

    @Override
    protected String title() {
        return "Новая заявка";
    }

    @Override
    protected String noDescriptionMessage() {
        return "Введите описание заявки";
    }

    @Override
    protected String noKindMessage() {
        return "Выберите вид заявки";
    }

    @Override
    protected void takePresenterView() {
        mPresenter.takeView(this);
    }

    @Override
    protected void giveBackPresenterView() {
        // Messages go back to the claims list if it is open.
        Fragment list = getActivity().getSupportFragmentManager().findFragmentByTag(EnumFragments.FragmentClaims.toString());
        if (list instanceof IZaiavView) {
            mPresenter.takeView((IZaiavView) list);
        } else {
            mPresenter.dropView();
        }
    }

    @Override
    protected void loadKinds() {
        // The kinds are shown when the dictionary load ends.
        mPresenter.getZaiavTypeIntoDb();
    }

    @Override
    protected void showPresenterMessage(String message) {
        mPresenter.ShowMessage(message);
    }

    @Override
    protected void createClaim(CreateClaimReq req) {
        mPresenter.creClaim(req);
    }

    @Override
    protected Call<NullRes> createClaimPhoto(CreateClaimReq2 req) {
        return mFullDataManager.CreateClaimPhoto(req);
    }

    @Override
    protected void onSaved() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStackImmediate(EnumFragments.FragmentClaimsCreate.toString(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Rebuilding the revealed list's view runs its onCreateView, which reloads it.
        Fragment list = fm.findFragmentById(R.id.activity_tabbar_containerFragments);
        if (list != null) {
            fm.beginTransaction().detach(list).attach(list).commit();
        }
    }
}
