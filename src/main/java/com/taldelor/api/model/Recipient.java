package com.taldelor.api.model;

/** Whom a message goes to or comes from: a user or a room. */
public interface Recipient {
}
