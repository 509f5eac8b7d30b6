/*
 * Loads the stored user's last meter readings into the adapter's own list and sends the readings
 * typed into it. A load clears the list, sends one request and refills the list in place. A save
 * first parses every filled entry, then sends one request per meter and tallies the answers in a
 * shared object until the last one arrives. Load start and end go out on the bus, and text reaches
 * the screen through the presenter.
 */
package ru.beldador.otk.mvp.counters;

import android.content.Context;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beldador.otk.R;
import ru.beldador.otk.data.managers.FullDataManager;
import ru.beldador.otk.data.network.req.EnterMeterReadingReq;
import ru.beldador.otk.data.network.req.LastMeterReadingsReq;
import ru.beldador.otk.data.network.res.EnterMeterReadingRes;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.ui.adapters.AdapterPUEnter;
import ru.beldador.otk.utils.BusProvider;

/**
 * Model for the meter readings entry screen. It loads the last reading of each meter into the
 * adapter's list and sends the values typed into it.
 */
public class CountersModel implements ICountersModel {
    CountersPresenter mPresenter;
    private FullDataManager mFullDataManager;
    private Context mContext;

    public CountersModel(CountersPresenter presenter) {
        try {
            mFullDataManager = FullDataManager.getInstance();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The context is kept so string resources can be read inside network callbacks.
        mContext = mFullDataManager.getContext();
        this.mPresenter = presenter;
    }

    @Override
    public void GetLastCounters(final AdapterPUEnter mAdapter, final ArrayList<MeterReadingsRes.MeterReading> mCounters) {
        // The old rows are dropped and shown as gone before the request, so a failed load leaves
        // an empty list.
        mCounters.clear();
        mAdapter.notifyDataSetChanged();
        // Each path of both callbacks posts EventLoadEnd, so every start is matched by one end.
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());

        Call<MeterReadingsRes> call = mFullDataManager.LastMeterReadingsCall(
                new LastMeterReadingsReq(mFullDataManager.getPreferencesManager().getUserId()));
        call.enqueue(new Callback<MeterReadingsRes>() {
            @Override
            public void onResponse(Call<MeterReadingsRes> call, Response<MeterReadingsRes> response) {
                // Only code 200 refills the list. Any other code shows the code and leaves the
                // list empty, and so does a body without readings.
                if (response.code() == 200) {
                    // The adapter holds this very list, so it is refilled rather than replaced.
                    mCounters.clear();
                    if (response.body() != null && response.body().meterReadings != null) {
                        mCounters.addAll(response.body().meterReadings);
                    }
                } else {
                    mPresenter.ShowMessage("Ошибка, код: " + Integer.toString(response.code()));
                }
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }

            @Override
            public void onFailure(Call<MeterReadingsRes> call, Throwable t) {
                mPresenter.ShowMessage(mContext.getString(R.string.auth_err_unknown));
                mAdapter.notifyDataSetChanged();
                BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
            }
        });
    }

    /**
     * Sends one reading for every meter whose entry box is filled in. A comma is taken as the
     * decimal point. Refused values are shown under the list; once every answer is in, a saved
     * value reloads the list so the entered readings show as the last ones.
     */
    @Override
    public void SaveClick(final AdapterPUEnter mAdapter, final ArrayList<MeterReadingsRes.MeterReading> mCounters) {
        final List<EnterMeterReadingReq> requests = new ArrayList<>();
        for (MeterReadingsRes.MeterReading reading : mCounters) {
            if (reading.newValue == null || reading.newValue.trim().isEmpty()) {
                continue;
            }
            double value;
            try {
                // For example, " 12,5 " is trimmed and parsed as 12.5.
                value = Double.parseDouble(reading.newValue.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                mPresenter.setTvError("Неверное значение показаний: " + reading.newValue.trim());
                // One unparsable entry stops the whole save before any request is sent, so no
                // reading of that batch goes out.
                return;
            }
            requests.add(new EnterMeterReadingReq(mFullDataManager.getPreferencesManager().getUserId(),
                    reading.meterId, value));
        }
        if (requests.isEmpty()) {
            // With nothing filled in, no request is made and no load events are posted.
            mPresenter.ShowMessage("Введите показания");
            return;
        }

        // An empty string clears the refusal text left by an earlier save.
        mPresenter.setTvError("");
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadStart());
        // pending starts at the number of requests, and each answer, success or failure, lowers it
        // once through onAnswer.
        final SaveState state = new SaveState(requests.size());
        for (EnterMeterReadingReq req : requests) {
            mFullDataManager.EnterMeterReading(req).enqueue(new Callback<EnterMeterReadingRes>() {
                @Override
                public void onResponse(Call<EnterMeterReadingRes> call, Response<EnterMeterReadingRes> response) {
                    EnterMeterReadingRes res = response.body();
                    if (response.code() == 200 && res != null) {
                        if (res.success) {
                            state.saved++;
                        } else {
                            // Refused messages are joined with line breaks, with no break before
                            // the first.
                            state.refused.append(state.refused.length() == 0 ? "" : "\n").append(res.message);
                        }
                    } else {
                        // A code other than 200, or a 200 with no body, counts as an error rather
                        // than a refusal.
                        state.errors.add("Ошибка, код: " + Integer.toString(response.code()));
                    }
                    onAnswer(state, mAdapter, mCounters);
                }

                @Override
                public void onFailure(Call<EnterMeterReadingRes> call, Throwable t) {
                    state.errors.add(mContext.getString(R.string.auth_err_unknown));
                    onAnswer(state, mAdapter, mCounters);
                }
            });
        }
    }

    /**
     * Acts only on the last answer. Take three requests answered saved, refused and failed:
     * pending goes 3, 2, 1, 0. The refusal text is then shown and the first error appears as a
     * message. Because one value was saved, the list reloads without the saved message, which
     * appears only when no error came back.
     */
    private void onAnswer(SaveState state, AdapterPUEnter mAdapter, ArrayList<MeterReadingsRes.MeterReading> mCounters) {
        state.pending--;
        if (state.pending > 0) {
            return;
        }
        BusProvider.INSTANCE.getInstance().post(new BusProvider.EventLoadEnd());
        if (state.refused.length() > 0) {
            mPresenter.setTvError(state.refused.toString());
        }
        if (!state.errors.isEmpty()) {
            mPresenter.ShowMessage(state.errors.get(0));
        }
        if (state.saved > 0) {
            if (state.errors.isEmpty()) {
                mPresenter.ShowMessage("Показания сохранены");
            }
            // The reload posts its own load start and end after the end above. With nothing saved,
            // the typed entries stay in the list for another try.
            GetLastCounters(mAdapter, mCounters);
        }
    }

    /** Answers of one save, collected on the main thread until the last one arrives. */
    private static class SaveState {
        int pending;
        int saved = 0;
        final StringBuilder refused = new StringBuilder();
        final List<String> errors = new ArrayList<>();

        SaveState(int pending) {
            this.pending = pending;
        }
    }
}
