package com.app.pokktsdk.model;

/** The server's answer to a completed video: the coins it gave and its message. */
public class VideoResponse {

	private final int coins;
	private final String message;

	public VideoResponse(int coins, String message) {
		this.coins = coins;
		this.message = message;
	}

	public int getCoins() {
		return coins;
	}

	public String getMessage() {
		return message;
	}
}
