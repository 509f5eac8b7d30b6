package ru.beldador.otk.ui.adapters.payArchive;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.types.PaymentArchiveItem;
import ru.beldador.otk.utils.Tools;

/**
 * One month block of the payment history: the month name and year, then a line per payment with
 * its date, place and sum.
 */
public class PayArchiveHolder extends RecyclerView.ViewHolder {
    private final TextView month;
    private final LinearLayout payments;

    public PayArchiveHolder(View itemView) {
        super(itemView);
        month = itemView.findViewById(R.id.listitem_payarchive_month);
        payments = itemView.findViewById(R.id.listitem_payarchive_payments);
    }

    public void bind(PaymentArchiveItem item) {
        month.setText(Tools.INSTANCE.getMONTHS()[item.getMonth() - 1] + " " + item.getYear());
        // A recycled block still holds the lines of the month it showed before.
        payments.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (PaymentArchiveItem.PaymentItem payment : item.getPayments()) {
            View line = inflater.inflate(R.layout.listitem_payment, payments, false);
            ((TextView) line.findViewById(R.id.listitem_payment_date)).setText(payment.getDate());
            ((TextView) line.findViewById(R.id.listitem_payment_place)).setText(payment.getPlacement());
            ((TextView) line.findViewById(R.id.listitem_payment_sum))
                    .setText(Tools.INSTANCE.reFormatNumber(Float.parseFloat(payment.getSum())));
            payments.addView(line);
        }
    }
}
