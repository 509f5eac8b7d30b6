/*
 * Each row is one ModelCounterHistory. getView joins all of its meter readings into a single text
 * in the listitem_puhistory_readings view, and reuses a recycled row through the ViewHolder on its
 * tag.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.res.MeterReadingsRes;
import ru.beldador.otk.data.network.types.ModelCounterHistory;

/**
 * Meter readings history: a row per month group, listing each reading with its service, meter
 * number, value with unit and date.
 */
public class AdapterPUHistory extends ArrayAdapter<ModelCounterHistory> {
    static class ViewHolder {
        protected TextView readings;
    }

    private final Context context;

    public AdapterPUHistory(Context context, ArrayList<ModelCounterHistory> list) {
        super(context, R.layout.listitem_pu_history, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_pu_history, parent, false);
            holder = new ViewHolder();
            holder.readings = convertView.findViewById(R.id.listitem_puhistory_readings);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Two lines per reading, with an empty line between readings.
        StringBuilder text = new StringBuilder();
        // The separator is added only when the text already holds a reading, so there is no
        // leading blank line; a group with no readings gives an empty text.
        for (MeterReadingsRes.MeterReading reading : getItem(position).getMeterReadings()) {
            if (text.length() > 0) text.append("\n\n");
            // The value goes through AdapterPUEnter.formatValue, so 125.0 shows as "125" and 125.5
            // as "125.5"; then come the unit and " от " with the reading date.
            text.append(reading.serviceName).append(", счётчик № ").append(reading.meterNumber)
                    .append("\n").append(AdapterPUEnter.formatValue(reading.value)).append(" ")
                    .append(reading.measureName).append(" от ").append(reading.readingDate);
        }
        // Setting the whole text on each call replaces whatever a recycled row showed.
        holder.readings.setText(text.toString());
        return convertView;
    }
}
