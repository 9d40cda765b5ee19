/*
 * Stores the two redeemed counts as plain ints: the setters accept any value unchecked, while both
 * increment methods go through ScrollCeilingCalculator.safeIncrement.
 */
package com.weltenex.data;

import com.weltenex.service.ScrollCeilingCalculator;

/**
 * Mutable redeemed scroll counts of one player or team.
 */
public final class PlayerScrollData {
	private int redeemedClaims;
	private int redeemedForceLoads;

	/**
	 * A new holder starts with nothing redeemed.
	 */
	public PlayerScrollData() {
		this(0, 0);
	}

	public PlayerScrollData(int redeemedClaims, int redeemedForceLoads) {
		this.redeemedClaims = redeemedClaims;
		this.redeemedForceLoads = redeemedForceLoads;
	}

	public int redeemedClaims() {
		return redeemedClaims;
	}

	public int redeemedForceLoads() {
		return redeemedForceLoads;
	}

	public void setRedeemedClaims(int redeemedClaims) {
		this.redeemedClaims = redeemedClaims;
	}

	public void setRedeemedForceLoads(int redeemedForceLoads) {
		this.redeemedForceLoads = redeemedForceLoads;
	}

	/**
	 * An overflow throws ArithmeticException and leaves the count unchanged.
	 */
	public void incrementClaims(int amount) {
		redeemedClaims = ScrollCeilingCalculator.safeIncrement(redeemedClaims, amount);
	}

	public void incrementForceLoads(int amount) {
		// The field is assigned only after safeIncrement returns, so an overflow throws and leaves
		// the force-load count unchanged, just as for claims.
		redeemedForceLoads = ScrollCeilingCalculator.safeIncrement(redeemedForceLoads, amount);
	}
}
