package com.youzan.sdk.hybrid.internal;

/**
 * One display row of a promotion, as PromotionInfoParser fills it.
 */
public class PromotionEntry {
    boolean expired;
    boolean cashBack;
    String description;
    String promotionName;
    String link;
    String ruleText;
}
