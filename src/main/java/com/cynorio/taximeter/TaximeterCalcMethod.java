package com.cynorio.taximeter;

/**
 * How an order's price is measured: by time and distance, or by time only (distance bands are
 * then not billed).
 */
public enum TaximeterCalcMethod {
    ALWAYS_ENABLED, ONLY_TIME_ENABLED, ONLY_TIME_TRANSFERS_DISABLED
}
