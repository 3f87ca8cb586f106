package com.youzan.sdk.model.ump;

import java.util.List;

/**
 * The promotions of a goods item: those on the order and the item's own.
 */
public class PromotionModel {
    private List<PromotionOrderModel> orderPromotions;
    private PromotionItemModel itemPromotion;

    public List<PromotionOrderModel> getOrderPromotions() {
        return orderPromotions;
    }

    public PromotionItemModel getItemPromotion() {
        return itemPromotion;
    }
}
