/*
 * Checks ErrorHandler.formatStoryDate, which takes epoch seconds and formats them as a GMT+3 time,
 * with a "yesterday" prefix when the time falls on an earlier day.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    @Test
    fun aStoryTimeIsInGmtPlus3PrefixedWithYesterdayWhenFromAnotherDay() {
        val zone = TimeZone.getDefault()
        // The default zone is forced to UTC so the test does not depend on the machine, and it is
        // put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            val app = RuntimeEnvironment.getApplication()
            // 06:05 today in UTC, in seconds; the seconds field keeps whatever the current time
            // has.
            val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 6); set(Calendar.MINUTE, 5) }.timeInMillis / 1000
            // 06:05 UTC plus 3 hours shows as 9:05.
            assertEquals("в 9:05", ErrorHandler.formatStoryDate(app, today))
            // Exactly one day earlier gives the same time with the yesterday prefix.
            assertEquals("вчера в 9:05", ErrorHandler.formatStoryDate(app, today - 24 * 3600))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
