/*
 * Feeds an expandable list in which each group is one accrual line and each group has exactly one
 * child holding its details. Group rows show the service name and the formatted amount accrued for
 * payment. The child row shows debt or overpayment colored by the incoming balance, along with
 * tariff, unit, accrued amount with non-delivery, supplier, and the payable sum again. Both views
 * read straight from the groups list passed to the constructor, and ids are plain positions.
 */
package ru.beldador.otk.ui.adapters.payments;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.beldador.otk.R;
import ru.beldador.otk.data.network.res.AccrualsRes;
import ru.beldador.otk.utils.Tools;

public class AdapterPaymentExpList extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<AccrualsRes.Accrual> mGroups;

    public AdapterPaymentExpList(Context context, ArrayList<AccrualsRes.Accrual> groups) {
        mContext = context;
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();      //колво групп
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each accrual expands into a single detail row, so childPosition passed to the other
        // methods is 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);  //элемент по индексу
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns a constant rather than a data object; getChildView reads everything it needs
        // from the group at groupPosition.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition; // id группы, id нумеруется с нуля у элементов
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;    // id дочерних
    }

    /**
     * Ids equal positions, so they stay stable only while the groups list keeps its order and
     * size.
     */
    @Override
    public boolean hasStableIds() {
        return true;    // стабильность id
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parentView) {

        // Group rows are reused without a holder, so both text views are looked up again on every
        // bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_group, null);
        }
        ((TextView) convertView.findViewById(R.id.group_listitem_payments_title))
                .setText(mGroups.get(groupPosition).ServiceName);
        ((TextView) convertView.findViewById(R.id.group_listitem_payments_summ))
                .setText(Tools.INSTANCE.reFormatNumber(mGroups.get(groupPosition).AccruedForPayment));
        return convertView;
    }

    // ручной контролл в адаптере, в качестве параметра передается показатель последнего
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parentView) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.view_child, null);
            // A holder is built once for each newly inflated child view and kept as its tag for
            // later reuse.
            holder = new ViewHolder();
            holder.postavchik_LL = convertView.findViewById(R.id.child_listitem_postavchik_LL);
            holder.dolg = convertView.findViewById(R.id.child_listitem_payments_dolg);
            holder.tarif = convertView.findViewById(R.id.child_listitem_payments_tarif);
            holder.valuta = convertView.findViewById(R.id.child_listitem_payments_valuta);
            holder.sumToPay = convertView.findViewById(R.id.child_listitem_payments_sumToPay);
            holder.postavchik = convertView.findViewById(R.id.child_listitem_payments_postavchik);
            holder.oplachivaemayaSumma = convertView.findViewById(R.id.child_listitem_payments_oplachivaemayaSumma);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccrualsRes.Accrual accrual = mGroups.get(groupPosition);
        // The color follows SumInsaldo while the text shows DebtOrOverpayment: a balance of 0 or
        // less gives blue, anything above 0 gives red, and both branches set a color so a recycled
        // row never keeps the previous one.
        if (accrual.SumInsaldo > 0) {
            holder.dolg.setTextColor(Color.RED);
        } else
            holder.dolg.setTextColor(Color.BLUE);
        holder.dolg.setText(Tools.INSTANCE.reFormatNumber(accrual.DebtOrOverpayment));
        // The tariff is shown as its raw string value, unlike the money fields, which go through
        // reFormatNumber.
        holder.tarif.setText(String.valueOf(accrual.Tariff));
        holder.valuta.setText(accrual.MeasureName);
        holder.sumToPay.setText(Tools.INSTANCE.reFormatNumber(accrual.AccruedTariffNondelivery));

        String postavchik = accrual.SupplierName;
        holder.postavchik.setText(postavchik);
        // A supplier name of exactly "-" hides the whole supplier row; both branches set
        // visibility so a recycled view never carries over the previous accrual's state.
        if (postavchik.equals("-")) {
            holder.postavchik_LL.setVisibility(View.GONE);
        } else {
            holder.postavchik_LL.setVisibility(View.VISIBLE);
        }

        holder.oplachivaemayaSumma.setText(Tools.INSTANCE.reFormatNumber(accrual.AccruedForPayment));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as selectable, so the list can deliver child click events
        // for them.
        return true;
    }

    /**
     * Holds the child row's subviews; postavchik_LL wraps the supplier line so it can be hidden as
     * a unit.
     */
    static class ViewHolder {
        protected LinearLayout postavchik_LL;
        protected TextView dolg;
        protected TextView tarif;
        protected TextView valuta;
        protected TextView sumToPay;
        protected TextView postavchik;
        protected TextView oplachivaemayaSumma;
    }
}
