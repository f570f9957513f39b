/*
 * Date-set listener for the picker opened by SapiWebView$15; it turns the chosen date into
 * yyyyMMdd text and hands it to the view's aJ confirm call.
 */
package com.baidu.sapi2;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class SapiWebView$15$1 implements DatePickerDialog.OnDateSetListener {
   final SapiWebView$15 interpreter;

   SapiWebView$15$1(SapiWebView$15 interpreter) {
      this.interpreter = interpreter;
   }

   @Override
   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
      // DatePicker months start at 0, hence the +1; month index 0 becomes "01" and day 5 becomes
      // "05", both appended to the year.
      String date = year + String.format("%02d", new Object[]{Integer.valueOf(monthOfYear + 1)}) + String.format("%02d", new Object[]{Integer.valueOf(dayOfMonth)});
      this.interpreter.sapiWebView.aJ.confirm(date);
   }
}
