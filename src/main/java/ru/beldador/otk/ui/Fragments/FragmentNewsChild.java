/*
 * Shows one news item whose title, date, photo address and HTML description arrive as fragment
 * arguments, usually through newInstance. onCreateView finds the views and initViews fills them.
 * onResume posts a custom action bar with a back arrow through the event bus.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import ru.beldador.otk.App;
import ru.beldador.otk.R;
import ru.beldador.otk.utils.BusProvider;

public class FragmentNewsChild extends Fragment {
    /**
     * Set from the host activity in onAttach and used to inflate the action bar layout.
     */
    private Context mContext;
    private TextView mTitle;
    private TextView mDate;
    private TextView mDescription;
    private ImageView mPhoto;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_child, container, false);
        mTitle = view.findViewById(R.id.listitem_device_title);
        mDate = view.findViewById(R.id.listitem_device_date);
        mDescription= view.findViewById(R.id.description);
        mPhoto = view.findViewById(R.id.listitem_news_image);
        initViews();
        return view;
    }

    private void initViews(){
        if(getArguments()!=null && getArguments().containsKey("title")){
            mTitle.setText(getArguments().getString("title"));
        }
        if(getArguments()!=null && getArguments().containsKey("date")){
            mDate.setText(getArguments().getString("date"));
        }
        // Picasso loads the photo only when its string is longer than one character. Missing
        // arguments, or a missing, empty or one-character value, show the built-in icon instead.
        if(getArguments()!=null && getArguments().getString("photo") != null && getArguments().getString("photo").length()>1){
            Picasso.with(App.context).load(getArguments().getString("photo")).into(mPhoto);
        }
        else {
            mPhoto.setImageResource(R.drawable.icon);
        }
        if(getArguments()!=null && getArguments().containsKey("description")){

            // The movement method makes links in the parsed HTML respond to taps; without it they
            // would only be displayed.
            mDescription.setMovementMethod(LinkMovementMethod.getInstance());
            // The description is parsed as HTML, so its tags are rendered rather than shown as
            // text.
            mDescription.setText(Html.fromHtml(getArguments().getString("description")));

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initActionBar();
    }

    /**
     * Rebuilt on each resume with a title and a visible back arrow that pops the back stack. Menu
     * and settings are hidden, and the bar is posted as EventSetActionBar for the host to install.
     */
    private void initActionBar() {
        View customActionBar = LayoutInflater.from(mContext)
                .inflate(R.layout.main_actionbar, null);
        TextView tvActionBarTitle = customActionBar.findViewById(R.id.actionbar_title);
        tvActionBarTitle.setText("Новость");
        customActionBar.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        View imBack = customActionBar.findViewById(R.id.actionbar_back);
        imBack.setVisibility(View.VISIBLE);
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        customActionBar.findViewById(R.id.actionbar_settings).setVisibility(View.GONE);

        BusProvider.EventSetActionBar event = new BusProvider.EventSetActionBar(customActionBar);
        BusProvider.INSTANCE.getInstance().post(event);
    }
    /**
     * Arguments are read under the keys title, date, photo and description, and any of them may be
     * absent.
     */
    public static FragmentNewsChild newInstance(Bundle args){
        FragmentNewsChild fragment = new FragmentNewsChild();
        fragment.setArguments(args);
        return fragment;
    }


}
