/*
 * Robolectric test of the prefs screen. Edits in its form rows write straight into CalcPrefs.
 * Picking a city from a list dialog replaces the housing fund rate with that city's personal rate.
 * The reset button changes nothing until its confirmation dialog is accepted; after that the
 * defaults return, a toast shows and the activity finishes.
 */
package com.lornera.taxcalchelper.ui.prefs

import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.CalcPrefs
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator
import com.lornera.taxcalchelper.ui.widget.FormFieldView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalcPrefsActivityTest {

    /**
     * Drains the main looper so dialogs and posted updates are in place before they are read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun cityChangeResetsFundRate_resetAsksFirst() {
        val a = Robolectric.buildActivity(CalcPrefsActivity::class.java).setup().get()
        val form = a.findViewById<LinearLayout>(R.id.form_container)
        // 行顺序：工资、社保、城市、公积金比例、固定成本
        fun field(i: Int) = form.getChildAt(i) as FormFieldView
        field(0).findViewById<EditText>(R.id.field_input).setText("20000")
        field(3).findViewById<EditText>(R.id.field_input).setText("9")
        // The row takes a percentage: 9 is stored as 0.09.
        assertEquals(0.09, CalcPrefs.housingFundRate, 1e-9)

        field(2).performClick()
        idle()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // List position 1 selects the second city profile.
        picker.listView.performItemClick(null, 1, 1L)
        idle()
        val city = SocialInsuranceCalculator.PROFILES[1]
        assertEquals(city.cityName, CalcPrefs.cityName)
        // The city choice overrides the 9% typed before it.
        assertEquals(city.housingFund.personal, CalcPrefs.housingFundRate, 1e-9)
        // 上海 7%：0.07 × 100 的浮点误差不显示
        assertEquals("7", field(3).findViewById<EditText>(R.id.field_input).text.toString())

        a.findViewById<android.view.View>(R.id.btn_reset).performClick()
        idle()
        // Before confirmation the salary is unchanged and the screen stays open.
        assertEquals(20000.0, CalcPrefs.monthlySalary, 0.0)
        assertFalse(a.isFinishing)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(SocialInsuranceCalculator.PROFILES.first().cityName, CalcPrefs.cityName)
        // After confirmation the first profile's city is back and the salary no longer equals the
        // typed 20000.
        assertTrue(CalcPrefs.monthlySalary != 20000.0)
        assertEquals(a.getString(R.string.prefs_reset_done), ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }
}
