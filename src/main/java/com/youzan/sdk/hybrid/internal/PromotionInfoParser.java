/*
 * Turns a PromotionModel into a list of PromotionEntry objects and a set of summary fields for
 * display. parse walks the order promotions first and then the single item promotion. Each one
 * passes through createPromotion, which sets the expired and cashBack flags and the rule text
 * according to its type id. While it does so, createPromotion and addKeywordTags add display tags
 * to a list shared across entries. After the walk, the first non-expired entry decides noPromotion
 * and link, and the item promotion's own fields are copied into promotionName, promotionId,
 * promotionTypeId and promotionAlias.
 */
package com.youzan.sdk.hybrid.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youzan.sdk.model.ump.PromotionItemModel;
import com.youzan.sdk.model.ump.PromotionModel;
import com.youzan.sdk.model.ump.PromotionOrderModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PromotionInfoParser {

    private List<PromotionEntry> promotions;
    /**
     * Starts as true and becomes false only when some parsed entry is not expired.
     */
    private Boolean noPromotion = true;
    private String link;
    private String promotionName;
    private String promotionId;
    private int promotionTypeId;

    //促销标签列表
    private List<String> tags;

    /**
     * Promotion type ids as compared in createPromotion's switch; any id not listed falls to the
     * default branch, which marks the entry as not expired.
     */
    private static final int TYPE_NOTIFY_10 = 10;
    private static final int TYPE_NOTIFY_11 = 11;
    private static final int TYPE_CASH_BACK_ORDER = 2;
    private static final int TYPE_NONE_3 = 3;
    private static final int TYPE_TIME_WINDOW = 4;
    private static final int TYPE_PLAIN_5 = 5;
    private static final int TYPE_SECKILL = 6;
    private static final int TYPE_PLAIN_7 = 7;
    private static final int TYPE_FULL_REDUCTION = 101;
    private static final int TYPE_CASH_BACK = 102;
    /**
     * Appended after the rule sentence for both cash-back types.
     */
    private static final String CASH_BACK_NOTICE =
            "1、通过【微信支付】付款，返现金额将通过 【微信退款】发放，请注意查收；\n" +
                    "2、通过【银行卡】付款，返现金额将在3天内，原路发放至银行卡账户；\n" +
                    "3、最高返现金额不超过您的现金支付金额；\n" +
                    "4、如订单使用红包，返现金额将扣除相应比例的红包金额（红包作废）；";

    //关键字表示的tag值
    private static final String FULL_REDUCTION_TAG = "满减";
    private static final String CASH_BACK_TAG = "返现";
    private static final String FREE_POSTAGE_TAG = "包邮";
    /**
     * A one-character keyword, so any description containing it anywhere counts as a gift
     * promotion.
     */
    private static final String GIFT_TAG = "赠";

    private String promotionAlias;
    private static final String SECKILL_URL_PREFIX = "https://h5.shop.example/v2/seckill/";

    public void parse(PromotionModel model, String link) {
        buildPromotions(model, link);
    }

    private void buildPromotions(PromotionModel model, String link) {
        List<PromotionEntry> entryList = new ArrayList<>();

        // parse order promotions
        List<PromotionOrderModel> orders = model.getOrderPromotions();
        // Order promotions have no alias, so null is passed; only the seckill branch reads the
        // alias.
        if (orders != null && orders.size() > 0) {
            for (PromotionOrderModel orderModel : orders) {
                PromotionEntry entry = createPromotion(orderModel.getPromotionTypeId(), orderModel.getPromotionName(),
                        orderModel.getDesc(), orderModel.getStartDate(), orderModel.getEndDate(), link, null);
                entryList.add(entry);
            }
        }

        // parse item promotions
        PromotionItemModel item = model.getItemPromotion();
        if (item != null) {
            // The item's name, id, type and alias are copied to fields here, even when its entry
            // later turns out to be expired.
            storeItemPromotion(item);
            PromotionEntry entry = createPromotion(item.getPromotionTypeId(), item.getPromotionName(),
                    item.getDesc(), item.getStartDate(), item.getEndDate(), link, item.getPromotionAlias());
            entryList.add(entry);
        }

        // store result
        if (entryList.size() > 0) {
            promotions = entryList;
            // The first non-expired entry in list order wins, and order promotions come first. For
            // example, if the order entries are an expired type-2 and a type-3, the type-3 entry
            // supplies the link.
            for (PromotionEntry entry : entryList) {
                if (!entry.expired) {
                    noPromotion = false;
                    this.link = entry.link;
                    break;
                }
            }
        } else {
            noPromotion = true;
            this.link = null;
        }
    }

    private void storeItemPromotion(@NonNull PromotionItemModel item) {
        promotionName = item.getPromotionName();
        promotionId = item.getPromotionId();
        promotionTypeId = item.getPromotionTypeId();
        promotionAlias = item.getPromotionAlias();
    }

    /**
     * Always returns a new entry even though it is annotated nullable. Every entry starts expired
     * and carries the given link, and the switch then overrides the flags per type.
     */
    @Nullable
    private PromotionEntry createPromotion(int typeId, String promotionName,
                                           String description, @Nullable String startDate, @Nullable String endDate, String link, String alias) {
        PromotionEntry entry = new PromotionEntry();
        entry.expired = true;
        entry.description = description;
        entry.promotionName = promotionName;
        entry.link = link;

        switch (typeId) {
            case TYPE_CASH_BACK_ORDER:
                entry.expired = true;
                entry.cashBack = true;
                // With a null start or end date, String.format writes the text "null" in its
                // place.
                entry.ruleText = String.format("活动规则: %s至%s期间, 在本店%s;\n%s",
                        startDate,
                        endDate,
                        description,
                        CASH_BACK_NOTICE);
                break;
            case TYPE_CASH_BACK:
                entry.expired = true;
                entry.cashBack = true;
                // Only the item-level cash-back type adds a tag; the order-level type 2 sets
                // cashBack without one.
                addTag(CASH_BACK_TAG);
                entry.ruleText = String.format("活动规则: %s至%s期间, 在本店%s;\n%s",
                        startDate,
                        endDate,
                        description,
                        CASH_BACK_NOTICE);
                break;
            case TYPE_FULL_REDUCTION:
                entry.expired = true;
                entry.cashBack = false;
                addTag(FULL_REDUCTION_TAG);
                // The full-reduction tag is added first, so a description mentioning free postage
                // yields the tags in the order 满减, 包邮.
                addKeywordTags(description);
                entry.ruleText = String.format("活动规则: %s至%s期间, 在本店%s.",
                        startDate,
                        endDate,
                        description);
                break;
            case TYPE_TIME_WINDOW:
                Date now = new Date();
                Date start = parseDate(startDate);
                Date end = parseDate(endDate);
                // Not expired only when both dates parse and start <= now < end. A moment exactly
                // at the start still counts as active, while one exactly at the end counts as
                // expired.
                entry.expired = start == null || end == null
                        || now.compareTo(start) < 0
                        || !now.before(end);
                entry.cashBack = false;
                break;
            case TYPE_NOTIFY_10:
                entry.expired = true;
                entry.cashBack = false;
                break;
            case TYPE_NOTIFY_11:
                entry.expired = true;
                entry.cashBack = false;
                break;
            case TYPE_NONE_3:
                entry.expired = false;
                entry.cashBack = false;
                break;
            case TYPE_PLAIN_5:
                entry.expired = true;
                entry.cashBack = false;
                break;
            case TYPE_PLAIN_7:
                entry.expired = true;
                entry.cashBack = false;
                break;
            case TYPE_SECKILL:
                entry.expired = false;
                entry.cashBack = false;
                // The shared link is replaced by the seckill prefix plus the alias only when a
                // link was supplied; with a null alias the result ends in the text "null".
                if (!TextUtils.isEmpty(link)) {
                    entry.link = SECKILL_URL_PREFIX + alias;
                }
                break;
            default:
                entry.expired = false;
                entry.cashBack = false;
        }

        return entry;
    }

    private void addKeywordTags(String description) {
        if (!TextUtils.isEmpty(description)) {
            // The else-if means a description containing both 包邮 and 赠 gets only the 包邮 tag.
            if (description.contains(FREE_POSTAGE_TAG)) {
                addTag(FREE_POSTAGE_TAG);
            } else if (description.contains(GIFT_TAG)) {
                addTag(GIFT_TAG);
            }
        }
    }

    private void addTag(String tag) {
        // The list is created on first use, so getTags returns null until some promotion adds a
        // tag.
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }

        // Duplicates are skipped, so two full-reduction promotions still give one 满减 tag and
        // insertion order is kept.
        if (!this.tags.contains(tag)) {
            this.tags.add(tag);
        }
    }

    private Date parseDate(@Nullable String date) {
        try {
            // A new formatter is made per call. Any exception, such as a null or malformed string,
            // makes this return null, which the time-window check treats as expired.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return format.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public List<PromotionEntry> getPromotions() {
        return promotions;
    }

    /**
     * True as soon as any entry, expired or not, has cashBack set, which covers types 2 and 102.
     */
    public boolean hasCashBack() {
        if (promotions != null && promotions.size() > 0) {
            for (PromotionEntry entry : promotions) {
                if (entry.cashBack) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getLink() {
        return link;
    }

    public Boolean getNoPromotion() {
        return noPromotion;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionAlias() {
        return promotionAlias;
    }


    public int getPromotionTypeId() {
        return promotionTypeId;
    }

    public List<String> getTags() {
        return tags;
    }
}
