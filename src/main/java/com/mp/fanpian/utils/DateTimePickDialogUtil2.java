/*
 * Shows a dialog with a date picker and a 24-hour time picker, starting from initDateTime or, when
 * that does not parse, from the current time. Changes in either picker run onDateChanged, which
 * reads both pickers into dateTime and puts it in the dialog's title. The positive button reads
 * the pickers once more and writes dateTime into the given text view. dateTimePicKDialog must run
 * before any callback, because it sets the picker fields.
 */
package com.mp.fanpian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.mp.fanpian.R;

/**
 * A date-and-time picker dialog. "设置" writes the choice, as "yyyy年MM月dd日 HH:mm", into the
 * text view; "取消" leaves it as it was.
 */
public class DateTimePickDialogUtil2 implements OnDateChangedListener, OnTimeChangedListener {
	/**
	 * One pattern is used to parse the start value and to format every result, both in
	 * Locale.CHINA.
	 */
	private static final String FORMAT = "yyyy年MM月dd日 HH:mm";
	private final Activity activity;
	private final String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;
	private String dateTime;

	/** @param initDateTime the start value as "yyyy年MM月dd日 HH:mm"; anything else starts from now */
	public DateTimePickDialogUtil2(Activity activity, String initDateTime) {
		this.activity = activity;
		// null becomes "" so that parse throws ParseException, which the catch handles, rather
		// than NullPointerException.
		this.initDateTime = initDateTime == null ? "" : initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime2, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker2);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker2);
		Calendar calendar = Calendar.getInstance();
		try {
			// DateFormat.parse reads from the start of the string and ignores any text after a
			// match; on failure the calendar keeps the current time.
			calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			// not a date yet ("" or "时间"): start from now
		}
		// Month is 0-based, as in Calendar; this call also registers this object as the date
		// listener.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		// The arguments are ignored because onDateChanged reads the pickers directly; this fills
		// dateTime before the builder uses it as the title.
		onDateChanged(datePicker, 0, 0, 0);
		dialog = new AlertDialog.Builder(activity).setTitle(dateTime).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Reads the pickers again so the text written matches what they show when
						// the button is tapped.
						onDateChanged(datePicker, 0, 0, 0);
						inputDate.setText(dateTime);
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		onDateChanged(datePicker, 0, 0, 0);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds stay from now but the format drops them; for example, hour 9
		// and minute 5 format as "09:05".
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		dateTime = new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
		// dialog is still null during the first call from dateTimePicKDialog, since it is assigned
		// only after show().
		if (dialog != null) {
			dialog.setTitle(dateTime);
		}
	}
}
