/*
 * A single time-dependent test. It feeds the parser a PromotionModel that Gson builds from JSON
 * holding two order promotions and one item promotion, then checks each entry's expiry, rule text
 * and link, along with the parser's link, tags, alias and id.
 */
package com.youzan.sdk.hybrid.internal;

import com.google.gson.Gson;
import com.youzan.sdk.model.ump.PromotionModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PromotionInfoParserTest {
    private static final String LINK = "https://h5.youzan.com/v2/goods/g1";

    @Test
    public void parsesOrderAndItemPromotionsWithANoonWindow() {
        // The default zone is changed below and restored in finally, so later tests see the real
        // one.
        TimeZone saved = TimeZone.getDefault();
        // A zone where it is now between 06:00 and 07:00, so a window ending at 12:00 today is open.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked example: at 14:00 UTC the offset is 6 - 14, giving GMT-8 and a local time of
        // 06:xx; at 03:00 UTC it gives GMT+3. The date format is created after this call, so today
        // is the date in the shifted zone.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 6 - utcHour)));
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String json = "{\"orderPromotions\":["
                    + "{\"promotionTypeId\":101,\"promotionName\":\"满减\",\"desc\":\"满100减10，包邮\"},"
                    + "{\"promotionTypeId\":4,\"promotionName\":\"限时\",\"startDate\":\"" + today
                    + " 01:00:00\",\"endDate\":\"" + today + " 12:00:00\"}],"
                    + "\"itemPromotion\":{\"promotionTypeId\":6,\"promotionName\":\"秒杀\",\"promotionAlias\":\"sk1\",\"promotionId\":\"p9\"}}";
            PromotionInfoParser parser = new PromotionInfoParser();
            parser.parse(new Gson().fromJson(json, PromotionModel.class), LINK);

            List<PromotionEntry> entries = parser.getPromotions();
            assertEquals(3, entries.size());
            // The entry with no start or end date is expected to come out expired.
            assertTrue(entries.get(0).expired);
            assertTrue(entries.get(0).ruleText.contains("满100减10"));
            assertFalse(entries.get(1).expired);
            // The seckill item promotion's link is expected to end in its alias, sk1.
            assertEquals("https://h5.shop.example/v2/seckill/sk1", entries.get(2).link);
            // The first open entry, the noon window, gives the link.
            assertEquals(LINK, parser.getLink());
            assertFalse(parser.getNoPromotion());
            // Full reduction gives no cash back.
            assertFalse(parser.hasCashBack());
            assertEquals(Arrays.asList("满减", "包邮"), parser.getTags());
            assertEquals("sk1", parser.getPromotionAlias());
            assertEquals("p9", parser.getPromotionId());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
