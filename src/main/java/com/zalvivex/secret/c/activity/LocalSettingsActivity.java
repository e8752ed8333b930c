/*
 * Edits per-contact call-ending rules: one switch that applies at all times, and four switches
 * each tied to a daily window given as start and end minutes. The rules live in one EndCallData
 * row per contact, created on the first visit, and each switch change or time pick is written back
 * at once with db.update. On pause the rules are checked against the current time of day, and the
 * matching ContactData row gets isHoldUp set or cleared. The contact's numbers are shown sorted by
 * type: the first tap on the first number reveals up to two more, and later taps open the dialer.
 */
package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zalvivex.secret.c.BaseActivity;
import com.zalvivex.secret.c.KJDB;
import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.data.ContactData;
import com.zalvivex.secret.c.data.EndCallData;
import com.zalvivex.secret.c.data.Numbers;
import com.zalvivex.secret.c.view.SwitchButton;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class LocalSettingsActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * switchAll enables the rule at all times; switchTime1..4 enable the windows time1-time2,
	 * time3-time4, time5-time6 and time7-time8.
	 */
	private SwitchButton switchAll, switchTime1, switchTime2, switchTime3,switchTime4;
	private LinearLayout numberLayout1,numberLayout2,numberLayout3;
	private TextView[] timeViews;
	/**
	 * True while the second and third numbers are collapsed; flipped by taps on the first number.
	 */
	private Boolean isHide = true;

	private TextView numberText1,numberText2,numberText3;
	private KJDB db;
	private EndCallData data;
	/**
	 * Cleared by checkChoose while it unchecks other switches, so the listener calls those changes
	 * cause only store state and do not uncheck further switches.
	 */
	private Boolean isOnCheckedChanged = true;
	private List<Numbers> numbers;
	private String contactId,name;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_setting);
		contactId = getIntent().getStringExtra("number");
		name = getIntent().getStringExtra("name");
		findViewAndEvent();
		switchAll.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					menu.getItem(0).setVisible(false);
				}
			}, 50);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void findViewAndEvent() {
		db = KJDB.create(this);
		// Reuses this contact's existing row. If none exists, a new row is saved and then queried
		// back, so data refers to the stored row that later db.update calls act on.
		List<EndCallData> list = db.findAllByWhere(EndCallData.class, "contactId="+contactId);
		if (list.size() > 0) {
			data = list.get(0);
		}else {
			data = new EndCallData();
			data.setContactId(Integer.parseInt(contactId));
			db.save(data);
			data = db.findAllByWhere(EndCallData.class, "contactId='"+contactId+"'").get(0);
		}
		numberLayout1 = (LinearLayout) findViewById(R.id.call1);
		numberLayout2 = (LinearLayout) findViewById(R.id.call2);
		numberLayout3 = (LinearLayout) findViewById(R.id.call3);
		switchAll = (SwitchButton) findViewById(R.id.switch1);
		switchTime1 = (SwitchButton) findViewById(R.id.switch2);
		switchTime2 = (SwitchButton) findViewById(R.id.switch3);
		switchTime3 = (SwitchButton) findViewById(R.id.switch4);
		switchTime4 = (SwitchButton) findViewById(R.id.switch5);
		switchAll.setOnCheckedChangeListener(this);
		switchTime1.setOnCheckedChangeListener(this);
		switchTime2.setOnCheckedChangeListener(this);
		switchTime3.setOnCheckedChangeListener(this);
		switchTime4.setOnCheckedChangeListener(this);
		switchAll.setChecked(data.getEndCallAll());
		switchTime1.setChecked(data.getEndCallTime1());
		switchTime2.setChecked(data.getEndCallTime2());
		switchTime3.setChecked(data.getEndCallTime3());
		switchTime4.setChecked(data.getEndCallTime4());
		timeViews = new TextView[8];
		int[] textViewIds = {R.id.textView01,R.id.textView02,R.id.textView03,R.id.textView04,R.id.textView05,R.id.textView06,R.id.textView07,R.id.textView08};
		for (int i=0;i<timeViews.length;i++) {
			timeViews[i] = (TextView) findViewById(textViewIds[i]);
			timeViews[i].setOnClickListener(this);
			long time = 0;
			// Index i reads time(i+1): even indexes are window starts and odd indexes are window
			// ends.
			switch (i) {
			case 0:
				time = data.getTime1();
				break;
			case 1:
				time = data.getTime2();
				break;
			case 2:
				time = data.getTime3();
				break;
			case 3:
				time = data.getTime4();
				break;	
			case 4:
				time = data.getTime5();
				break;
			case 5:
				time = data.getTime6();
				break;
			case 6:
				time = data.getTime7();
				break;	
			case 7:
				time = data.getTime8();
				break;
			}
			// Negative stored values display as 00:00.
			if(time < 0)
				time = 0;
			String text = formatTime(time);
			timeViews[i].setText(text);
		}
		setTitle(name);
		
		numbers = db.findAllByWhere(Numbers.class, "contactId="+contactId);
		Collections.sort(numbers, new Comparator<Numbers>() {
			@Override
			public int compare(Numbers arg0, Numbers arg1) {
				return arg0.getType()-arg1.getType();
			}
		});
		
			// All three rows start hidden. The first is shown when at least one number exists, and
			// hideNumber reveals the others.
			numberLayout1.setVisibility(View.GONE);
			numberLayout2.setVisibility(View.GONE);
			numberLayout3.setVisibility(View.GONE);

		if (numbers.size() > 0) {
			numberLayout1.setVisibility(View.VISIBLE);
			numberLayout1.setOnClickListener(this);
			numberText1 = (TextView) findViewById(R.id.textView1);
			numberText1.setText(numbers.get(0).getNumber());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Evaluated each time the screen pauses: isHoldUp becomes true when the always switch is
		// on or any enabled window contains the current minute, and false otherwise. A ContactData
		// row with id equal to contactId must exist.
		List<EndCallData> allEnd = db.findAllByWhere(EndCallData.class, "contactId="+contactId);
		if (allEnd != null && allEnd.size()>0) {
			EndCallData dateCall = allEnd.get(0);
			List<ContactData> allContact = db.findAllByWhere(
					ContactData.class, "id=" + contactId);
			ContactData contact = allContact.get(0);
			if (dateCall.getEndCallAll()) {
				contact.setIsHoldUp(true);
				
			}else if (data.getEndCallTime1() && isInTimeRange(data.getTime1(),data.getTime2())) {
				contact.setIsHoldUp(true);
			}else if (data.getEndCallTime2() && isInTimeRange(data.getTime3(),data.getTime4()) ) {
				contact.setIsHoldUp(true);
			}else if (data.getEndCallTime3() && isInTimeRange(data.getTime5(),data.getTime6()) ) {
				contact.setIsHoldUp(true);
			}else if (data.getEndCallTime4() && isInTimeRange(data.getTime7(),data.getTime8())) {
				contact.setIsHoldUp(true);
			}else {
				contact.setIsHoldUp(false);
			}
			db.update(contact);
		}
	}
	
	/**
	 * Works in minutes since midnight. When start < end the window is inclusive, e.g. 540..1020
	 * (09:00-17:00) contains 12:00 = 720. When start > end it wraps past midnight, e.g. 1320..360
	 * (22:00-06:00) contains 23:30 = 1410 and 03:00 = 180. Equal bounds, including both at 0,
	 * never match.
	 */
	private Boolean isInTimeRange(long start,long end) {
		Boolean isInTimeRange = false;
		long currentTime = System.currentTimeMillis();
		GregorianCalendar gCal = new GregorianCalendar();
	   gCal.setTimeInMillis(currentTime);
	   // Current local time as minutes of the day, e.g. 14:35 gives 14*60+35 = 875.
	   long time = gCal.get(Calendar.HOUR_OF_DAY)*60+gCal.get(Calendar.MINUTE);
		if (start < end) {
			if (time >= start && time <= end) {
				isInTimeRange = true;
			}
		}else if(start > end){
			if (time >= start || time <= end) {
				isInTimeRange = true;
			}
		}
		return isInTimeRange;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK==keyCode){// 返回键关闭当前页面
			setResult(Activity.RESULT_OK, new Intent());
             finish();
 	 	} 
		// False is returned for every key, including back, so no key is reported as handled here.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = true;
		switch (item.getItemId()){
		// The up button closes the screen the same way as back, with RESULT_OK.
		case android.R.id.home:
			setResult(Activity.RESULT_OK, new Intent());
			finish();
			break;
		default:
			selected = super.onOptionsItemSelected(item);
			break;
		}
		return selected;
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.e("aaaaaaaaaaaaaaa", isChecked+","+(buttonView.getId()-R.id.switch1));
		// The id difference is 0 only for switch1, so checkChoose gets 0 for the always switch and
		// a non-zero value for any time switch.
		if (isOnCheckedChanged) {
			checkChoose(buttonView.getId() - R.id.switch1);
		}
		// The changed switch's own flag is stored after checkChoose, so the clearing done there
		// cannot overwrite it.
		switch (buttonView.getId()) {
		case R.id.switch1:
			data.setEndCallAll(isChecked);
			break;
		case R.id.switch2:
			data.setEndCallTime1(isChecked);
			break;
		case R.id.switch3:
			data.setEndCallTime2(isChecked);
			break;
		case R.id.switch4:
			data.setEndCallTime3(isChecked);
			break;
		case R.id.switch5:
			data.setEndCallTime4(isChecked);
			break;
		}
		db.update(data);
	}
	
	/**
	 * Touches only rows that have a number: the second row when there are at least two numbers,
	 * the third when there are at least three. The labels are refilled on each call.
	 */
	private void hideNumber(int  visibility){
		if (numbers.size() > 1) {
			numberLayout2.setVisibility(visibility);
			numberLayout2.setOnClickListener(this);
			numberText2 = (TextView) findViewById(R.id.textView2);
			numberText2.setText(numbers.get(1).getNumber());
		}
		if (numbers.size() > 2) {
			numberLayout3.setVisibility(visibility);
			numberLayout3.setOnClickListener(this);
			numberText3 = (TextView) findViewById(R.id.textView3);
			numberText3.setText(numbers.get(2).getNumber());
		}
	}

	/**
	 * Keeps the always switch and the time switches mutually exclusive. Type 0 clears all four
	 * time flags and switches; any other type clears the always flag and switch. This runs when a
	 * switch is turned off as well as on.
	 */
	private void checkChoose(int type) {
		isOnCheckedChanged = false;
		Boolean isChecked = false;
		if (type == 0) {
			data.setEndCallTime1(isChecked);
			data.setEndCallTime2(isChecked);
			data.setEndCallTime3(isChecked);
			data.setEndCallTime4(isChecked);
			uncheck(switchTime1);
			uncheck(switchTime2);
			uncheck(switchTime3);
			uncheck(switchTime4);
		}else {
			data.setEndCallAll(isChecked);
			uncheck(switchAll);
		}
		isOnCheckedChanged = true;
	}
	
	/**
	 * Only a checked switch is toggled, which turns it off; an unchecked one is left alone.
	 */
	private void uncheck(SwitchButton switchButton){
		if (switchButton.isChecked()) {
			switchButton.toggle();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() ==  R.id.call1) {
			// With several numbers, the first tap expands the list and the next tap collapses it
			// and dials the first number. With one number it dials at once.
			if (numbers.size() > 1) {
				if (isHide) {    
					isHide = false;
					hideNumber(View.VISIBLE);	
				}else{
					isHide = true;
					hideNumber(View.GONE);
					call(numberText1.getText().toString());
				}
			}else {
				call(numberText1.getText().toString());
			}
		}else if (v.getId() == R.id.call2) {
			// Picking the second or third number also collapses the list before dialing.
			isHide = true;
			hideNumber(View.GONE);
			call(numberText2.getText().toString());
		}else if (v.getId() == R.id.call3) {
			isHide = true;
			hideNumber(View.GONE);
			call(numberText3.getText().toString());
		}else if (v.getId() == 1) { 
				isHide = true;
				hideNumber(View.GONE);
		}else {
			// pos indexes timeViews: textView01..textView08 have consecutive ids.
			setTime(v.getId()-R.id.textView01);
		}
	}
	

	/**
	 * 调用拨号功能
	 * 
	 * @param number
	 *            电话号码
	 */
	public void call(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call;
		// any failure to start it is ignored.
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL); // 直接跳转拔号页面
			Uri data = Uri.parse("tel:" + number);
			intent.setData(data);
			startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * pos picks which of the eight bounds is edited: 0..7 match timeViews and time1..time8. The
	 * picker opens at the current hour and minute in 24-hour mode.
	 */
	private void setTime(final int pos) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
							// Stored as minutes since midnight, e.g. 07:05 gives 425, and written
							// to the row at once.
							long time = toMinutes(hourOfDay, minute);
							String s = formatTime(time >= 0 ? time : 0);
							timeViews[pos].setText(s);
							switch (pos) {
							case 0:
								data.setTime1(time);
								break;
							case 1:
								data.setTime2(time);
								break;
							case 2:
								data.setTime3(time);
								break;
							case 3:
								data.setTime4(time);
								break;
							case 4:
								data.setTime5(time);
								break;
							case 5:
								data.setTime6(time);
								break;
							case 6:
								data.setTime7(time);
								break;
							case 7:
								data.setTime8(time);
								break;
							}
							db.update(data);
							// The toast shows the raw values without padding, e.g. 7:5.
							Toast.makeText(LocalSettingsActivity.this, "Time: " + hourOfDay + ":" + minute, Toast.LENGTH_LONG)
							.show();
					}
					
				}, hour, minute, true);
		timePickerDialog.show();
	}

	private long toMinutes(int hour, int minute) {
		return hour * 60 + minute;
	}

	/**
	 * Splits minutes into hours and remainder, e.g. 425 gives 7 and 5, shown as 07:05.
	 */
	private String formatTime(long minutes) {
		return twoDigits((int) (minutes / 60)) + ":"
				+ twoDigits((int) (minutes % 60));

	}

	private String twoDigits(int n) {
		// Pads single digits with a leading zero: 5 gives 05, while 12 stays 12.
		return (n > 9) ? String.valueOf(n) : "0" + n;
	}
}
