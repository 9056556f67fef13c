// Stand-in for the maker's time utilities (not available here): the clock, a Calendar for an
// instant and a same-day check, all in the default time zone.
package com.belbeno.util.time;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils
{
	public static Date now()
	{
		return new Date();
	}

	public static Calendar getCalendarInstance(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * Tells whether two instants fall on the same calendar day. Not thread-safe: make one per use.
	 */
	public static class SameDayChecker
	{
		public boolean sameDay(Date first, Date second)
		{
			m_first.setTime(first);
			m_second.setTime(second);
			return m_first.get(Calendar.YEAR) == m_second.get(Calendar.YEAR)
					&& m_first.get(Calendar.DAY_OF_YEAR) == m_second.get(Calendar.DAY_OF_YEAR);
		}

		private final Calendar m_first = Calendar.getInstance();
		private final Calendar m_second = Calendar.getInstance();
	}

	private DateUtils()
	{
	}
}
