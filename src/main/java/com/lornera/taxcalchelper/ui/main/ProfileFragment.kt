/*
 * Builds the profile tab's menu in code. Each entry pairs a title, a description and an activity
 * class, and one inflated row per entry is added to menu_container in list order. Tapping a row
 * starts its activity with an explicit intent that carries no extras.
 */
package com.lornera.taxcalchelper.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lornera.taxcalchelper.R
import com.lornera.taxcalchelper.ui.policy.PolicyActivity
import com.lornera.taxcalchelper.ui.prefs.CalcPrefsActivity
import com.lornera.taxcalchelper.ui.side.SideIncomeYearReportActivity
import com.lornera.taxcalchelper.ui.widget.enableCardRipple

/** "我的" Tab：三个菜单行，分别打开计算偏好、副业年度汇总和政策速览。 */
class ProfileFragment : Fragment() {

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val menu = view.findViewById<LinearLayout>(R.id.menu_container)
        // Destructured as (titleRes, descRes, target); adding an entry here adds a menu row.
        listOf(
            Triple(R.string.profile_menu_prefs_title, R.string.profile_menu_prefs_desc, CalcPrefsActivity::class.java),
            Triple(R.string.profile_menu_side_year_title, R.string.profile_menu_side_year_desc, SideIncomeYearReportActivity::class.java),
            Triple(R.string.profile_menu_policy_title, R.string.profile_menu_policy_desc, PolicyActivity::class.java),
        ).forEach { (titleRes, descRes, target) ->
            val row = layoutInflater.inflate(R.layout.view_mine_menu_item, menu, false)
            row.findViewById<TextView>(R.id.tv_title).setText(titleRes)
            row.findViewById<TextView>(R.id.tv_summary).setText(descRes)
            row.enableCardRipple()
            // requireContext throws if the fragment is not attached when the row is tapped.
            row.setOnClickListener { startActivity(Intent(requireContext(), target)) }
            menu.addView(row)
        }
    }
}
