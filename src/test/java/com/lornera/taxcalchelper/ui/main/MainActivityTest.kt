/*
 * Exercises two of MainActivity's tabs. On the side-income tab it checks the tool list, its
 * filter, the rate panel and the ledger. On the profile tab it checks the menu, then the year
 * report and policy screens. Each test opens its tab on a fresh activity. The ledger test drives
 * the add dialog and the clear confirmation, checking both the on-screen list and SideIncomeStore.
 * The local idle() runs only tasks already due on the main looper, unlike the shared helper that
 * moves the clock forward 100 ms.
 */
package com.lornera.taxcalchelper.ui.main

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.store.SideIncomeRecord
import com.lornera.taxcalchelper.store.SideIncomeStore
import com.lornera.taxcalchelper.store.SideIncomeType
import com.lornera.taxcalchelper.ui.calc.CalculatorActivity
import com.lornera.taxcalchelper.ui.policy.PolicyActivity
import com.lornera.taxcalchelper.ui.prefs.CalcPrefsActivity
import com.lornera.taxcalchelper.ui.side.SideIncomeFragment
import com.lornera.taxcalchelper.ui.side.SideIncomeYearReportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The tab is switched by clicking its view, then the looper is idled so the fragment change
     * lands before any lookup.
     */
    private fun openTab(tabId: Int): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(tabId).performClick()
        idle()
        return activity
    }

    /**
     * Only children containing R.id.iv_icon count as tools, so other children of the container are
     * left out.
     */
    private fun toolRows(a: MainActivity): Int {
        val tools = a.findViewById<LinearLayout>(R.id.tools_container)
        return (0 until tools.childCount).count { tools.getChildAt(it).findViewById<View>(R.id.iv_icon) != null }
    }

    @Test
    fun sideTab_showsTools_filterNarrows_rowOpensCalculator_ratesToggle() {
        val a = openTab(R.id.tab_side)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fragment_container) is SideIncomeFragment)
        assertTrue(a.findViewById<View>(R.id.tab_side).isSelected)
        val all = toolRows(a)
        (a.findViewById<ViewGroup>(R.id.segment_filter).getChildAt(1)).performClick()
        val byJob = toolRows(a)
        // 1 ≤ byJob < all: the second filter segment must keep at least one tool and hide at least
        // one.
        assertTrue("all=$all byJob=$byJob", byJob in 1 until all)

        // Child 1 is clicked as a tool row, and the next started intent must target
        // CalculatorActivity.
        a.findViewById<LinearLayout>(R.id.tools_container).getChildAt(1).performClick()
        assertEquals(CalculatorActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val rates = a.findViewById<View>(R.id.rate_container)
        // The panel starts collapsed. The header opens it and the toggle text closes it again, so
        // both views act as toggles.
        assertEquals(View.GONE, rates.visibility)
        a.findViewById<View>(R.id.rate_header).performClick()
        assertEquals(View.VISIBLE, rates.visibility)
        assertEquals(a.getString(R.string.common_collapse), a.findViewById<TextView>(R.id.tv_rate_toggle).text.toString())
        a.findViewById<View>(R.id.tv_rate_toggle).performClick()
        assertEquals(View.GONE, rates.visibility)
    }

    @Test
    fun ledger_refusesZero_addsWithTax_deletes_clearsAfterConfirm() {
        val a = openTab(R.id.tab_side)
        val ledger = a.findViewById<LinearLayout>(R.id.ledger_container)
        // Returns the dialog it used, so an entry that is refused can be retried in the same
        // dialog.
        fun add(amount: String): android.app.Dialog {
            a.findViewById<View>(R.id.btn_add).performClick()
            idle()
            val d = ShadowDialog.getLatestDialog()
            d.findViewById<EditText>(R.id.et_amount).setText(amount)
            d.findViewById<View>(R.id.btn_confirm).performClick()
            idle()
            return d
        }
        val refused = add("0")
        // Zero is rejected with a toast, the dialog stays open and no row is added.
        assertEquals(a.getString(R.string.side_ledger_amount_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isShowing)
        assertEquals(0, ledger.childCount)

        // 劳务报酬 1000：减除 800 后按 20% 计税 = 40
        refused.findViewById<EditText>(R.id.et_amount).setText("1000")
        refused.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(1, ledger.childCount)
        assertTrue(ledger.getChildAt(0).findViewById<TextView>(R.id.tv_tax).text.contains("¥40"))
        // Deletion needs no confirmation, and the empty label shows once the last row is gone.
        ledger.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(0, ledger.childCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_ledger_empty).visibility)

        add("2000")
        a.findViewById<View>(R.id.tv_clear).performClick()
        idle()
        // Only the 2000 entry is stored, so the earlier delete also removed the 1000 record.
        // Clearing waits for the dialog's positive button.
        assertEquals(1, SideIncomeStore.load().size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(SideIncomeStore.load().isEmpty())
        assertEquals(0, ledger.childCount)
    }

    @Test
    fun mineTab_opensPrefs_yearReport_policy() {
        val a = openTab(R.id.tab_profile)
        val menu = a.findViewById<LinearLayout>(R.id.menu_container)
        // Three menu rows, opening prefs, year report and policy in that order.
        assertEquals(3, menu.childCount)
        val targets = listOf(CalcPrefsActivity::class.java, SideIncomeYearReportActivity::class.java, PolicyActivity::class.java)
        targets.forEachIndexed { i, target ->
            menu.getChildAt(i).performClick()
            assertEquals(target.name, shadowOf(a).nextStartedActivity.component!!.className)
        }

        // 年度汇总：复制把汇总文本放进剪贴板
        SideIncomeStore.add(SideIncomeRecord("1", SideIncomeType.ROYALTY, 5000.0, "", System.currentTimeMillis()))
        val report = Robolectric.buildActivity(SideIncomeYearReportActivity::class.java).setup().get()
        report.findViewById<View>(R.id.btn_copy_report).performClick()
        // The copy click must have set a primary clip; the !! fails the test otherwise.
        val clip = (report.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        val text = clip.getItemAt(0).text.toString()
        assertTrue(text, text.startsWith(report.getString(R.string.side_year_report_title)) && text.contains("5,000"))

        // 政策页：四张带图标的政策卡片 + 免责声明卡片
        val policy = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        val cards = policy.findViewById<LinearLayout>(R.id.content_container)
        // Only LinearLayout children are counted, so any other views in the container don't affect
        // the count of five.
        assertEquals(5, (0 until cards.childCount).count { cards.getChildAt(it) is LinearLayout })
    }
}
