/*
 * Shows a screen with four readings fetched from a building server, plus buttons that open a
 * camera stream and a barrier. When the view is created, getDopInfo clears the list and starts
 * four background GET requests through doGet. Each result is parsed as HTML, and the text of its
 * h1 headings becomes one row in the AdapterControllers list. The action bar is inflated on every
 * resume and sent to the host through BusProvider events. Button clicks either start
 * WebRTSPActivity or send the barrier request through FullDataManager, reporting the outcome in a
 * toast.
 */
package ru.beldador.otk.ui.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.types.Controllers;
import ru.beldador.otk.ui.activities.WebRTSPActivity;
import ru.beldador.otk.ui.adapters.AdapterControllers;
import ru.beldador.otk.utils.AppConfig;
import ru.beldador.otk.utils.BusProvider;

public class IngeneerF extends Fragment implements View.OnClickListener {
    @BindView(R.id.open_barrier)
    Button mBarrier;
    @BindView(R.id.open_camera)
    Button mCamera;
    private static final String TAG = "dopInf";

    ArrayList<Controllers> mControllersArrayList = new ArrayList<>();
    private AdapterControllers mAdapter;
    /**
     * Set in onAttach, so it is available before onCreateView. The adapter, the action bar
     * inflation and the barrier toasts all use it.
     */
    private Context mContext;
    /**
     * Stays null if getInstance throws in onCreateView; onClick and OpenBarrier dereference it
     * without a check.
     */
    private FullDataManager mFullDataManager;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_controllers, container, false);
        ButterKnife.bind(this, view);
        // getInstance declares security exceptions. They are only printed, so view creation
        // continues even when the manager was not obtained.
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // The adapter starts with an empty list; getDopInfo fills it row by row as each request
        // finishes.
        mAdapter = new AdapterControllers(mContext, new ArrayList<>());
        ListView listView = view.findViewById(R.id.fragment_controllers_listview);
        listView.setAdapter(mAdapter);
        // Runs on every view creation, so returning to this fragment clears the list and fetches
        // all four readings again.
        getDopInfo(mAdapter);

        initViews();

        // The fragment itself handles both buttons; onClick tells them apart by view id.
        mCamera.setOnClickListener(this);
        mBarrier.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is rebuilt on each resume so that this screen's title and buttons replace
        // whatever the previous screen installed.
        initActionBar();
    }

    private void initActionBar() {
        View actionBar = LayoutInflater.from(mContext).inflate(R.layout.main_actionbar, null);
        ((TextView) actionBar.findViewById(R.id.actionbar_title)).setText(R.string.menu_us_ingeneer);

        ImageView menu = actionBar.findViewById(R.id.actionbar_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setImageResource(R.drawable.ic_dehaze_black_24dp);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host listens for this event and opens the navigation menu; the fragment
                // never touches the menu directly.
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventOpenMenu2());
            }
        });

        ImageView actionbarImage = actionBar.findViewById(R.id.actionbar_settings);
        // The settings icon is hidden on this screen, so the image set on the next line is not
        // visible.
        actionbarImage.setVisibility(View.GONE);
        actionbarImage.setImageResource(R.drawable.ic_more_vert_white_24dp);

        // The host receives the inflated view and installs it as its action bar.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventSetActionBar(actionBar));
    }

    /**
     * Resets the list, then fetches four readings in parallel background tasks. Each task adds its
     * own row in its onPostExecute on the main thread.
     */
    public void getDopInfo(AdapterControllers adapterControllers) {
        adapterControllers.clear();
        mControllersArrayList.clear();
        final boolean[] isLast = {false};
        final boolean[] isLast1 = {false};
        final boolean[] isLast2 = {false};
        final boolean[] isLast3 = {false};
        adapterControllers.notifyDataSetChanged();
        // Tells the host to show its loading indicator for the whole fetch.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        // The first reading; the three tasks below repeat this pattern with a different path
        // suffix, row id, title and unit.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                try {
                    // The request URL is the configured base followed by a fixed path name, such
                    // as base + "building-temp1".
                    response = doGet(AppConfig.Companion.getHOST_DOP_FUNC() + "building-temp1");
                } catch (Exception e) {
                    // On any failure the response stays "", so onPostExecute still runs and adds a
                    // row with an empty value.
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Parsing "" gives a document with no h1 elements, so the value taken below is an
                // empty string rather than an error.
                Document document = Jsoup.parse(result);
                Elements headings = document.select("h1");
                // Elements.text() joins the text of every matching h1 with spaces, so two headings
                // "21" and "5" would yield "21 5".
                String s = headings.text();

                // The id is fixed per task ("1" to "4"), so each reading keeps the same id across
                // reloads.
                generateModels(adapterControllers,"1",s,"Уличная температура","C");
                isLast[0] =true;
            }
        }.execute();
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                try {
                    response = doGet(AppConfig.Companion.getHOST_DOP_FUNC() + "building-temp2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                Document document = Jsoup.parse(result);
                Elements headings = document.select("h1");
                String s = headings.text();

                generateModels(adapterControllers,"2",s,"Температура горячего водоснабжения","C");

                isLast1[0] = true;
            }
        }.execute();
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                try {
                    response = doGet(AppConfig.Companion.getHOST_DOP_FUNC() + "building-dvolt1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                Document document = Jsoup.parse(result);
                Elements headings = document.select("h1");
                String s = headings.text();

                generateModels(adapterControllers,"3",s,"Напряжение электро сети ","Вольт");
                isLast2[0] = true;
            }
        }.execute();
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String response = "";
                try {
                    response = doGet(AppConfig.Companion.getHOST_DOP_FUNC() + "building-pres1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                Document document = Jsoup.parse(result);
                Elements headings = document.select("h1");
                String s = headings.text();
                generateModels(adapterControllers,"4",s,"Давление в сети холодного водоснабжения ","Атм");
                isLast3[0] = true;

            }
        }.execute();


        while (isLast[0] & isLast1[0] & isLast2[0] & isLast3[0] == true) {

        }
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
        adapterControllers.notifyDataSetChanged();
    }

    /**
     * Adds one row to the adapter. Note that the Controllers constructor takes id, unit, value,
     * title in that order, unlike this method's parameter order.
     */
    private void generateModels(AdapterControllers adapterControllers, String id, String value, String tittle, String unit) {
        Log.i(TAG, "99999999");
        adapterControllers.add(new Controllers(id,unit,value,tittle));
        Log.i(TAG, "0000000");
    }

    /**
     * Performs a blocking HTTP GET and returns the body as one string, so it must be called off
     * the main thread, as the AsyncTasks do.
     */
    public static String doGet(String url) throws Exception {
        URL url2obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) url2obj.openConnection();

        con.setRequestMethod("GET");
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        con.setRequestProperty("Content-Type", "application/json");

        // readLine strips line breaks, so a body of "<h1>" and "20</h1>" on two lines becomes
        // "<h1>20</h1>".
        StringBuffer response = new StringBuffer();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            // Runs even when reading fails, so the connection is released on both success and
            // error.
            con.disconnect();
        }

        Log.d(TAG, "Response string: " + response.toString());
        return response.toString();
    }

    private void initViews() {
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.open_camera:
                // The intent is built from the manager's context rather than the fragment's.
                // CLEAR_TOP reuses an existing WebRTSPActivity in the task instead of stacking
                // another.
                Intent intent = new Intent(mFullDataManager.getContext(), WebRTSPActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.open_barrier:
                OpenBarrier();
                break;
        }
    }

    private void OpenBarrier() {
        // Shows the loading indicator; each callback below posts EventLoadEnd, so the indicator
        // clears on both success and failure.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        Call<String> call = mFullDataManager.vorota();
        call.enqueue(
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                        // A response counts as success only for a 2xx status; any other status
                        // shows its numeric code.
                        Toast.makeText(mContext, response.isSuccessful() ? " Открыт"
                                : "Ошибка, код: " + response.code(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
                        // Failure covers network errors and exceptions thrown while processing the
                        // call, shown here with their message.
                        Toast.makeText(mContext, "Ошибка: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                });
    }
}
