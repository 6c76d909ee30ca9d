/*
 * Shows the calculation date, lets the user pick a new one, and writes each chosen date into the
 * shared form model. When the view is created it sets today's date, so a recreated view resets the
 * model's date to today. The picker opens on the last chosen date and cannot go past the moment
 * the view was created. The field shows the date in the device's date format, while the model
 * receives it as dd/MM/yyyy; a pick also posts "action_right" on the EventBus.
 */
package it.zalleren.costichilometrici.pages;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.R;
import it.zalleren.costichilometrici.models.FormModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFragment extends Fragment {

    public static final String TAG = DateFragment.class.getName();

    AppCompatEditText txtDataCalcolo;

    private Calendar mNowCalendar;

    /**
     * Year, zero-based month and day of the last date set; it seeds the picker and is overwritten
     * by updateDataCalcolo.
     */
    private int[] mDate = new int[3];

    public DateFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtDataCalcolo = (AppCompatEditText) view.findViewById(R.id.txtDataCalcolo);
        txtDataCalcolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        // Captured once per view creation and reused as the picker's upper limit, so a view left
        // open past midnight still caps the picker at the day it was created.
        mNowCalendar = Calendar.getInstance();
        mDate[0] = mNowCalendar.get(Calendar.YEAR);
        mDate[1] = mNowCalendar.get(Calendar.MONTH);
        mDate[2] = mNowCalendar.get(Calendar.DAY_OF_MONTH);
        updateDataCalcolo(mDate[0], mDate[1], mDate[2]);
    }

    private void showDatePickerDialog(View v) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        updateDataCalcolo(year, monthOfYear, dayOfMonth);

                        Bundle extras = new Bundle();
                        extras.putString("action", "action_right");
                        EventBus.getDefault().post(extras);
                    }
                },
                mDate[0],
                mDate[1],
                mDate[2]
        );
        // Dates after the captured "now" cannot be chosen.
        datePickerDialog.setMaxDate(mNowCalendar);
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Takes a zero-based month, as Calendar and the picker both use, so month index 2 prints as
     * "03". Calendar.set keeps the current time of day and changes only the date fields.
     */
    private void updateDataCalcolo(int year, int monthOfYear, int dayOfMonth) {
        mDate[0] = year;
        mDate[1] = monthOfYear;
        mDate[2] = dayOfMonth;
        Calendar calendar = Calendar.getInstance();
        calendar.set(mDate[0], mDate[1], mDate[2]);
        // The visible text follows the device's date format, so it can differ from the fixed form
        // sent to the model below.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());
        txtDataCalcolo.setText(dateFormat.format(calendar.getTime()));
        // The model always gets day/month/year with two-digit day and month, the same format
        // getTxtDataCalcolo uses for its default.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
        FormModel.getInstance().setTxtDataCalcolo(sdf.format(calendar.getTime()));
    }
}
