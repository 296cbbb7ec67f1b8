/*
 * A year and month picker: initView sets the two NumberPickers to the current calendar and wires
 * the OK and close buttons. A click on either button is forwarded to the listener set with
 * setOnDatePickerListener.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDatePickerView extends NXPLinearLayout {

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;

	public NXPDatePickerView(Context context) {
		super(context);
	}

	public NXPDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPDatePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When this is null, clicks are only logged.
	 */
	private NXPDatePcikerListener datePickerListener;

	public interface NXPDatePcikerListener {
		void onCancel();

		void onConfirm(int year, int month);
	}

	private NXClickListener onSwallowClickListener = new NXClickListener() {

		@Override
		protected void onSwallowClick(View v) {
			if (datePickerListener == null) {
				ToyLog.d("datePickerListener is null.");
				return;
			}

			int id = v.getId();
			if (id == R.id.number_picker_ok_btn) {
				// The month is passed as 1 to 12, because the picker shows months 1-based.
				datePickerListener.onConfirm(yearPicker.getValue(),
						monthPicker.getValue());
			} else if (id == R.id.closeBtn) {
				datePickerListener.onCancel();
			}
		}
	};

	@Override
	protected void initView() {
		Calendar c = GregorianCalendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 0 means January.
		int month = c.get(Calendar.MONTH);

		yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);
		if (yearPicker != null) {
			// With current year Y, the range is Y-150 to Y-1 and the default is Y-21. The current
			// year itself cannot be picked.
			yearPicker.setMaxValue(year - 1);
			yearPicker.setMinValue(year - 150);

			yearPicker.setValue(year - 21);

			// With wrapping off, scrolling stops at the ends of the range instead of jumping from
			// the first value to the last.
			yearPicker.setWrapSelectorWheel(false);
			setTextColor(yearPicker, 0xFF000000);
		}

		monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);
		if (monthPicker != null) {
			monthPicker.setMinValue(1);
			monthPicker.setMaxValue(12);
			// Shifts the zero-based month to the 1 to 12 range. For example, a MONTH value of 2
			// shows 3.
			monthPicker.setValue(month + 1);

			monthPicker.setWrapSelectorWheel(false);
			setTextColor(monthPicker, 0xFF000000);
		}

		View okBtn = findViewById(R.id.number_picker_ok_btn);
		if (okBtn != null)
			okBtn.setOnClickListener(onSwallowClickListener);

		View closeBtn = findViewById(R.id.closeBtn);
		if (closeBtn != null)
			closeBtn.setOnClickListener(onSwallowClickListener);

		View backBtn = findViewById(R.id.backBtn);
		if (backBtn != null) {
			backBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void setTextColor(NumberPicker np, int color) {
		final int count = np.getChildCount();

		for (int i = 0; i < count; i++) {
			View child = np.getChildAt(i);
			if (child instanceof EditText) {
				try {
					// Reaches NumberPicker's private wheel paint by reflection. If the lookup or
					// the access fails, the exception is swallowed and that child keeps its
					// default colors.
					Field selectorWheelPaintField = np.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint) selectorWheelPaintField.get(np)).setColor(color);
					((EditText) child).setTextColor(color);
					np.invalidate();
				} catch (Exception e) {
				}
			}
		}
	}

	public void setOnDatePickerListener(NXPDatePcikerListener datepickerLIstener) {
		this.datePickerListener = datepickerLIstener;
	}
}
