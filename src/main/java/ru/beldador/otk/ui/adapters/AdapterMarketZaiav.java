package ru.beldador.otk.ui.adapters;

import android.content.Context;

import java.util.List;

import ru.beldador.otk.data.storage.models.ClaimModel;

/**
 * List of the resident's paid-service claims, in the same row as the ordinary claims: kind,
 * status, text and creation time.
 */
public class AdapterMarketZaiav extends AdapterZaiav {

    public AdapterMarketZaiav(Context context, List<ClaimModel> list) {
        super(context, list);
    }
}
