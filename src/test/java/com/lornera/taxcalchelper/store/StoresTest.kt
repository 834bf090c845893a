/*
 * Robolectric tests that write through CalcPrefs, HistoryStore and SideIncomeStore, call
 * MMKVStore.init again, and check what reads back. The first assertions expect the defaults (the
 * first city profile and its housing fund rate), so they rely on the store starting with no saved
 * keys.
 */
package com.lornera.taxcalchelper.store

import com.lornera.taxcalchelper.tax.DeductionInput
import com.lornera.taxcalchelper.tax.RentTier
import com.lornera.taxcalchelper.tax.SocialInsuranceCalculator
import com.lornera.taxcalchelper.util.MMKVStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stores keep what they are given across a reload of MMKVStore. */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * Re-obtains the SharedPreferences handle from the application, so later reads go through a
     * new handle.
     */
    private fun reload() = MMKVStore.init(RuntimeEnvironment.getApplication())

    @Test
    fun calcPrefsPersistAndReset() {
        val first = SocialInsuranceCalculator.PROFILES.first()
        assertEquals(first.cityName, CalcPrefs.cityName)
        assertEquals(first.housingFund.personal, CalcPrefs.housingFundRate, 0.0)

        // The last profile is used so the saved city differs from the default first one.
        val city = SocialInsuranceCalculator.PROFILES.last()
        CalcPrefs.monthlySalary = 23456.78
        CalcPrefs.monthsPaid = 7
        CalcPrefs.cityName = city.cityName
        CalcPrefs.loanYears = 20
        val input = DeductionInput(childCount = 2, educationCertificate = true, rentTier = RentTier.TIER_2,
            elderly = true, elderlySole = false, elderlyShare = 1000.0, medicalExpense = 30000.0)
        CalcPrefs.saveDeductionInput(input)
        reload()

        assertEquals(23456.78, CalcPrefs.monthlySalary, 0.0)
        assertEquals(7, CalcPrefs.monthsPaid)
        assertEquals(20, CalcPrefs.loanYears)
        assertEquals(city, CalcPrefs.currentProfile())
        assertEquals(input, CalcPrefs.loadDeductionInput())
        // 子女 2 × 2000 + 租房二档 1100 + 赡养老人分摊 1000
        assertEquals(6100.0, CalcPrefs.loadDeductionMonthlyTotal(), 0.001)

        // After reset and a reload, the defaults return: the first profile, 12 months paid and an
        // empty DeductionInput.
        CalcPrefs.reset()
        reload()
        assertEquals(first, CalcPrefs.currentProfile())
        assertEquals(12, CalcPrefs.monthsPaid)
        assertEquals(DeductionInput(), CalcPrefs.loadDeductionInput())
    }

    @Test
    fun historyKeepsNewestRecordPerTool() {
        // The labor record with time 2000 is expected to replace the one with time 1000. The
        // result lists it before the deposit record.
        HistoryStore.add(HistoryRecord("labor", "劳务", "税 1600", 1000L, mapOf("income" to 10000.0)))
        val newer = HistoryRecord("labor", "劳务", "税 440", 2000L, mapOf("income" to 3000.0))
        HistoryStore.add(newer)
        val other = HistoryRecord("deposit", "存款", "利息 2600", 1500L, mapOf("principal" to 100000.0))
        HistoryStore.add(other)
        reload()
        assertEquals(listOf(newer, other), HistoryStore.load())
    }

    @Test
    fun sideIncomeLedgerAddRemove() {
        val a = SideIncomeRecord("a", SideIncomeType.LABOR, 3000.0, "讲课", 1000L)
        val b = SideIncomeRecord("b", SideIncomeType.DIVIDEND, 500.0, "", 2000L)
        SideIncomeStore.add(a)
        SideIncomeStore.add(b)
        reload()
        // The expected order is b before a, the reverse of the order they were added.
        assertEquals(listOf(b, a), SideIncomeStore.load())
        // Removal is by the record's id string.
        SideIncomeStore.remove("b")
        reload()
        assertEquals(listOf(a), SideIncomeStore.load())
    }
}
