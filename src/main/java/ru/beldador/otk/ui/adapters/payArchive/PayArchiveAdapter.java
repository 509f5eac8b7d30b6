/*
 * Items come from setItems of BaseRecyclerAdapter. Each item is inflated as a listitem_pay_archive
 * block, and PayArchiveHolder.bind rebuilds its payment lines on every bind.
 */
package ru.beldador.otk.ui.adapters.payArchive;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.types.PaymentArchiveItem;
import ru.beldador.otk.ui.adapters.BaseRecyclerAdapter;

/**
 * Payment history of a year: a block per month with that month's payments.
 */
public class PayArchiveAdapter extends BaseRecyclerAdapter<PaymentArchiveItem, PayArchiveHolder> {

    @Override
    public PayArchiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PayArchiveHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_pay_archive, parent, false));
    }

    @Override
    public void onBindViewHolder(PayArchiveHolder holder, int position) {
        // Binding is left wholly to the holder, so a recycled block gets the new month's lines.
        holder.bind(getItem(position));
    }
}
