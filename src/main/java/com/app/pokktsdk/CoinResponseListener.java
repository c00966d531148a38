package com.app.pokktsdk;

public interface CoinResponseListener {
	/** coins of an offer whose app was just installed */
	void earnedCoins(int coins);

	/** coins of a stored transaction that getPendingCoins checked */
	void earnedCoins(int coins, String transactionId);

	void requestFailed(String message);
}
