// Stand-in for the AppLovin MAX SDK (com.applovin): the reward for a watched ad.
package com.applovin.mediation;

/**
 * Carries no label or amount here, though the SDK's reward has getLabel and getAmount.
 */
public class MaxReward {
}
