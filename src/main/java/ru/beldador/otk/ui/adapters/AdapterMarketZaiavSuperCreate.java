/*
 * Each cell is inflated from the layout id the caller passes, and that layout must contain
 * listitem_paidservice_name. The holder keeps that text view on the cell's tag, so recycled cells
 * skip the lookup.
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
import ru.beldador.otk.data.network.res.ClaimsPaidDictionaryRes;

/**
 * Grid of the paid services that can be ordered; each cell shows the service name. Positions are
 * the indexes of the list given here.
 */
public class AdapterMarketZaiavSuperCreate extends ArrayAdapter<ClaimsPaidDictionaryRes> {
    static class ViewHolder {
        protected TextView name;
    }

    private final Context context;
    /**
     * The same id is given to ArrayAdapter and used in getView, so both work with one cell layout.
     */
    private final int layoutRes;

    public AdapterMarketZaiavSuperCreate(Context context, int layoutRes, ArrayList<ClaimsPaidDictionaryRes> list) {
        super(context, layoutRes, list);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.listitem_paidservice_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the name is set; the cell shows getItem(position), the service at that index of the
        // list.
        holder.name.setText(getItem(position).name);
        return convertView;
    }
}
