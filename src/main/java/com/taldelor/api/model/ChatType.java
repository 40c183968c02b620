package com.taldelor.api.model;

/**
 * Chat kinds by receiver: a user, a room or a group.
 */
public enum ChatType {
	TALDELOR_USER, TALDELOR_ROOM, TALDELOR_GROUP
}
