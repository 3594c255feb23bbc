package com.renrilin.technologies.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * class for common methods working with dates
 *
 */
public class DateUtils {

	/**
	 * get age based on birth date
	 * @param birthDate date of birth
	 * @return age or -1 if failed to get age
	 */
	public static int getAge(Date birthDate) {
		if (birthDate == null) return -1;
		Calendar birthCal = Calendar.getInstance();
		birthCal.setTime(birthDate);
		Calendar currCal = Calendar.getInstance();

		// The year difference is one too high until this year's birthday is reached, so a birthday
		// tomorrow subtracts one. A 29 February birthday counts from 1 March in other years.
		int age = currCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);

		if (currCal.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH)) {
			--age;
		} else if (currCal.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)) {
			if (currCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH)) {
				--age;
			}
		}
		
		return age;
	}

}
