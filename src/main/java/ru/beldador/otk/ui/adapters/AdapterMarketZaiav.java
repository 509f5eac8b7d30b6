package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.storage.models.ClaimModel;

/**
 * List of the resident's paid-service claims, in the same row as the ordinary claims: kind,
 * status, text and creation time.
 */
public class AdapterMarketZaiav extends ArrayAdapter<ClaimModel> {
    static class ViewHolder {
        protected TextView kind;
        protected TextView status;
        protected TextView description;
        protected TextView date;
    }

    private final Context context;

    public AdapterMarketZaiav(Context context, List<ClaimModel> list) {
        super(context, R.layout.listitem_zaiav, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_zaiav, parent, false);
            holder = new ViewHolder();
            holder.kind = (TextView) convertView.findViewById(R.id.listitem_zaiav_kind);
            holder.status = (TextView) convertView.findViewById(R.id.listitem_zaiav_status);
            holder.description = (TextView) convertView.findViewById(R.id.listitem_zaiav_description);
            holder.date = (TextView) convertView.findViewById(R.id.listitem_zaiav_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClaimModel claim = getItem(position);
        holder.kind.setText(claim.claimKindName);
        holder.status.setText(claim.claimStatusText);
        holder.description.setText(claim.description);
        holder.date.setText(AdapterZaiav.formatDate(claim.creationTime));
        return convertView;
    }
}
