/*
 * Turns hours, minutes, dates and Date values into display strings, choosing a 12- or 24-hour
 * clock from AppSettings.timeFormat. formatDateTime splits a Date with Calendar and joins the
 * localized medium date from formatLocalDate with the clock text from formatTime.
 */
package measure.camera.plus;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class TimeFormatter {


    public static String formatTime(int hour, int minutes, boolean shortFormat) {
        Analytics2.log("MyApp","LocationObject convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes)");
        String returnString;

        String localHourString = "" + hour;
        String localMinutesString = "" + minutes;
        Analytics2.log("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 2");
        // Any value other than "24 h" selects the 12-hour clock; a null setting falls back to
        // 24-hour.
        if (AppSettings.timeFormat != null && !AppSettings.timeFormat.equals("24 h")){
            Analytics2.log("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 4");
            String amPm = "PM";
            // minutes/60 is integer division and is 0 for minutes below 60, so only the hour
            // decides AM or PM; hour 0 becomes 12 AM, hour 12 stays 12 PM, and hour 13 becomes 1
            // PM.
            if(hour + minutes / 60 < 12){
                amPm = "AM";
                if(hour == 0){
                    hour = 12;
                }
            }
            if(hour > 12) {
                hour -= 12;
            }

            localHourString = "" + hour;

            if (hour < 10 && !shortFormat) {
                localHourString = "" + localHourString;
            }

            if (minutes < 10){
                localMinutesString = "0" + localMinutesString;
            }
            // Short form drops the minutes, e.g. 13:05 gives 1PM, while the long form gives 1:05
            // PM.
            if (shortFormat){
                returnString = localHourString + amPm;
            } else {
                returnString = localHourString + ":" + localMinutesString + " " + amPm;
            }
        } else {
            Analytics2.log("MyApp", "Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 3");

            if (hour < 10)
                localHourString = "" + localHourString;

            // Only minutes are zero-padded, so hour 9, minute 5 is rendered as 9:05.
            if (minutes < 10)
                localMinutesString = "0" + localMinutesString;

            returnString = localHourString + ":" + localMinutesString;
        }

        Analytics2.log("MyApp","Location.java convertHourAndMinutesInUserFormat(int theLocalHour,int theLocalMinutes) TAG 5");
        return returnString;
    }

    public static String formatLocalDate(int year, int month, int day) {
        // The date is pinned to midnight in the device zone and printed in MEDIUM localized style
        // for the default locale.
        LocalDateTime localDateTime = LocalDateTime.of(year, month, day, 0, 0 );
        ZoneId zoneId = ZoneId.systemDefault();
        ZonedDateTime zonedDateTime = ZonedDateTime.of(localDateTime, zoneId);
        return zonedDateTime.format( DateTimeFormatter.ofLocalizedDate( FormatStyle.MEDIUM ).withLocale(Locale.getDefault() ) );
    }

    public static String formatDateTime(Date date){
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0 while LocalDateTime expects 1 to 12, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Any exception while formatting is printed and an empty string is returned instead.
        try {
            String hourMinutes = formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            return formatLocalDate(year, month, day) + " - " + hourMinutes;
        }catch(Exception e){
            e.printStackTrace();
        }
        return  "";
    }
}
