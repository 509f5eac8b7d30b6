/*
 * An ArrayAdapter over the list passed in. getView inflates listitem_controller only when no
 * recycled row is given, caches its three text views in a ViewHolder stored as the row's tag, and
 * fills them from the Controllers item at the position.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.types.Controllers;

/**
 * Values read from the building controller: a row per value with its title, the value and its
 * unit.
 */
public class AdapterControllers extends ArrayAdapter<Controllers> {
    /**
     * The row's views, found once per inflated row so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected TextView title;
        protected TextView value;
        protected TextView unit;
    }

    private final Context context;

    public AdapterControllers(Context context, List<Controllers> list) {
        super(context, R.layout.listitem_controller, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row; otherwise its tag holds the ViewHolder made here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_controller, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.listitem_controller_title);
            holder.value = convertView.findViewById(R.id.listitem_controller_value);
            holder.unit = convertView.findViewById(R.id.listitem_controller_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Title, value and unit are all set on every call, so no text from the row's previous item
        // stays.
        Controllers controller = getItem(position);
        holder.title.setText(controller.getTitle());
        holder.value.setText(controller.getValue());
        holder.unit.setText(controller.getUnit());
        return convertView;
    }
}
