/*
 * Runs one weather API call for each task and turns the reply into a UI update. onPreExecute shows
 * the activity's loading dialog. doInBackground builds a city or coordinate query, or takes a
 * cached reply, fetches it with request and passes the text to the subclass's parseResponse.
 * onPostExecute then maps the ResultCode to updateMainUI or to a toast. Subclasses supply
 * getAPIName and parseResponse. Only a successful parse of a fetched reply stamps lastUpdate in
 * the default preferences, never a cached replay.
 */
package com.weatherchannelpro.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.CymeVex.Pro.R;
import com.CymeVex.Pro.USER_INTERFACE.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches getAPIName() ("weather" or "forecast") and parses the reply off the UI thread. Params
 * are empty (the stored city), "coords", lat, lon, or "cachedResponse", text (no request).
 */
public abstract class WeatherTask extends AsyncTask<String, String, WeatherResult> {
    protected int progress = 0;
    /**
     * Used for preferences, resources and toasts; the activity is kept separately for its dialog
     * and UI thread.
     */
    private final Context context;
    private final MainActivity activity;

    public WeatherTask(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * The API's base address is the "apiBaseUrl" setting, so runs and tests can point it at this
     * machine. Error replies such as the 404 for an unknown city are returned like any other.
     */
    public static String request(Context context, String apiName, String query) throws IOException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The base, the API name and the query are joined as they are, so the base must end in a
        // slash: base ".../data/2.5/", "weather" and "q=London" give
        // ".../data/2.5/weather?q=London&appid=" followed by the key.
        URL url = new URL(prefs.getString("apiBaseUrl", context.getString(R.string.api_base_url))
                + apiName + "?" + query + "&appid=" + prefs.getString("apiKey", ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Statuses below 400 read the body stream and the rest read the error stream, so a
        // failure's JSON body still reaches parseResponse.
        try (InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1; the whole reply is buffered before decoding so a
            // multi-byte UTF-8 character split across two reads stays intact.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs after try-with-resources has closed the stream, on success and on failure.
            connection.disconnect();
        }
    }

    public static String cityQuery(Context context) throws IOException {
        // Falls back to London when no city is stored; URLEncoder turns "New York" into
        // "q=New+York".
        return "q=" + URLEncoder.encode(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("city", "London"), "UTF-8");
    }

    @Override
    protected void onPreExecute() {
        // Tasks may be started from another task's parse, so the dialog is shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing())
                    activity.loadingDialog.show();
            }
        });
    }

    @Override
    protected WeatherResult doInBackground(String... params) {
        // A cached reply skips the network and also skips the lastUpdate stamp below.
        if (params.length == 2 && "cachedResponse".equals(params[0]))
            return new WeatherResult(parseResponse(params[1]));
        String reply;
        try {
            // Only exactly ("coords", lat, lon) selects coordinates, passed through unencoded:
            // ("coords", "48.9", "2.2") gives "lat=48.9&lon=2.2". Any other params use the stored
            // city.
            String query = params.length == 3 && "coords".equals(params[0])
                    ? "lat=" + params[1] + "&lon=" + params[2] : cityQuery(context);
            reply = request(context, getAPIName(), query);
        } catch (IOException e) {
            e.printStackTrace();
            return new WeatherResult(ResultCode.IO_EXCEPTION);
        }
        ResultCode result = parseResponse(reply);
        // Only an OK parse updates lastUpdate, so a reply for an unknown city leaves the freshness
        // stamp unchanged.
        if (result == ResultCode.OK)
            MainActivity.saveLastUpdate(PreferenceManager.getDefaultSharedPreferences(context));
        return new WeatherResult(result);
    }

    @Override
    protected void onPostExecute(WeatherResult output) {
        handleTaskOutput(output);
    }

    /**
     * Runs on the UI thread; only OK reaches updateMainUI, and every other code ends in a toast.
     */
    protected void handleTaskOutput(WeatherResult output) {
        int message;
        switch (output.taskResult) {
            case OK:
                updateMainUI();
                return;
            case CITY_NOT_FOUND:
                message = R.string.msg_city_not_found;
                break;
            case JSON_EXCEPTION:
                message = R.string.msg_err_parsing_json;
                break;
            // Covers IO_EXCEPTION and any other code not matched above.
            default:
                message = R.string.msg_connection_not_available;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // After a failure the loading dialog becomes cancelable so the user can dismiss it; on OK,
        // dismissing it is left to updateMainUI.
        activity.makeLoadingCancelable();
    }

    /**
     * Called from doInBackground, off the UI thread, for both fetched and cached replies.
     */
    protected abstract ResultCode parseResponse(String result);

    protected abstract String getAPIName();

    /**
     * No-op hook for subclasses that show their results.
     */
    protected void updateMainUI() {
    }
}
