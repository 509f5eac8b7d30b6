package ru.beldador.otk.ui.adapters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.res.MeterReadingsRes;

/**
 * Entry of new meter readings: a row per meter with its service, number and last reading, and an
 * edit box whose text is kept in that meter's newValue.
 */
public class AdapterPUEnter extends RecyclerView.Adapter<AdapterPUEnter.ViewHolder> {

    public interface OnEditTextChangeEventListener {
        void onTextChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        protected TextView service;
        protected TextView number;
        protected TextView last;
        protected EditText newValue;
        protected TextWatcher watcher;

        ViewHolder(View view) {
            super(view);
            service = view.findViewById(R.id.listitem_puenter_service);
            number = view.findViewById(R.id.listitem_puenter_number);
            last = view.findViewById(R.id.listitem_puenter_last);
            newValue = view.findViewById(R.id.listitem_puenter_new);
        }
    }

    private final ArrayList<MeterReadingsRes.MeterReading> list;
    private OnEditTextChangeEventListener listener;

    public AdapterPUEnter(ArrayList<MeterReadingsRes.MeterReading> list) {
        this.list = list;
    }

    public void setOnEditTextChangeEventListener(OnEditTextChangeEventListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_pu_enter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MeterReadingsRes.MeterReading reading = list.get(position);
        holder.service.setText(reading.serviceName);
        holder.number.setText("Счётчик № " + reading.meterNumber);
        String last = "Последнее показание: " + formatValue(reading.value) + " " + reading.measureName;
        if (reading.readingDate != null) last += " от " + reading.readingDate;
        holder.last.setText(last);

        // A recycled row still carries the watcher of the meter it showed before. It is removed
        // before the text is set, so neither that meter nor this one is written by the rebind.
        if (holder.watcher != null) holder.newValue.removeTextChangedListener(holder.watcher);
        holder.newValue.setText(reading.newValue == null ? "" : reading.newValue);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reading.newValue = s.toString();
                if (listener != null) listener.onTextChanged();
            }
        };
        holder.newValue.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A reading without trailing zeros: 125.0 is shown as "125", 125.5 as "125.5".
     */
    static String formatValue(float value) {
        return new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString();
    }
}
