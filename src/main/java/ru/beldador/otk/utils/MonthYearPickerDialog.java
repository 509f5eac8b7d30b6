package ru.beldador.otk.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks a month and a year. The listener gets onDateSet(null, year, month, 1) with the month
 * 1-based (1 = January); the day is always 1.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * How many years back from the earlier of today's and the preset year can be picked.
     */
    private static final int YEARS_BACK = 10;

    private DatePickerDialog.OnDateSetListener listener;
    private int month;
    private int year;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    /**
     * month is 1-based. A month outside 1..12 or a year of 0 or less opens on today's month or
     * year instead.
     */
    public void setDate(int month, int year) {
        this.month = month;
        this.year = year;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        int currentYear = today.get(Calendar.YEAR);
        int startMonth = (month >= 1 && month <= 12) ? month : today.get(Calendar.MONTH) + 1;
        int startYear = year > 0 ? year : currentYear;

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setDisplayedValues(Tools.INSTANCE.getMONTHS());
        monthPicker.setValue(startMonth);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(Math.min(startYear, currentYear) - YEARS_BACK);
        yearPicker.setMaxValue(Math.max(startYear, currentYear));
        yearPicker.setValue(startYear);
        yearPicker.setWrapSelectorWheel(false);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("Выбрать", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                        }
                    }
                })
                .setNegativeButton("Отмена", null)
                .create();
    }
}
