/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.galdarel.sdk.listener;

public interface PayListener {
}
