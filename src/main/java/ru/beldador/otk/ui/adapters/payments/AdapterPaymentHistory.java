/*
 * getView fills a listitem_payment row, the same row the yearly history blocks use for their
 * lines, from the PaymentsRes.Payment at the position. Recycled rows keep their three text views
 * in the ViewHolder on their tag.
 */
package ru.beldador.otk.ui.adapters.payments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.res.PaymentsRes;
import ru.beldador.otk.utils.Tools;

/**
 * List of payments: a row per payment with its date, place and sum.
 */
public class AdapterPaymentHistory extends ArrayAdapter<PaymentsRes.Payment> {
    static class ViewHolder {
        protected TextView date;
        protected TextView place;
        protected TextView sum;
    }

    private final Context context;

    public AdapterPaymentHistory(Context context, ArrayList<PaymentsRes.Payment> list) {
        super(context, R.layout.listitem_payment, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated only when the list has none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_payment, parent, false);
            holder = new ViewHolder();
            holder.date = convertView.findViewById(R.id.listitem_payment_date);
            holder.place = convertView.findViewById(R.id.listitem_payment_place);
            holder.sum = convertView.findViewById(R.id.listitem_payment_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentsRes.Payment payment = getItem(position);
        holder.date.setText(payment.paymentDate);
        holder.place.setText(payment.paymentPlacement);
        // Date and place are shown as received; only the sum goes through Tools.reFormatNumber, as
        // in the yearly payment history.
        holder.sum.setText(Tools.INSTANCE.reFormatNumber(payment.sumPayment));
        return convertView;
    }
}
