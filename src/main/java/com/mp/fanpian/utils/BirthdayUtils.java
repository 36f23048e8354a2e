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

import com.mp.fanpian.R;

/**
 * A birthday picker dialog. "设置" writes the date, as "yyyy年M月d日", into the text view's tag and
 * text; "取消" leaves both as they were.
 */
public class BirthdayUtils implements OnDateChangedListener {
	private static final String FORMAT = "yyyy年M月d日";
	private final Activity activity;
	private final String initDate;
	private DatePicker datePicker;
	private AlertDialog dialog;
	private String date;

	/** @param initDate the current birthday as "yyyy年M月d日", or "" for none */
	public BirthdayUtils(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate == null ? "" : initDate;
	}

	/** Shows the dialog and returns it (the caller may set a dismiss listener). */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.birthday, null);
		datePicker = (DatePicker) view.findViewById(R.id.birthday_date);
		Calendar calendar = Calendar.getInstance();
		calendar.set(1990, Calendar.JANUARY, 1);// no birthday yet: start from 1990
		if (!initDate.equals("")) {
			try {
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDate));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		datePicker.setMaxDate(System.currentTimeMillis());
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		onDateChanged(datePicker, 0, 0, 0);
		dialog = new AlertDialog.Builder(activity).setTitle(date).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						onDateChanged(datePicker, 0, 0, 0);
						inputDate.setTag(date);
						inputDate.setText(date);
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		date = datePicker.getYear() + "年" + (datePicker.getMonth() + 1) + "月" + datePicker.getDayOfMonth() + "日";
		if (dialog != null) {
			dialog.setTitle(date);
		}
	}
}
