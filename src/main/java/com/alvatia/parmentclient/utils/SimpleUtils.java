/*
 * Shows a date picker that writes the chosen date into a TextView and tells the caller every time
 * the dialog closes.
 */
package com.alvatia.parmentclient.utils;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dorvelio.commonjar.activity.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

public class SimpleUtils {

	/**
	 * 日期选择: opens on today; a chosen date is shown on the TextView and kept as its tag, both
	 * as yyyy-MM-dd. The callback runs whenever the dialog closes, chosen or cancelled.
	 */
	public static void pickDate(BaseActivity activity, final TextView textView,
			final TimePickerCallBack callBack) {
		// The dialog opens on the current date in the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear starts at 0
						String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year,
								monthOfYear + 1, dayOfMonth);
						textView.setText(date);
						textView.setTag(date);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// callBack must not be null, since it is called on every close. It cannot tell a pick from
		// a cancel except by the TextView's text or tag.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callBack.onDialogDismiss();
			}
		});
		dialog.show();
	}
}
