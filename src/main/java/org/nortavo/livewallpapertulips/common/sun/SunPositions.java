/*
 * Computes today's sunrise and sunset for one fixed latitude and longitude in the device's default
 * time zone. Each getter asks the calculator about the date current at the moment of the call, so
 * an instance kept past midnight returns the new day's times. Sunrise runs from nautical start to
 * official end, and sunset from official start to nautical end.
 */
package org.nortavo.livewallpapertulips.common.sun;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.TimeZone;

public class SunPositions {

    private SunriseSunsetCalculator calculator;

    public SunPositions(double latitude, double longitude){
        Location location = new Location(latitude, longitude);
        // The default time zone is read once here, at construction.
        calculator = new SunriseSunsetCalculator(location, TimeZone.getDefault());
    }

    /**
     * @return today's official sunrise time
     */
    public Calendar getSunriseEnd() {
        return calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance());
    }

    /**
     * @return today's nautical sunrise time
     */
    public Calendar getSunriseStart() {
        return calculator.getNauticalSunriseCalendarForDate(Calendar.getInstance());
    }

    /**
     * @return today's official sunset time
     */
    public Calendar getSunsetStart() {
        return calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance());
    }

    /**
     * @return today's nautical sunset time
     */
    public Calendar getSunsetEnd() {
        return calculator.getNauticalSunsetCalendarForDate(Calendar.getInstance());
    }
}
