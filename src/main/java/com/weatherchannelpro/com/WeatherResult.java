/*
 * Carries the ResultCode that a WeatherTask's background work hands to its UI-thread handling.
 */
package com.weatherchannelpro.com;

public class WeatherResult {
    public final ResultCode taskResult;

    public WeatherResult(ResultCode taskResult) {
        this.taskResult = taskResult;
    }
}
