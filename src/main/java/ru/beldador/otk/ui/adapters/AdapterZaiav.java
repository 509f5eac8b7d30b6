/*
 * getView fills a listitem_zaiav row from the ClaimModel at the position, reusing recycled rows
 * through the ViewHolder on their tag; the creation time goes through formatDate.
 * AdapterMarketZaiav subclasses this adapter unchanged, so paid claims use the same rows.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.storage.models.ClaimModel;

/**
 * List of the resident's claims. Each row shows the claim kind, its status, its text and the
 * creation time.
 */
public class AdapterZaiav extends ArrayAdapter<ClaimModel> {
    static class ViewHolder {
        protected TextView kind;
        protected TextView status;
        protected TextView description;
        protected TextView date;
    }

    private final Context context;

    public AdapterZaiav(Context context, List<ClaimModel> list) {
        super(context, R.layout.listitem_zaiav, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zaiav, parent, false);
            holder = new ViewHolder();
            holder.kind = convertView.findViewById(R.id.listitem_zaiav_kind);
            holder.status = convertView.findViewById(R.id.listitem_zaiav_status);
            holder.description = convertView.findViewById(R.id.listitem_zaiav_description);
            holder.date = convertView.findViewById(R.id.listitem_zaiav_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClaimModel claim = getItem(position);
        holder.kind.setText(claim.claimKindName);
        holder.status.setText(claim.claimStatusText);
        holder.description.setText(claim.description);
        // creationTime is text, not a date; formatDate turns it into the form shown.
        holder.date.setText(formatDate(claim.creationTime));
        return convertView;
    }

    /**
     * Shows "yyyy-MM-dd'T'HH:mm:ss" as "yyyy-MM-dd HH:mm"; any other text is shown as it is.
     */
    static String formatDate(String dateStr) {
        // A claim without a creation time shows an empty date.
        if (dateStr == null) return "";
        try {
            // Parsing starts at the beginning of the text and may stop before its end, so anything
            // after the seconds, such as fractions, is ignored. Both formats use the default time
            // zone, so hours are not shifted. The 'T' becomes a space and the seconds are dropped.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm")
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateStr));
        } catch (ParseException e) {
            // Text that doesn't match from its start, such as a date without a time, is shown
            // unchanged.
            return dateStr;
        }
    }
}
