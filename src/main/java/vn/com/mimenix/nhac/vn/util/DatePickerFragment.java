/*
 * Shows a date picker dialog that starts at a given date or at today and allows no date later than
 * now. It reports the chosen date through a callback, and show() sets both fields before the
 * dialog is built.
 */
package vn.com.mimenix.nhac.vn.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import vn.com.mimenix.nhac.vn.R;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private DateSetCallback callback;
	private Date initialDate;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		if (initialDate != null) {
			c.setTime(initialDate);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based (January is 0), which matches what DatePickerDialog
		// expects.
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		dialog.setTitle(getActivity().getString(R.string.pick_time_dob));
		// The maximum is taken when the dialog is built, so dates after that moment cannot be
		// chosen.
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		if (callback != null) {
			callback.onDateSelected(year, month, day);
		}
	}

	public void setCallback(DateSetCallback callback) {
		this.callback = callback;
	}

	public static void show(FragmentManager fm, DateSetCallback callback, Date initialDate) {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		datePickerFragment.initialDate = initialDate;
		datePickerFragment.setCallback(callback);
		datePickerFragment.show(fm, "DatePickerFragment");
	}

	public interface DateSetCallback {
		void onDateSelected(int year, int month, int day);
	}
}
