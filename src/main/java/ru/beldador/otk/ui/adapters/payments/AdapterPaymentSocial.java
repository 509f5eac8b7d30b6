/*
 * getView fills a listitem_payment_social row from the SocialPaymentsRes.SocialPayment at the
 * position. A recycled row brings its ViewHolder as its tag, so its two text views are looked up
 * only when it is first inflated.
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
import ru.beldador.otk.data.network.res.SocialPaymentsRes;
import ru.beldador.otk.utils.Tools;

/**
 * Social payments of a month: a row per payment with its name and sum.
 */
public class AdapterPaymentSocial extends ArrayAdapter<SocialPaymentsRes.SocialPayment> {
    static class ViewHolder {
        protected TextView name;
        protected TextView sum;
    }

    private final Context context;

    public AdapterPaymentSocial(Context context, ArrayList<SocialPaymentsRes.SocialPayment> list) {
        super(context, R.layout.listitem_payment_social, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, a new one is inflated and its holder is attached as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_payment_social, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.listitem_paymentsocial_name);
            holder.sum = convertView.findViewById(R.id.listitem_paymentsocial_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SocialPaymentsRes.SocialPayment payment = getItem(position);
        holder.name.setText(payment.socialPaymentName);
        // The name is shown as received; the sum goes through Tools.reFormatNumber, as in the
        // other payment lists.
        holder.sum.setText(Tools.INSTANCE.reFormatNumber(payment.sumPayment));
        return convertView;
    }
}
