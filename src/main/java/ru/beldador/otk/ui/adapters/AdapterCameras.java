/*
 * Binds a list of DevicesRes records to list rows, one row per record, showing each device's house
 * address as the title and its note on the second line. getView inflates the camera row layout
 * only for a new row, stores the two text views in a ViewHolder kept as the view's tag, and reuses
 * that holder when the list hands back a recycled row.
 */
package ru.beldador.otk.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.res.DevicesRes;

public class AdapterCameras extends ArrayAdapter<DevicesRes> {
    /**
     * Caches the row's subviews, found once when the row is inflated, so later binds skip
     * findViewById.
     */
    static class ViewHolder {
        protected TextView title;
        protected TextView date;
        protected ImageView photo;
    }


    private final Context context;
    private final List<DevicesRes> list;

    public AdapterCameras(Context context, List<DevicesRes> list) {
        super(context, R.layout.listitem_news, list);
        this.context = context;
        this.list = list;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_camera, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.listitem_device_title);
            holder.date = convertView.findViewById(R.id.listitem_device_date);
            // The holder is stored as the tag so the else branch can get it back when this row is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads from the list given to the constructor, so position must lie within that list's
        // size.
        DevicesRes device = list.get(position);
        holder.title.setText(device.houseAddress);
        holder.date.setText(device.note);

        return convertView;
    }
}
