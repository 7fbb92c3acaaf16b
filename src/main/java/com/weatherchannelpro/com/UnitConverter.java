/*
 * Stateless helpers that read the unit keys from the default preferences on every call and convert
 * raw API values. They cover temperature, wind speed or Beaufort force, pressure, and rain text.
 * Setting values they do not recognise fall through to the API's own unit.
 */
package com.weatherchannelpro.com;

import android.content.SharedPreferences;

import java.text.DecimalFormat;

/**
 * Converts the API's Kelvin, m/s, hPa and mm into the units chosen in the settings.
 */
public class UnitConverter {
    /**
     * Lower bounds in m/s of forces 1 to 12; anything below the first bound is force 0.
     */
    private static final double[] BEAUFORT_LIMITS = {0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7};
    private static final String[] BEAUFORT_NAMES = {"Calm", "Light air", "Light breeze", "Gentle breeze",
            "Moderate breeze", "Fresh breeze", "Strong breeze", "High wind", "Gale", "Strong gale", "Storm",
            "Violent storm", "Hurricane"};

    /**
     * "°F" and "K" convert as named; any other unit, the "°" default included, is Celsius.
     */
    public static float convertTemperature(float kelvin, SharedPreferences sp) {
        String unit = sp.getString("unit", "°C");
        if ("K".equals(unit))
            return kelvin;
        if ("°F".equals(unit))
            return (kelvin - 273.15f) * 9 / 5 + 32;
        return kelvin - 273.15f;
    }

    /**
     * "21.5°C": at most one decimal, the unit setting's spaces removed, as the main screen shows it.
     */
    public static String getTemperatureText(float kelvin, SharedPreferences sp) {
        // The pattern drops a zero decimal, so 21.0 gives "21".
        return new DecimalFormat("0.#").format(convertTemperature(kelvin, sp))
                + sp.getString("unit", "°").replaceAll(" ", "");
    }

    public static double convertWind(double metersPerSecond, SharedPreferences sp) {
        switch (sp.getString("speedUnit", "m/s")) {
            case "kph":
                return metersPerSecond * 3.6;
            case "mph":
                return metersPerSecond * 2.23694;
            case "kn":
                return metersPerSecond * 1.94384;
            case "bft":
                int force = 0;
                // Counts the limits the speed reaches: 9.0 m/s passes 0.3 through 8.0 but not
                // 10.8, giving force 5. 40 m/s passes all twelve and gives 12.
                while (force < BEAUFORT_LIMITS.length && metersPerSecond >= BEAUFORT_LIMITS[force])
                    force++;
                return force;
            default:
                return metersPerSecond;
        }
    }

    public static double convertPressure(float hectopascals, SharedPreferences sp) {
        switch (sp.getString("pressureUnit", "hPa")) {
            case "kPa":
                // E.g. 1013 hPa gives 101.3 kPa, or about 759.8 mm Hg in the next case.
                return hectopascals / 10;
            case "mm Hg":
                return hectopascals * 0.750062;
            default:
                return hectopascals;
        }
    }

    /**
     * " (2.5 mm)" after a description, in the "lengthUnit" setting ("mm" or "in"); "" when dry.
     */
    public static String getRainString(double millimeters, SharedPreferences sp) {
        if (millimeters <= 0)
            return "";
        if ("in".equals(sp.getString("lengthUnit", "mm")))
            return " (" + new DecimalFormat("0.##").format(millimeters / 25.4) + " in)";
        return " (" + new DecimalFormat("0.#").format(millimeters) + " mm)";
    }

    /**
     * Forces above 12 are named as 12.
     */
    public static String getBeaufortName(int force) {
        return BEAUFORT_NAMES[Math.min(force, BEAUFORT_NAMES.length - 1)];
    }
}
