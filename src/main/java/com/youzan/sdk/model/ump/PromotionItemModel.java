package com.youzan.sdk.model.ump;

/**
 * The promotion of one goods item: an order promotion's fields plus its id and alias.
 */
public class PromotionItemModel extends PromotionOrderModel {
    private String promotionAlias;
    private String promotionId;

    public String getPromotionAlias() {
        return promotionAlias;
    }

    public String getPromotionId() {
        return promotionId;
    }
}
