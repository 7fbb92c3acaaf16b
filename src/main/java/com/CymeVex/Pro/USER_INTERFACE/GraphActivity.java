/*
 * Converts every cached forecast temperature, today's followed by tomorrow's, into the unit
 * setting and draws them left to right as connected dots. The values are read once in onCreate, so
 * they stay as they were at creation. An empty cache shows a message instead of the graph.
 */
package com.CymeVex.Pro.USER_INTERFACE;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.CymeVex.Pro.R;
import com.weatherchannelpro.com.UnitConverter;
import com.weatherchannelpro.com.WeatherCache;
import com.weatherchannelpro.com.WeatherData;

import java.util.ArrayList;

/**
 * Today's and tomorrow's cached forecast temperatures, in the chosen unit, as a line graph.
 */
public class GraphActivity extends AppCompatActivity {
    static class GraphView extends View {
        final ArrayList<Float> temperatures = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GraphView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
            paint.setTextSize(28);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The lowest and highest values fix the vertical scale.
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (float t : temperatures) {
                min = Math.min(min, t);
                max = Math.max(max, t);
            }
            // Each value gets an equal slot and sits at its centre: width 800 and 8 values give
            // step 100 and x = 50, 150 … 750. The max with 1 avoids dividing by zero.
            float step = getWidth() / (float) Math.max(temperatures.size(), 1);
            // Leaves a 40 px margin above and below. With height 480 and values from 10 to 20, the
            // scale is 40 px per degree, so 10 lands at y 440 and 20 at y 40. A flat series uses
            // range 1 and puts every dot on the bottom line.
            float scale = (getHeight() - 80) / Math.max(max - min, 1);
            for (int i = 0; i < temperatures.size(); i++) {
                float x = step * (i + 0.5f), y = getHeight() - 40 - (temperatures.get(i) - min) * scale;
                canvas.drawCircle(x, y, 6, paint);
                if (i > 0)
                    canvas.drawLine(x - step, getHeight() - 40 - (temperatures.get(i - 1) - min) * scale, x, y, paint);
                // Labels only every other value, starting with the first.
                if (i % 2 == 0)
                    canvas.drawText(Math.round(temperatures.get(i)) + "°", x - 16, y - 14, paint);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        GraphView graph = new GraphView(this);
        graph.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        // A new list, so appending tomorrow's entries leaves the shared cache lists untouched.
        ArrayList<WeatherData> forecasts = new ArrayList<>(WeatherCache.cachedToday);
        forecasts.addAll(WeatherCache.cachedTomorrow);
        for (WeatherData forecast : forecasts)
            graph.temperatures.add(UnitConverter.convertTemperature(Float.parseFloat(forecast.getTemperature()), sp));
        if (forecasts.isEmpty()) {
            TextView message = new TextView(this);
            message.setText(R.string.graph_empty);
            setContentView(message);
        } else {
            setContentView(graph);
        }
    }
}
