/*
 * Builds the scroll services once from the config file and hands the same instances to every
 * caller through accessors. The constructor wires them in dependency order: the rank resolver and
 * capacity service come first, then the cap sync service that uses them along with the trim
 * service, and last the redemption service, which needs the sync service.
 */
package com.weltenex;

import com.weltenex.config.ScrollCapConfig;
import com.weltenex.rank.RankResolver;
import com.weltenex.rank.RankResolverFactory;
import com.weltenex.service.CapSyncService;
import com.weltenex.service.ClaimTrimService;
import com.weltenex.service.FtbChunksCapacityService;
import com.weltenex.service.ScrollRedemptionService;

public final class ScrollServices {
	/**
	 * Stays null until bootstrap or get first runs; if loading the config throws, it stays null
	 * and the next get tries again.
	 */
	private static ScrollServices instance;

	private final ScrollCapConfig config;
	private final RankResolver rankResolver;
	private final FtbChunksCapacityService capacityService;
	private final ClaimTrimService trimService;
	private final CapSyncService capSyncService;
	private final ScrollRedemptionService redemptionService;

	private ScrollServices(ScrollCapConfig config) {
		this.config = config;
		this.rankResolver = RankResolverFactory.create(config);
		this.capacityService = new FtbChunksCapacityService(config);
		this.trimService = new ClaimTrimService();
		this.capSyncService = new CapSyncService(config, rankResolver, capacityService, trimService);
		this.redemptionService = new ScrollRedemptionService(config, rankResolver, capSyncService, capacityService);
	}

	public static void bootstrap() {
		if (instance != null) {
			return;
		}
		instance = new ScrollServices(ScrollCapConfig.load());
	}

	public static ScrollServices get() {
		if (instance == null) {
			bootstrap();
		}
		return instance;
	}

	public ScrollCapConfig config() {
		return config;
	}

	public RankResolver rankResolver() {
		return rankResolver;
	}

	public FtbChunksCapacityService capacityService() {
		return capacityService;
	}

	public CapSyncService capSyncService() {
		return capSyncService;
	}

	public ScrollRedemptionService redemptionService() {
		return redemptionService;
	}
}
