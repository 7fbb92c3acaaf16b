/*
 * The outcomes a weather request can end with: success or one kind of failure.
 */
package com.weatherchannelpro.com;

public enum ResultCode {
    OK, CITY_NOT_FOUND, JSON_EXCEPTION, IO_EXCEPTION
}
