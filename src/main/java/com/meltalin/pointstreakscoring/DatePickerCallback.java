/*
 * Package-private callback with one method that receives a chosen date as year, month and day.
 */
package com.meltalin.pointstreakscoring;

interface DatePickerCallback {

    public void datePickerOk(int year, int month, int day);

}
