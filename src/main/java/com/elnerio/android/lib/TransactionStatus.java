/*
 * Lists the three states a transaction can end in: success, pending and failure.
 */
package com.elnerio.android.lib;

public enum TransactionStatus {
    SUCCESS, PENDING, FAILURE
}
