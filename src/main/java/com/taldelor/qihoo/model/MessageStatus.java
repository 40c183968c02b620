package com.taldelor.qihoo.model;

/**
 * An own message is LOADING until its send result arrives, then SUCCESS or FAILED.
 */
public enum MessageStatus {
    LOADING, SUCCESS, FAILED
}
