package com.weltenex.config;

public enum CapacityScope {
	PLAYER,
	TEAM;

	/**
	 * Case is ignored; any other value gives PLAYER.
	 */
	public static CapacityScope fromString(String value) {
		for (CapacityScope scope : values()) {
			if (scope.name().equalsIgnoreCase(value)) {
				return scope;
			}
		}
		return PLAYER;
	}
}
