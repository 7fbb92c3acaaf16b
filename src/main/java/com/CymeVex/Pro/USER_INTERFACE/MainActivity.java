/*
 * Runs the main weather screen, which shows current conditions, a two-page today/tomorrow forecast
 * pager and a horizontal weekly list for a city typed by the user or found from the device
 * location. Network work goes through WeatherTask subclasses whose parse steps call
 * parseCurrentWeather and parseForecast. Those methods fill currentWeather and the three forecast
 * lists, store the raw JSON in default preferences under "lastToday" and "lastLongterm", and
 * refresh the views. On start the stored JSON is replayed through the same tasks, so the screen
 * fills before any fetch finishes. Several navigation actions first show a loaded interstitial ad
 * and run their real action from the ad's dismissal callback. The public static helpers and
 * unit-label maps work without an instance, but initUnitLabels must run before getUnitLabel can
 * return localized labels.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CymeVex.Pro.NOTIFICATION.WeatherChannelProService;
import com.CymeVex.Pro.R;
import com.CymeVex.Pro.WIDGETS.DashClockWeatherExtension;
import com.CymeVex.Pro.WIDGETS.WidgetUpdater;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.weatherchannelpro.com.AdHelper;
import com.weatherchannelpro.com.ForecastAdapter;
import com.weatherchannelpro.com.LoadingDialog;
import com.weatherchannelpro.com.RecyclerItemClickListener;
import com.weatherchannelpro.com.ResultCode;
import com.weatherchannelpro.com.UnitConverter;
import com.weatherchannelpro.com.WeatherCache;
import com.weatherchannelpro.com.WeatherData;
import com.weatherchannelpro.com.WeatherResult;
import com.weatherchannelpro.com.WeatherTask;
import com.weatherchannelpro.com.WeeklyForecastAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener and click handler: onCreate registers it for the nav bar and
 * toolbar images, and requestLocation registers it with LocationManager. The fields below hold the
 * inflated views, the adapters and the parsed weather that the display methods read.
 */
public class MainActivity extends AppCompatActivity implements LocationListener, View.OnClickListener {
    /**
     * Holds the city stored in preferences just before setCity overwrote it; setCity compares it
     * with the new name to decide whether to fetch. It stays empty until setCity first runs.
     */
    public String cityName = "";
    /**
     * Animated icon last shown by displayCurrentWeather. Being static, it outlives the activity
     * instance within the process; updateForecastPager maps it to a static drawable for the
     * service intent.
     */
    private static int currentIconRes = R.drawable.sunnt_snimated;
    /**
     * Maps a stored unit preference value to a string resource id. initUnitLabels fills it once
     * and getUnitLabel reads it; being static, it is shared by every instance.
     */
    private static Map<String, Integer> speedUnitLabels = new HashMap<>(3);
    private static Map<String, Integer> pressureUnitLabels = new HashMap<>(3);
    /**
     * Guard that lets initUnitLabels fill the maps only once per process.
     */
    private static boolean unitsInitialized = false;
    TextView temperatureText;
    TextView descriptionText;
    TextView windText;
    TextView pressureText;
    TextView humidityText;
    TextView sunriseText;
    TextView sunsetText;
    TextView lastUpdateText;
    ImageView iconView;

    TabLayout tabs;
    ViewPager pager;
    ForecastPagerAdapter pagerAdapter;
    ImageView searchButton, relocateButton, refreshButton;
    LinearLayout weatherMapNav, homeNav, graphNav, settingsNav;
    RecyclerView weeklyList;
    ForecastAdapter todayAdapter, laterAdapter, tomorrowAdapter;
    WeeklyForecastAdapter weeklyAdapter;
    TextView todayDayText, todayDateText, cityText;
    ArrayList<WeatherData> weeklyItems;
    /**
     * Current conditions filled by parseCurrentWeather and read by displayCurrentWeather; an empty
     * country is taken to mean nothing has been parsed yet.
     */
    WeatherData currentWeather = new WeatherData();
    Typeface weatherTypeface;
    /**
     * Built in onCreate and rebuilt in requestLocation when a provider is enabled. The parse,
     * display and location methods call isShowing on it, so it must exist before any task or
     * location callback runs.
     */
    public LoadingDialog loadingDialog;
    LocationManager locationManager;
    /**
     * Set false in onCreate and true in onDestroy.
     */
    boolean destroyed = false;

    /**
     * Forecast entries split by calendar day in parseForecast. Each successful parse replaces all
     * three lists with new objects rather than clearing them, so adapters built from earlier lists
     * keep their earlier data.
     */
    private ArrayList<WeatherData> laterForecasts = new ArrayList<>();
    private ArrayList<WeatherData> todayForecasts = new ArrayList<>();
    private ArrayList<WeatherData> tomorrowForecasts = new ArrayList<>();

    /**
     * Maps a weather condition id to an animated drawable by its hundreds digit; id 800 alone is
     * split by the local hour, with 7 up to but not including 20 giving the sun and other hours
     * clear night. Examples: 211 gives category 2, thunder; 521 gives 5, rainy; 800 at hour 21
     * gives clear night; 801 gives 8, cloudy. A category with no case, such as 1 or 9, keeps the
     * sun drawable.
     */
    private static int getIconResource(int id, int hour) {
        int category = id / 100;
        int res = R.drawable.sunnt_snimated;
        if (id == 800)
            res = hour >= 7 && hour < 20 ? R.drawable.sunnt_snimated : R.drawable.clear_night_animated;
        else
            switch (category) {
                case 2:
                    res = R.drawable.thunder_animated;
                    break;
                case 3:
                    res = R.drawable.drizzle_animated;
                    break;
                case 5:
                    res = R.drawable.rainy_animated;
                    break;
                case 6:
                    res = R.drawable.snow_animated;
                    break;
                case 7:
                    res = R.drawable.foggy_animated;
                    break;
                case 8:
                    res = R.drawable.cloudy_animated;
                    break;
            }
        return res;
    }

    /**
     * Stores the current time in milliseconds under "lastUpdate" and returns it; both reads come
     * from one Calendar instance, so the stored and returned values match. apply() updates the
     * in-memory preferences at once and writes to disk asynchronously. needsRefresh and
     * restoreLastUpdate read this key.
     */
    public static long saveLastUpdate(SharedPreferences pref) {
        Calendar calendar = Calendar.getInstance();
        pref.edit().putLong("lastUpdate", calendar.getTimeInMillis()).apply();
        return calendar.getTimeInMillis();
    }

    /**
     * Formats a stored millisecond time with the device's time format, and prefixes the device's
     * date format only when the time is not on today's date. Both year and day-of-year must match,
     * so the same day number in another year still shows the date.
     */
    public static String formatUpdateTime(Context context, long lastUpdate) {
        Calendar now = Calendar.getInstance();

        Calendar then = new GregorianCalendar();
        then.setTimeInMillis(lastUpdate);

        Date date = new Date(lastUpdate);

        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        String timeString = timeFormat.format(date);

        String result;

        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            result = timeString;
        } else {
            // Different day -- show date and time
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
            result = dateFormat.format(date) + " " + timeString;
        }

        return result;
    }

    /**
     * Gives a wind direction string only when the speed in cwd parses to a non-zero number and the
     * "windDirectionFormat" preference is "arrow" or "abbr". Any other preference value, including
     * a missing one, gives an empty string, and so does any exception such as a null or
     * non-numeric speed, so callers can always append the result.
     */
    public static String formatWindDirection(SharedPreferences sharedPreferences, Context context, WeatherData cwd) {
        try {
            if (Double.parseDouble(cwd.getWind()) != 0) {
                String windDirectionFormat = sharedPreferences.getString("windDirectionFormat", null);

                if ("arrow".equals(windDirectionFormat)) {
                    return cwd.getWindDirection(8).getArrow(context);
                } else if ("abbr".equals(windDirectionFormat)) {
                    return cwd.getWindDirection().getLocalizedString(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns the display label for the unit stored under key, using defaultValue when the
     * preference is missing. Only "speedUnit" and "pressureUnit" have label maps; any other key,
     * or a value absent from its map, returns the raw stored value. Example: "kph" yields the
     * speed_unit_kph string, while "bft" is not in the speed map and comes back as "bft". Until
     * initUnitLabels runs, both maps are empty and every call returns the raw value.
     */
    public static String getUnitLabel(SharedPreferences sharedPreferences, Context context, String key, String defaultValue) {
        String value = sharedPreferences.getString(key, defaultValue);
        Map<String, Integer> unitLabels = null;

        if ("speedUnit".equals(key))
            unitLabels = speedUnitLabels;
        else if ("pressureUnit".equals(key))
            unitLabels = pressureUnitLabels;
        else
            // Unknown unit type
            return value;

        if (!unitLabels.containsKey(value))
            // No label resource for this unit: display the stored value
            return value;

        return context.getString(unitLabels.get(value));
    }

    /**
     * Instance shortcut that passes this activity as the Context for the string lookup.
     */
    private String getUnitLabelFromPrefs(SharedPreferences sharedPreferences, String key, String defaultValue) {
        return getUnitLabel(sharedPreferences, this, key, defaultValue);
    }

    /**
     * Reads a rain or snow object, preferring the "3h" amount and using "1h" only when "3h" is
     * missing; a null object, or one with neither key, gives "0". Example: {"3h":1.5,"1h":0.4}
     * gives "1.5", and {"1h":0.4} gives "0.4". The "fail" default only marks a missing "3h" key.
     */
    public static String getPrecipitation(JSONObject jObj) {
        String precipitation = "0";

        if (jObj != null) {
            String precipitationTemp = jObj.optString("3h", "fail");

            if ("fail".equals(precipitationTemp))
                precipitation = jObj.optString("1h", "0");
            else
                precipitation = precipitationTemp;
        }

        return precipitation;
    }

    /**
     * Clears the last-update line for a negative time, which restoreLastUpdate passes when
     * "lastUpdate" was never stored (its -1 default). Otherwise it fills the last_update string
     * resource with the text from formatUpdateTime.
     */
    @SuppressLint("StringFormatInvalid")
    private void showLastUpdate(long lastUpdate) {
        if (lastUpdate < 0)
            lastUpdateText.setText("");
        else {   // If not running for the first time
            lastUpdateText.setText
                    (getString(R.string.last_update, formatUpdateTime(this, lastUpdate)));
        }
    }

    /**
     * Saves city under "city" and shows it, then fetches current weather and forecast only when it
     * differs from the previously stored city, which defaults to "London" when none was stored.
     * commit() writes synchronously, so the new value is in place before the fetch tasks start.
     * The label is set through runOnUiThread, so this method can be called from a thread other
     * than the UI thread.
     */
    private void setCity(final String city) {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        cityName = defaultSharedPrefs.getString("city", "London");
        SharedPreferences.Editor editor = defaultSharedPrefs.edit();
        editor.putString("city", city);
        editor.commit();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cityText.setText(city);
            }
        });
        // Exact string comparison: "Paris" and "Paris, FR" count as different and trigger both
        // fetches.
        if (!cityName.equals(city)) {
            fetchCurrentWeather();
            fetchForecast();
        }
    }

    /**
     * Parses a current-weather response into currentWeather, stores the coordinates and the raw
     * response in default preferences, and returns OK. A "cod" of "404" returns CITY_NOT_FOUND
     * before anything changes. A missing required key throws JSONException and returns
     * JSON_EXCEPTION, leaving any fields already set on currentWeather in place. "lastToday" is
     * written only after every field has parsed.
     */
    private ResultCode parseCurrentWeather(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            if ("404".equals(jObj.optString("cod"))) {
                return ResultCode.CITY_NOT_FOUND;
            }
            // This local name shadows the cityName field, which keeps the value setCity compares
            // against.
            String cityName = jObj.getString("name");
            String country = "";

            // sys is optional; without it the country stays empty, and displayCurrentWeather
            // treats an empty country as no data and replays the cache instead.
            JSONObject sys = jObj.optJSONObject("sys");
            if (sys != null) {
                country = sys.getString("country");
                currentWeather.setSunrise(sys.getString("sunrise"));
                currentWeather.setSunset(sys.getString("sunset"));
            }

            currentWeather.setCity(cityName);
            currentWeather.setCountry(country);
            // Stored as floats under "latitude" and "longitude"; the casts drop digits beyond
            // float precision.
            JSONObject coord = jObj.getJSONObject("coord");
            if (coord != null) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit()
                        .putFloat("latitude", (float) coord.getDouble("lat"))
                        .putFloat("longitude", (float) coord.getDouble("lon"))
                        .commit();
            }
            JSONObject main = jObj.getJSONObject("main");
            currentWeather.setTemperature(main.getString("temp"));
            currentWeather.setDescription(jObj.getJSONArray("weather").getJSONObject(0).getString("description"));
            JSONObject wind = jObj.getJSONObject("wind");
            currentWeather.setWind(wind.getString("speed"));
            // A missing "deg" stores null, so a direction from an earlier reading is not carried
            // over.
            if (wind.has("deg")) {
                currentWeather.setWindDirectionDegree(wind.getDouble("deg"));
            } else {
                Log.e("parseTodayJson", "No wind direction available");
                currentWeather.setWindDirectionDegree(null);
            }
            currentWeather.setPressure(main.getString("pressure"));
            currentWeather.setHumidity(main.getString("humidity"));
            JSONObject rain;
            String rainVal = "0";
            // Rain takes priority over snow; with neither, the amount stays "0".
            rain = jObj.optJSONObject("rain");
            if (rain == null)
                rain = jObj.optJSONObject("snow");
            if (rain != null)
                rainVal = getPrecipitation(rain);
            currentWeather.setRain(rainVal);

            String weatherId = jObj.getJSONArray("weather").getJSONObject(0).getString("id");
            currentWeather.setId(weatherId);
            // Day or night for clear sky is chosen by the device's current hour, not by any time
            // in the response.
            currentWeather.setIcon(getIconResource(Integer.parseInt(weatherId), Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            editor.putString("lastToday", result);
            editor.commit();

        } catch (JSONException e) {
            Log.e("JSONException Data", result);
            e.printStackTrace();
            return ResultCode.JSON_EXCEPTION;
        }
        // The loading dialog is dismissed only on success; both error returns above leave it
        // showing.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        return ResultCode.OK;
    }

    /**
     * Resets all four bottom navigation items to colorPrimaryDark and then paints the item with
     * the given view id in colorPrimary, so one item is highlighted. id must name a view in this
     * layout.
     */
    private void highlightNavItem(int id) {
        int defaultColor = getResources().getColor(R.color.colorPrimaryDark);
        homeNav.setBackgroundColor(defaultColor);
        graphNav.setBackgroundColor(defaultColor);
        settingsNav.setBackgroundColor(defaultColor);
        weatherMapNav.setBackgroundColor(defaultColor);
        findViewById(id).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Fills the static unit-label maps on the first call; later calls return at once because of
     * the flag. onCreate calls it before loadCachedData, so labels are localized from the first
     * display.
     */
    public static void initUnitLabels() {
        if (unitsInitialized)
            return;

        unitsInitialized = true;

        speedUnitLabels.put("m/s", R.string.speed_unit_mps);
        speedUnitLabels.put("kph", R.string.speed_unit_kph);
        speedUnitLabels.put("mph", R.string.speed_unit_mph);
        speedUnitLabels.put("kn", R.string.speed_unit_kn);

        pressureUnitLabels.put("hPa", R.string.pressure_unit_hpa);
        pressureUnitLabels.put("kPa", R.string.pressure_unit_kpa);
        pressureUnitLabels.put("mm Hg", R.string.pressure_unit_mmhg);
    }

    /**
     * Replays the last stored current-weather and forecast JSON through the normal tasks, passing
     * "cachedResponse" and the JSON as task parameters, so the screen fills without a network
     * round trip. executeOnExecutor with THREAD_POOL_EXECUTOR lets both tasks run in parallel
     * instead of queueing on AsyncTask's serial executor. An empty stored string means nothing is
     * cached, and that task is skipped.
     */
    private void loadCachedData() {
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        String cachedToday = defaultSharedPrefs.getString("lastToday", "");
        if (!cachedToday.isEmpty()) {
            new CurrentWeatherTask(this, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cachedResponse", cachedToday);
        }

        String cachedLongterm = defaultSharedPrefs.getString("lastLongterm", "");
        if (!cachedLongterm.isEmpty()) {
            new ForecastTask(MainActivity.this,this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cachedResponse", cachedLongterm);
        }
    }

    /**
     * execute() with no parameters queues the task on AsyncTask's serial executor behind any other
     * execute() call.
     */
    private void fetchCurrentWeather() {
        new CurrentWeatherTask(this, this).execute();
    }

    private void fetchForecast() {
        new ForecastTask(MainActivity.this,this).execute();
    }

    /**
     * Asks for a city name in a single-line text dialog that tapping outside or pressing back does
     * not close. OK either shows a loaded interstitial and leaves setCity to the ad's dismissal
     * callback, or calls setCity at once; an empty entry changes nothing. Cancel only closes the
     * dialog.
     */
    @SuppressLint("RestrictedApi")
    private void showSearchDialog() {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(getString(R.string.search_title));
        final EditText input = new EditText(MainActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setMaxLines(1);
        input.setSingleLine(true);
        // Places the input with spacing of 32 on the left and right and none above or below.
        alertDialogBuilder.setView(input, 32, 0, 32, 0);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.dialog_ok, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // When the ad is shown, the city is applied only after the ad closes; the
                        // dismissal handler below reads the same input field at that point.
                        if(interstitialAd.isAdLoaded()){
                            interstitialAd.show();
                        }
                        else
                        {
                            String possibleNewCity = input.getText().toString();
                            if (!possibleNewCity.isEmpty())
                                setCity(possibleNewCity);
                        }
                        // The listener is set after show() is called. Every ad gate in this class
                        // sets its own listener, and each dismissal handler reloads the ad so the
                        // next gate can find one ready.
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial displayed callback
                                Log.d("facebook","Ad Displayed");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                interstitialAd.loadAd();
                                String possibleNewCity = input.getText().toString();
                                if (!possibleNewCity.isEmpty())
                                    setCity(possibleNewCity);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Log.d("facebook",adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                Log.d("facebook","Ad is Loaded "+ ad.getPlacementId());
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                                Log.d("facebook","Ad Clicked");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                                Log.d("facebook","Ad Impression");
                            }
                        });

                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Fills the current-conditions views from currentWeather, converting units as the preferences
     * say. When nothing has been parsed (empty country) or reading the country throws, it replays
     * the cache and returns; CurrentWeatherTask.updateMainUI calls back into this method.
     */
    private void displayCurrentWeather() {
        try {
            if (currentWeather.getCountry().isEmpty()) {
                loadCachedData();
                return;
            }
        } catch (Exception e) {
            loadCachedData();
            return;
        }
        String city = currentWeather.getCity();
        String country = currentWeather.getCountry();
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getApplicationContext());

        // Shows the city alone when there is no country, or "City, CC" otherwise, e.g. "Paris" and
        // "FR" give "Paris, FR".
        cityText.setText(city + (country.isEmpty() ? "" : (", " + country)));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (this);

        // UnitConverter returns the value in the preferred unit. With "temperatureInteger" set it
        // is rounded, e.g. 21.46 becomes 21 and the "0.#" pattern below prints "21"; unrounded it
        // prints "21.5".
        float temperature = UnitConverter.convertTemperature(Float.parseFloat(currentWeather.getTemperature()), sharedPreferences);

        boolean temperatureInteger = sharedPreferences.getBoolean("temperatureInteger", false);
        if (temperatureInteger) {
            temperature = Math.round(temperature);
        }
        String precipitation = UnitConverter.getRainString(Double.parseDouble(currentWeather.getRain()), sharedPreferences);

        // A wind string that does not parse leaves wind at 0 rather than stopping the display.
        double wind = 0;
        try {
            wind = Double.parseDouble(currentWeather.getWind());
        } catch (Exception e) {
            e.printStackTrace();
        }
        wind = UnitConverter.convertWind(wind, sharedPreferences);
        double pressure = UnitConverter.convertPressure((float) Double.parseDouble(currentWeather.getPressure()), sharedPreferences);

        iconView.setBackgroundResource(currentWeather.getIcon());

        // The "unit" preference, default "°", has its spaces removed before it is appended to the
        // number.
        temperatureText.setText
                (new DecimalFormat("0.#").format(temperature)
                        + sharedPreferences.getString("unit", "°").replaceAll(" ", "")
                );
        // Capitalizes the first letter of the description and appends the precipitation text, e.g.
        // "light rain" becomes "Light rain" followed by that text. The description must not be
        // empty, or substring(0, 1) throws.
        descriptionText.setText((currentWeather.getDescription()).substring(0, 1).toUpperCase() + (currentWeather.getDescription()).substring(1) +
                precipitation
        );

        // For the "bft" speed unit the converted value is truncated to an int and shown as a
        // Beaufort name, e.g. 4.7 becomes 4; other units print one decimal and the unit label. A
        // direction is appended only when one is available.
        if (sharedPreferences.getString("speedUnit", "m/s").equals("bft")) {
            windText.setText
                    (getString(R.string.wind)
                            + ": "
                            + UnitConverter.getBeaufortName((int) wind)
                            + (currentWeather.isWindDirectionAvailable() ? (" " + formatWindDirection(sharedPreferences, this, currentWeather)) : ""));

        } else {
            windText.setText
                    (getString(R.string.wind)
                            + ": "
                            + (new DecimalFormat("0.0")).format(wind)
                            + " "
                            + getUnitLabelFromPrefs(sharedPreferences, "speedUnit", "m/s")
                            +   (currentWeather.isWindDirectionAvailable() ?   (" " + formatWindDirection(sharedPreferences, this, currentWeather)) : ""));
        }

        pressureText.setText(getString(R.string.pressure)
                + ": "
                + (new DecimalFormat("0.0")).format(pressure)
                + " "
                + getUnitLabelFromPrefs(sharedPreferences, "pressureUnit", "hPa"));
        humidityText.setText(getString(R.string.humidity)
                + ": "
                + currentWeather.getHumidity() + " %");
        sunriseText.setText(getString(R.string.sunrise) + ": " + timeFormat.format(currentWeather.getSunrise()));
        sunsetText.setText(getString(R.string.sunset) + ": " + timeFormat.format(currentWeather.getSunset()));

        currentIconRes = currentWeather.getIcon();

        // Sunrise and sunset text is copied into WeatherCache, where showDayDetails reads it for
        // forecast dialogs.
        WeatherCache.sunriseTime = timeFormat.format(currentWeather.getSunrise());
        WeatherCache.sunsetTime = timeFormat.format(currentWeather.getSunset());

        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Registers the pager sizing listener the first time this runs below API 23.
        adjustPagerHeight();
    }

    /**
     * True only when an active network exists and is connected or connecting; a null
     * ConnectivityManager counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A refresh is due when "cityChanged" is set, when no update was ever recorded (-1 default),
     * or when the last update is more than 300000 ms, five minutes, old. Example: an update 360000
     * ms ago is due, while one 240000 ms ago is not unless the city flag is set.
     */
    private boolean needsRefresh() {
        long lastUpdate = PreferenceManager.getDefaultSharedPreferences
                (MainActivity.this)
                .getLong("lastUpdate", -1);
        boolean cityChanged = PreferenceManager.getDefaultSharedPreferences
                (MainActivity.this)
                .getBoolean("cityChanged", false);
        return cityChanged
                || lastUpdate < 0
                || (Calendar.getInstance()).getTimeInMillis() - lastUpdate > 300000;
    }

    /**
     * Hides the loading dialog so the prompt can be seen, then offers to open the system location
     * settings. Both buttons hide the loading dialog again before acting.
     */
    private void showLocationSettingsDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
        android.support.v7.app.AlertDialog.Builder dlgAlert = new android.support.v7.app.AlertDialog.Builder(this);
        dlgAlert.setTitle(R.string.location_settings);
        dlgAlert.setMessage(R.string.location_settings_message);
        dlgAlert.setPositiveButton(R.string.location_settings_button, new
                DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        dlgAlert.setNegativeButton(R.string.dialog_cancel, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.hide();
                        }
                        dialog.cancel();
                    }
                });
        dlgAlert.show();
    }


    /**
     * Reads "lastUpdate" with -1 as the never-updated marker and passes it to showLastUpdate.
     */
    private void restoreLastUpdate() {
        long lastUpdate = PreferenceManager.getDefaultSharedPreferences
                (this)
                .getLong("lastUpdate", -1);
        showLastUpdate(lastUpdate);
    }

    /**
     * Parses a forecast response and sorts its entries into today, tomorrow and later by comparing
     * each entry's local day-of-year with today's and tomorrow's. It rebuilds the adapters and
     * weekly summaries, posts the view updates to the main looper and stores the raw JSON as
     * "lastLongterm". A "404" code returns CITY_NOT_FOUND and keeps the previous lists. A
     * JSONException returns JSON_EXCEPTION after the lists were already replaced, so they may be
     * partly filled and nothing is cached.
     */
    public ResultCode parseForecast(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            if ("404".equals(jObj.optString("cod"))) {
                if (laterForecasts == null) {
                    laterForecasts = new ArrayList<WeatherData>();
                    todayForecasts = new ArrayList<>();
                    tomorrowForecasts = new ArrayList<>();
                }
                return ResultCode.CITY_NOT_FOUND;
            }
            laterForecasts = new ArrayList<>();
            todayForecasts = new ArrayList<>();
            tomorrowForecasts = new ArrayList<>();

            // Each "list" entry becomes one WeatherData; "dt" holds seconds since the epoch.
            JSONArray jArr = jObj.getJSONArray("list");
            for (int i = 0; i < jArr.length(); i++) {
                WeatherData weather = new WeatherData();
                JSONObject jDayWeather = jArr.getJSONObject(i);
                JSONObject jDayWeatherMain = jDayWeather.getJSONObject("main");
                weather.setDate(jDayWeather.getString("dt"));
                weather.setTemperature(jDayWeatherMain.getString("temp"));
                weather.setDescription(jDayWeather.optJSONArray("weather").getJSONObject(0).getString("description"));
                // Wind is optional per entry; without it, speed and direction stay unset on this
                // WeatherData.
                JSONObject wind = jDayWeather.optJSONObject("wind");
                if (wind != null) {
                    weather.setWind(wind.getString("speed"));
                    if (wind.has("deg"))
                        weather.setWindDirectionDegree(wind.getDouble("deg"));
                }

                weather.setPressure(jDayWeatherMain.getString("pressure"));
                weather.setHumidity(jDayWeatherMain.getString("humidity"));
                JSONObject rain;
                String rainVal = "0";

                rain = jDayWeather.optJSONObject("rain");
                if (rain == null)
                    rain = jDayWeather.optJSONObject("snow");
                if (rain != null)
                    rainVal = getPrecipitation(rain);
                weather.setRain(rainVal);


                String weatherId = jDayWeather.optJSONArray("weather").getJSONObject(0).getString("id");
                weather.setId(weatherId);
                // Appending "000" turns seconds into milliseconds, e.g. "86400" becomes 86400000.
                long timestamp = Long.parseLong(jDayWeather.getString("dt") + "000");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timestamp);

                // For forecast entries, clear-sky day or night uses the entry's own local hour.
                weather.setIcon(getIconResource(Integer.parseInt(weatherId), calendar.get(Calendar.HOUR_OF_DAY)));
                // Separate days
                Calendar calToday = Calendar.getInstance();
                Calendar calTomorrow = Calendar.getInstance();
                calTomorrow.add(Calendar.DAY_OF_YEAR, 1);
                // An entry whose day-of-year matches today goes to todayForecasts, tomorrow's to
                // tomorrowForecasts, and every other entry to laterForecasts.
                ArrayList<WeatherData> list = (calendar.get(Calendar.DAY_OF_YEAR) == calToday.get(Calendar.DAY_OF_YEAR)) ? todayForecasts : (calendar.get(Calendar.DAY_OF_YEAR) == calTomorrow.get(Calendar.DAY_OF_YEAR)) ? tomorrowForecasts : laterForecasts;
                list.add(weather);
            }

            // Initialize forecast list views
            todayAdapter = new ForecastAdapter(todayForecasts, getBaseContext());
            laterAdapter = new ForecastAdapter(laterForecasts, getBaseContext());
            tomorrowAdapter = new ForecastAdapter(tomorrowForecasts, getBaseContext());
            // Weekly summaries are built only from the later entries. The list is refilled in
            // place, and the item click listener from onCreate reads positions from it.
            weeklyItems.clear();
            weeklyItems.addAll(WeatherCache.buildWeeklySummaries(laterForecasts));
            weeklyAdapter = new WeeklyForecastAdapter(weeklyItems, getBaseContext());
            // The adapter swap, the copy into WeatherCache's today and tomorrow lists, the pager
            // rebuild and the icon animation run on the main thread through this post.
            // WeatherCache is filled before updateForecastPager because the pager sizing reads its
            // list sizes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    weeklyList.setAdapter(weeklyAdapter);
                    weeklyAdapter.notifyDataSetChanged();
                    WeatherCache.cachedToday.clear();
                    WeatherCache.cachedToday.addAll(todayForecasts);
                    WeatherCache.cachedTomorrow.clear();
                    WeatherCache.cachedTomorrow.addAll(tomorrowForecasts);
                    updateForecastPager();
                    ((AnimationDrawable) iconView.getBackground()).start();
                }
            });

            // Cached only after the whole response has parsed.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            editor.putString("lastLongterm", result);
            editor.commit();
        } catch (JSONException e) {
            Log.e("JSONException Data", result);
            e.printStackTrace();
            return ResultCode.JSON_EXCEPTION;
        }
        return ResultCode.OK;
    }

    /**
     * Builds a custom dialog for one forecast entry with the day name and full date, converted
     * temperature, description with precipitation, animated icon, wind as a Beaufort name with
     * direction, pressure, humidity, and the sunrise and sunset text stored in WeatherCache. The
     * dialog cannot be cancelled; only the cross image closes it.
     */
    public void showDayDetails(WeatherData forecast) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customView = LayoutInflater.from(this).inflate(R.layout.dialog_design, null);
        TextView tvDayName = customView.findViewById(R.id.tvTodayWeatherDesignDayDialog);
        TextView tvCurrentDate = customView.findViewById(R.id.tvTodayWeatherDesignDateDialog);
        ImageView cross = customView.findViewById(R.id.ivCrossButtonDialog);
        TextView tvTempDialog = customView.findViewById(R.id.tvNewActivityTempDialog);
        TextView tvWeatherDescriptionDialog = customView.findViewById(R.id.tvNewActivityWeatherDescriptionDialog);
        ImageView imageViewIcon = customView.findViewById(R.id.imageViewNewActivityTodayIconDialog);
        TextView tvWind = customView.findViewById(R.id.tvWindNewActivityDialog);
        TextView tvPressure = customView.findViewById(R.id.tvPresureNewActivityDialog);
        TextView tvHumidity = customView.findViewById(R.id.tvHumdityNewActivityDialog);
        TextView tvSunRise = customView.findViewById(R.id.tvSunRiseNewActivityDialog);
        TextView tvSunSet = customView.findViewById(R.id.tvSunSetNewActivityDialog);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (this);

        float temperature = UnitConverter.convertTemperature(Float.parseFloat(forecast.getTemperature()), sharedPreferences);

        boolean temperatureInteger = sharedPreferences.getBoolean("temperatureInteger", false);
        if (temperatureInteger) {
            temperature = Math.round(temperature);
        }
        String precipitation = UnitConverter.getRainString(Double.parseDouble(forecast.getRain()), sharedPreferences);

        TimeZone timeZone = TimeZone.getDefault();
        String dateFormat = this.getResources().getStringArray(R.array.dateFormatsValues)[0];
        String dayName;
        if ("custom".equals(sharedPreferences.getString("dateFormat", dateFormat))) {
            dateFormat = sharedPreferences.getString("dateFormatCustom", dateFormat);
        }
        try {
            SimpleDateFormat dayFormat;
            // The day name uses the "EEEE" pattern in the default time zone and locale; an
            // IllegalArgumentException falls back to the error_dateFormat string.
            dayFormat = new SimpleDateFormat("EEEE");
            dayFormat.setTimeZone(timeZone);
            dayName = dayFormat.format(forecast.getDate());
        } catch (IllegalArgumentException e) {
            dayName = this.getResources().getString(R.string.error_dateFormat);
        }
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMMM dd,yyyy");
        tvCurrentDate.setText(fullDateFormat.format(forecast.getDate()));
        tvDayName.setText(dayName);
        // With "differentiateDaysByTint" set, entries more than one day ahead get the tinted
        // background on odd day counts, e.g. 3 days ahead is tinted and 2 is not. The theme's
        // colorTintedBackground is used, with the colorTintedBackground resource as the fallback,
        // and the TypedArray is recycled afterwards.
        if (sharedPreferences.getBoolean("differentiateDaysByTint", false)) {
            Date today = new Date();
            if (forecast.getNumDaysFrom(today) > 1) {
                TypedArray styledAttributes = this.obtainStyledAttributes(new int[]{
                        R.attr.colorTintedBackground,
                        R.attr.colorBackground
                });

                if (forecast.getNumDaysFrom(today) % 2 == 1)
                    customView.setBackgroundColor(styledAttributes.getColor(0,
                            getResources().getColor(R.color.colorTintedBackground)));

                styledAttributes.recycle();
            }
        }


        // "0.0" keeps a trailing zero and "#.#" drops it, so 21.0 prints "21.0" or "21". The
        // appended " °" loses its space on the next line, giving "21°".
        String unit = sharedPreferences.getBoolean("displayDecimalZeroes", false) ? "0.0" : "#.#";
        tvTempDialog.setText(
                (new DecimalFormat(unit).format(temperature))
                        + " °");
        tvTempDialog.setText(tvTempDialog.getText().toString().replaceAll(" ", ""));

        tvWeatherDescriptionDialog.setText((forecast.getDescription()).substring(0, 1).toUpperCase() + (forecast.getDescription()).substring(1) +
                precipitation
        );
        imageViewIcon.setBackgroundResource(forecast.getIcon());
        // The icon resource must be an AnimationDrawable for this cast to succeed; the null check
        // covers a view without a background.
        AnimationDrawable forecastAnimation = (AnimationDrawable) imageViewIcon.getBackground();
        if (forecastAnimation != null)
            forecastAnimation.start();
        double wind = 0;
        try {
            wind = Double.parseDouble(forecast.getWind());
        } catch (Exception e) {
            e.printStackTrace();
        }
        wind = UnitConverter.convertWind(wind, sharedPreferences);
        double pressure = UnitConverter.convertPressure((float) Double.parseDouble(forecast.getPressure()), sharedPreferences);
        // Wind here is always shown as a Beaufort name of the truncated converted speed, whatever
        // the speed unit preference.
        tvWind.setText(this.getString(R.string.wind) + ": " + UnitConverter.getBeaufortName((int) wind) + " " + formatWindDirection(sharedPreferences, this, forecast));
        tvPressure.setText(this.getString(R.string.pressure)
                + ": "
                + (new DecimalFormat("0.0")).format(pressure)
                + " "
                + getUnitLabelFromPrefs(sharedPreferences, "pressureUnit", "hPa"));
        tvHumidity.setText(this.getString(R.string.humidity) + ": " + forecast.getHumidity() + " %");

        // Sunrise and sunset come from WeatherCache, last set by displayCurrentWeather, not from
        // the forecast entry.
        tvSunSet.setText(WeatherCache.sunsetTime);
        tvSunRise.setText(WeatherCache.sunriseTime);
        builder.setCancelable(false);
        builder.setView(customView);
        final Dialog dialog = builder.create();
        dialog.show();
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Maps each animated icon drawable to its static counterpart; any other id falls back to
     * sunny_1.
     */
    public int getStaticIcon(int res) {
        switch (res) {
            case R.drawable.clear_night_animated:
                return R.drawable.clear_night_1;
            case R.drawable.cloudy_animated:
                return R.drawable.cloudy_1;
            case R.drawable.drizzle_animated:
                return R.drawable.drizzle_1;
            case R.drawable.foggy_animated:
                return R.drawable.foggy_1;
            case R.drawable.rainy_animated:
                return R.drawable.rainy_1;
            case R.drawable.snow_animated:
                return R.drawable.snow_1;
            case R.drawable.sunnt_snimated:
                return R.drawable.sunny_1;
            case R.drawable.thunder_animated:
                return R.drawable.thunder_1;
        }
        return R.drawable.sunny_1;
    }

    /**
     * Rebuilds the today/tomorrow pager, then starts the notification service with a static icon,
     * the city label and the temperature text on screen, then makes sure the sizing listener is
     * registered. Detaching first and notifying the new adapter makes the pager ask
     * getItemPosition about fragments it still holds, and that call refreshes their forecasts.
     */
    public void updateForecastPager() {
        pager.setAdapter(null);
        pagerAdapter = new ForecastPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        // Start service
        Intent service = new Intent(this, WeatherChannelProService.class);
        service.putExtra("key_icon", getStaticIcon(currentIconRes));
        service.putExtra("key_location", cityText.getText().toString());
        service.putExtra("key_weather_temp", temperatureText.getText().toString());
        // From API 26 a service started while the app may be in the background must be started as
        // a foreground service; earlier versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(service);
        else
            startService(service);

        // Adjust height of forecast pager
        adjustPagerHeight();
    }

    /**
     * True until the pager's first settled scroll callback has sized it for page 0.
     */
    Boolean firstScroll = true;

    /**
     * The sizing listener below, added to the pager only once.
     */
    ViewPager.OnPageChangeListener pagerSizer;

    /**
     * Below API 23 only, sizes the pager by hand: on each page selection its height becomes 202
     * pixels per forecast entry on that page, using WeatherCache's today list for page 0, its
     * tomorrow list for page 1, and 0 for any other page. Example: 5 tomorrow entries give 1010
     * pixels. The pagerSizer check adds the listener once however often this is called; from API
     * 23 on, nothing happens here.
     */
    public void adjustPagerHeight() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M && pagerSizer == null) {
            pager.addOnPageChangeListener(pagerSizer = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The first callback with zero offset stands in for a selection of the
                    // starting page, which ViewPager does not report through onPageSelected.
                    if (firstScroll)
                        if (positionOffset == 0 && positionOffsetPixels == 0) {
                            onPageSelected(0);
                            firstScroll = false;
                        }
                }

                @Override
                public void onPageSelected(int position) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int width = pager.getWidth();
                    float height = 0;
                    int size = 0;
                    if (position == 0) {
                        size = WeatherCache.cachedToday.size();
                    } else if (position == 1) {
                        size = WeatherCache.cachedTomorrow.size();
                    } else {
                        size = 0;
                    }
                    height = size * 202;

                    params.width = width;
                    params.height = (int) height;
                    pager.setLayoutParams(params);
                }
            });
        }

    }

    /**
     * Lets the back key cancel the loading dialog.
     */
    public void makeLoadingCancelable() {
        loadingDialog.setCancelable(true);
    }

    /**
     * Starts a one-shot location lookup. Without fine-location permission it may show a rationale
     * toast, then requests the permission with request code 1, and onRequestPermissionsResult
     * calls back here on a grant. With permission and a network or GPS provider enabled, it
     * rebuilds the loading dialog and listens on each enabled provider with no minimum time or
     * distance; onLocationChanged removes the listener at the first fix. With no provider enabled
     * it offers the location settings.
     */
    void requestLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // First check whether necessary permission is granted
        if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When a rationale should be shown, it is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest
                    .permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, R.string.location_permission_rationale, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest
                            .permission.ACCESS_FINE_LOCATION},
                    1);

        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            loadingDialog = new LoadingDialog.Builder(MainActivity.this)
                    .setSize(100)
                    .setProgressColor(Color.WHITE)
                    .setTextColor(Color.WHITE)
                    .setTextSize(20)
                    .setMessage("Downloading")
                    .setBackgroundColor(Color.DKGRAY)
                    .build();
            loadingDialog.setCanceledOnTouchOutside(false);

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        } else {
            showLocationSettingsDialog();
        }
    }

    /**
     * When an interstitial is loaded it is shown and the exit runs from its dismissal callback;
     * otherwise the activity finishes and Quit_Activity starts at once. In both cases leaving goes
     * through Quit_Activity instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
            startActivity(new Intent(this, Quit_Activity.class));
        }


        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.d("facebook", "Ad Displayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();
                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this, Quit_Activity.class);
                MainActivity.this.startActivity(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("facebook", adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("facebook", "Ad is Loaded " + ad.getPlacementId());
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("facebook", "Ad Clicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("facebook", "Ad Impression");
            }
        });
    }

    /**
     * Handles clicks for the nav items, toolbar images and the about action. The ids are distinct,
     * so at most one branch of the consecutive switches runs. Graph and settings open at once,
     * while the map and relocation go through the interstitial gate.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent;
        switch (id) {
            case R.id.linearLayoutNavHome:
                highlightNavItem(id);
                break;
            case R.id.linearLayoutNavGraph:
                highlightNavItem(id);
                intent = new Intent(this, GraphActivity.class);
                startActivity(intent);
                break;
            case R.id.linearLayoutNavSetting:
                highlightNavItem(id);
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.linearLayoutNavWeatherMap:
                // The map opens at once when no ad is loaded, or from the dismissal callback after
                // the ad closes.
                highlightNavItem(id);

                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
                else
                {
                    intent = new Intent(this, MapActivity.class);
                    startActivity(intent);
                }
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                        Log.d("facebook","Ad Displayed");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        interstitialAd.loadAd();
                        Intent intent = new Intent(MainActivity.this, MapActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.d("facebook",adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d("facebook","Ad is Loaded "+ ad.getPlacementId());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.d("facebook","Ad Clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d("facebook","Ad Impression");
                    }
                });


        }
        switch (id) {
            // When online, refresh fetches both responses and hides the loading dialog if it is
            // showing; offline it only shows a toast.
            case R.id.ImageViewRefresh:
                if (isOnline()) {
                    fetchCurrentWeather();
                    fetchForecast();
                    if (loadingDialog.isShowing()) {
                        loadingDialog.hide();
                    }
                } else {
                    Toast.makeText(this, "Connection Not Available", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        switch (id) {
            case R.id.ImageViewSearchLocation:
                showSearchDialog();
                break;
        }
        switch (id) {
            // With a loaded ad, location is requested after the ad closes, and only if online at
            // that moment. Otherwise it is requested now when online, and offline nothing happens.
            case R.id.imageViewRelocate:
                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();

                }
                else if (isOnline()){
                    requestLocation();
                }

                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                        Log.d("facebook","Ad Displayed");
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        interstitialAd.loadAd();
                        if (isOnline()){
                            requestLocation();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        Log.d("facebook",adError.getErrorMessage());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        Log.d("facebook","Ad is Loaded "+ ad.getPlacementId());
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                        Log.d("facebook","Ad Clicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                        Log.d("facebook","Ad Impression");
                    }
                });



                break;
        }
        // Opens the app's own store listing through a market: URI built from the package name.
        if (id == R.id.action_about) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(marketIntent);
        }
    }

    /**
     * Order matters here. The layout is set before any findViewById, and initAds creates the
     * interstitial before any listener can use it. The loading dialog and views exist before
     * loadCachedData and requestLocation start work that touches them, and initUnitLabels runs
     * before any weather is displayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        //Initialize the ads
        initAds();

        //Initialize Tabs
        tabs = findViewById(R.id.tabHostWeatherUpdates);
        pager = findViewById(R.id.viewPagerWeatherData);
        // The tabs take their titles from the pager adapter's getPageTitle once an adapter is
        // attached.
        tabs.setupWithViewPager(pager);
        //Initialize TextViews related to day for current day fragments
        todayDayText = findViewById(R.id.tvTodayWeatherDesignDay);
        todayDateText = findViewById(R.id.tvTodayWeatherDesignDate);
        // The header day and date come from WeatherCache, not from a response.
        todayDateText.setText(WeatherCache.getDateText());
        todayDayText.setText(WeatherCache.getDayName());

        // Initialize weekly forecast views
        LinearLayoutManager weekLayoutManager = new LinearLayoutManager(this);
        weekLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weeklyList = findViewById(R.id.recyclerViewWeeklyUpdate);
        weeklyList.setLayoutManager(weekLayoutManager);

        //Initialize bottom navigation bar
        weatherMapNav = findViewById(R.id.linearLayoutNavWeatherMap);
        graphNav = findViewById(R.id.linearLayoutNavGraph);
        settingsNav = findViewById(R.id.linearLayoutNavSetting);
        homeNav = findViewById(R.id.linearLayoutNavHome);
        weatherMapNav.setOnClickListener(this);
        graphNav.setOnClickListener(this);
        settingsNav.setOnClickListener(this);
        homeNav.setOnClickListener(this);

        //Initialize Buttons
        refreshButton = findViewById(R.id.ImageViewRefresh);
        refreshButton.setOnClickListener(this);
        relocateButton = findViewById(R.id.imageViewRelocate);
        relocateButton.setOnClickListener(this);
        searchButton = findViewById(R.id.ImageViewSearchLocation);
        searchButton.setOnClickListener(this);

        cityText = findViewById(R.id.tvCityNameNewActivity);

        //Set up weekly forecast
        laterForecasts = new ArrayList<WeatherData>();
        weeklyItems = new ArrayList<>();
        weeklyItems.addAll(WeatherCache.buildWeeklySummaries(laterForecasts));
        weeklyAdapter = new WeeklyForecastAdapter(weeklyItems, this);
        weekLayoutManager = new LinearLayoutManager(this);
        weekLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        weeklyList.setLayoutManager(weekLayoutManager);
        weeklyList.setAdapter(weeklyAdapter);
        // RecyclerItemClickListener turns touches into item positions; long clicks do nothing.
        weeklyList.addOnItemTouchListener(new RecyclerItemClickListener(this, weeklyList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {

                // Odd positions open the day details behind the interstitial gate, and even
                // positions open them directly. Example: position 3 may show an ad first, but
                // position 2 never does.
                if (position % 2 == 1) {    // Show details about forecast day
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                    } else {
                        showDayDetails(weeklyItems.get(position));
                    }
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial displayed callback
                            Log.d("facebook", "Ad Displayed");
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Interstitial dismissed callback
                            interstitialAd.loadAd();
                            showDayDetails(weeklyItems.get(position));
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            Log.d("facebook", adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                            Log.d("facebook", "Ad is Loaded " + ad.getPlacementId());
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked callback
                            Log.d("facebook", "Ad Clicked");
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression logged callback
                            Log.d("facebook", "Ad Impression");
                        }
                    });
                } else {
                    showDayDetails(weeklyItems.get(position));
                }
            }

            @Override
            public void onLongItemClick(View v, int position) {

            }
        }));
        weeklyAdapter.notifyDataSetChanged();
        // Built here so parse and display methods can call isShowing from the first task;
        // requestLocation may replace it later.
        loadingDialog = new LoadingDialog.Builder(MainActivity.this)
                .setSize(100)
                .setProgressColor(Color.WHITE)
                .setTextColor(Color.WHITE)
                .setTextSize(20)
                .setMessage("Downloading")
                .setBackgroundColor(Color.DKGRAY)
                .build();
        loadingDialog.setCanceledOnTouchOutside(false);

        highlightNavItem(R.id.linearLayoutNavHome);

        AdHelper.loadBannerAd(this, findViewById(R.id.mAdNewMain));
        AdHelper.loadBannerAd(this, findViewById(R.id.mAdNewMain3));

        temperatureText = findViewById(R.id.tvNewActivityTemp);
        descriptionText = findViewById(R.id.tvNewActivityWeatherDescription);
        windText = findViewById(R.id.tvWindNewActivity);
        pressureText = findViewById(R.id.tvPresureNewActivity);
        humidityText = findViewById(R.id.tvHumdityNewActivity);
        sunriseText = findViewById(R.id.tvSunRiseNewActivity);
        sunsetText = findViewById(R.id.tvSunSetNewActivity);
        lastUpdateText = findViewById(R.id.tvNewActivityLastUpdate);
        iconView = findViewById(R.id.imageViewNewActivityTodayIcon);
        // createFromAsset throws if the font file is missing, which stops onCreate.
        weatherTypeface = Typeface.createFromAsset(getAssets(), "fonts/weather.ttf");
        destroyed = false;

        initUnitLabels();
        loadCachedData();

        restoreLastUpdate();
        requestLocation();

        AlarmReceiver.setRecurringAlarm(this);
        ((AnimationDrawable) iconView.getBackground()).start();
        adjustPagerHeight();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Stops location updates so the destroyed activity no longer receives fixes; a
     * SecurityException from a missing permission is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the first location fix: it hides the loading dialog, unregisters from the providers,
     * and runs a task with "coords" and the coordinates against the "weather" API. The local task
     * turns the response into "name, country", e.g. "Paris" and "FR" give "Paris, FR", and passes
     * it to setCity, which fetches only when that differs from the stored city. Its empty
     * onPreExecute skips the base class setup, and onPostExecute hands the result to
     * handleTaskOutput.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (loadingDialog.isShowing()) {
            loadingDialog.hide();
        }
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            Log.e("LocationManager",
                    "Error while trying to stop listening for location updates. This is probably " + "a permissions issue", e);
        }

        Log.i("LOCATION (" + location.getProvider().toUpperCase() + ")",
                location.getLatitude() + ", " + location.getLongitude());
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        class LocationWeatherTask extends WeatherTask {
            public LocationWeatherTask(Context context, MainActivity mainActivity) {
                super(context,mainActivity);
            }
            @Override
            protected ResultCode parseResponse(String result) {
                Log.i("RESULT", result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    if ("404".equals(jObj.optString("cod"))) {
                        Log.e("Geolocation", "No city found");
                        return ResultCode.CITY_NOT_FOUND;
                    }
                    String cityName = jObj.getString("name");
                    JSONObject sys = jObj.optJSONObject("sys");
                    String country = "";
                    if (sys != null) {
                        country += ", " + sys.getString("country");
                    }
                    setCity(cityName + country);
                } catch (JSONException e) {
                    Log.e("JSONException Data", result);
                    e.printStackTrace();
                    return ResultCode.JSON_EXCEPTION;
                }
                return ResultCode.OK;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String getAPIName() {
                return "weather";
            }

            @Override
            protected void onPostExecute(WeatherResult output) {
                handleTaskOutput(output);
            }
        }

        new LocationWeatherTask(this,this)
                .execute("coords", Double.toString(latitude),
                        Double.toString(longitude));
    }

    /**
     * Refresh, search, location and about return true after they are handled. The map, graph and
     * settings ids are also handled, with map and graph going through the interstitial gate, and
     * then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            if (isOnline()) {
                fetchCurrentWeather();
                fetchForecast();
            } else {
                Toast.makeText(this, "No Network ", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        if (id == R.id.linearLayoutNavWeatherMap) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                Intent intent = new Intent(MainActivity.this, MapActivity.class);
                startActivity(intent);
            }
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.d("facebook","Ad Displayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    interstitialAd.loadAd();
                    Intent intent = new Intent(MainActivity.this, MapActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d("facebook",adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("facebook","Ad is Loaded "+ ad.getPlacementId());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("facebook","Ad Clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("facebook","Ad Impression");
                }
            });

        }

        if (id == R.id.linearLayoutNavGraph) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                Intent intent = new Intent(MainActivity.this, GraphActivity.class);
                startActivity(intent);
            }
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                    Log.d("facebook","Ad Displayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    interstitialAd.loadAd();
                    Intent intent = new Intent(MainActivity.this, GraphActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d("facebook",adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d("facebook","Ad is Loaded "+ ad.getPlacementId());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d("facebook","Ad Clicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d("facebook","Ad Impression");
                }
            });


        }


        if (id == R.id.action_search) {
            showSearchDialog();
            return true;
        }

        if (id == R.id.action_location) {
            requestLocation();
            return true;
        }

        if (id == R.id.linearLayoutNavSetting) {
            startActivity(new Intent(this,
                    SettingsActivity.class));
        }

        if (id == R.id.action_about) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * Only request code 1, used by requestLocation, is handled; a grant restarts the location
     * lookup and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
            }
        }
    }

    /**
     * Refetches when needsRefresh reports stale data and the device is online. The home item is
     * highlighted again because opening another screen from the nav bar leaves that item
     * highlighted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh()) {
            if (isOnline()) {
                fetchCurrentWeather();
                fetchForecast();
            }
        }
        highlightNavItem(R.id.linearLayoutNavHome);
    }


    /**
     * Each time the activity becomes visible it shows the parsed data, or replays the cache when
     * nothing is parsed yet.
     */
    @Override
    public void onStart() {
        super.onStart();
        displayCurrentWeather();
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Creates the interstitial for AdHelper's placement id and starts its first load. Every ad
     * gate reads the interstitialAd field, so this must run before any click handler;
     * addTestDevice registers a test device with the ad SDK.
     */
    public void initAds() {
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        interstitialAd = new InterstitialAd(this,AdHelper.interstitialPlacementId);
        interstitialAd.loadAd();
    }
    private InterstitialAd interstitialAd;



    /**
     * Provides two pages, today and tomorrow, each a ForecastFragment for its position.
     * getItemPosition refreshes a held fragment's forecast when the pager asks, which
     * notifyDataSetChanged triggers, and then returns the default position so the fragment is
     * kept.
     */
    class ForecastPagerAdapter extends FragmentPagerAdapter {
        public ForecastPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ForecastFragment) {
                ((ForecastFragment) object).refreshForecast();
            }
            return super.getItemPosition(object);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return ForecastFragment.newInstance(position);
                case 1:
                    return ForecastFragment.newInstance(position);
                default:
                    return ForecastFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "TODAY";
                case 1:
                    return "TOMORROW";
                default:
                    return "TODAY";
            }
        }
    }

    /**
     * Task for the "weather" API; its parse step fills currentWeather, and its UI step redraws the
     * current conditions and the last-update line. After the base post-execute handling it
     * refreshes home-screen widgets and the DashClock extension. progress is reset before the base
     * pre-execute runs.
     */
    class CurrentWeatherTask extends WeatherTask {
        public CurrentWeatherTask(Context context, MainActivity main) {
            super(context,main);
        }

        @Override
        protected ResultCode parseResponse(String result) {
            return parseCurrentWeather(result);
        }

        @Override
        protected void updateMainUI() {
            displayCurrentWeather();
            restoreLastUpdate();
        }

        @Override
        protected String getAPIName() {
            return "weather";
        }

        @Override
        protected void onPostExecute(WeatherResult result) {
            super.onPostExecute(result);
            // Update widget
            WidgetUpdater.updateWidgets(MainActivity.this);
            DashClockWeatherExtension.updateDashClock(MainActivity.this);
        }

        @Override
        protected void onPreExecute() {
            progress = 0;
            super.onPreExecute();
        }
    }

    /**
     * Task for the "forecast" API. Its UI step is empty because parseForecast posts its own view
     * updates to the main thread.
     */
    class ForecastTask extends WeatherTask {
        public ForecastTask(Context context, MainActivity mainActivity) {
            super(context,mainActivity);
        }
        @Override
        protected ResultCode parseResponse(String result) {
            return parseForecast(result);
        }

        @Override
        protected void updateMainUI() {

        }
        @Override
        protected String getAPIName() {
            return "forecast";
        }
    }

}
