/*
 * Opens a date picker preset to the first command parameter, read as yyyyMMdd, and limits the
 * range to the last hundred years. The chosen date reaches the page later through
 * SapiWebView$15$1, and a cancel through SapiWebView$15$2; both answer via the view's aJ field.
 * The interpret call itself returns null.
 */
package com.baidu.sapi2;

import android.app.DatePickerDialog;

import com.baidu.sapi2.utils.L;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class SapiWebView$15 extends SapiWebView.AbstractInterpreter {
   final SapiWebView sapiWebView;

   SapiWebView$15(SapiWebView view) {
      view.super();
      this.sapiWebView = view;
   }

   @Override
   public String interpret(SapiWebView.Command command) {
      String preDate = (String)command.getActionParams().get(0);
      Calendar calendar = Calendar.getInstance();
      Date curDate = calendar.getTime();

      // A parse failure is caught and passed to L.e, which leaves calendar at the current time, so
      // the picker then opens on today.
      try {
         Date date = new SimpleDateFormat("yyyyMMdd").parse(preDate);
         calendar.setTime(date);
      } catch (Exception e) {
         L.e(e);
      }

      // Fields 1, 2 and 5 are Calendar.YEAR, MONTH (0-based) and DAY_OF_MONTH, the form
      // DatePickerDialog takes.
      int preYear = calendar.get(1);
      int preMonth = calendar.get(2);
      int preDay = calendar.get(5);
      // The current time is restored here so that the bounds below are taken from today and not
      // from the preset date.
      calendar.setTime(curDate);
      int curYear = calendar.get(1);
      int curMonth = calendar.get(2);
      int curDay = calendar.get(5);
      DatePickerDialog datePickerDialog = new DatePickerDialog(this.sapiWebView.getContext(), 3, new SapiWebView$15$1(this), preYear, preMonth, preDay);
      datePickerDialog.setOnCancelListener(new SapiWebView$15$2(this));
      datePickerDialog.setTitle("");
      // selectable range: from 100 years ago up to the end of today
      calendar.set(curYear, curMonth, curDay, 23, 59, 59);
      datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
      // The same calendar is reused, so the maximum must be read before this set replaces it.
      calendar.set(curYear - 100, curMonth, curDay, 0, 0, 0);
      datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
      datePickerDialog.show();
      datePickerDialog.setCustomTitle(null);
      return null;
   }
}
