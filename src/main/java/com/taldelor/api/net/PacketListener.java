package com.taldelor.api.net;

/** What a session reports to: login and disconnect, packets to send and packets received. */
public abstract class PacketListener {

	/**
	 * userName: the account name to log in with.
	 */
	public abstract void login(String userName);

	public abstract void disconnect();

	public abstract void send(Packet packet);

	/** Fills a send packet before it is written (uploading its media); false: not sent, code set. */
	public abstract boolean uploadMedia(Packet packet);

	public abstract void dispatch(Packet packet);
}
