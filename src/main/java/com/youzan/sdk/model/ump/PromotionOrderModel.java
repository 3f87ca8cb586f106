package com.youzan.sdk.model.ump;

/**
 * An order promotion as the shop's server sends it; dates read "yyyy-MM-dd HH:mm:ss".
 */
public class PromotionOrderModel {
    private int promotionTypeId;
    private String promotionName;
    private String desc;
    private String startDate;
    private String endDate;

    public int getPromotionTypeId() {
        return promotionTypeId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
