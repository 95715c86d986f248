/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.android.eyeshield;

public interface AdListener2 {
}
