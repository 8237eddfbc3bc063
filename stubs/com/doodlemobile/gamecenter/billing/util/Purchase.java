package com.doodlemobile.gamecenter.billing.util;

/**
 * Stand-in for the game-center SDK's record of a paid purchase: the sku that was bought.
 */
public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(" + sku + ")";
	}
}
