package com.ixtefen.pay.android.data;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * Replacement for the payment SDK's payment request, with the channels and denominations that the
 * payment server offers (Gson fills them from its catalogue and sends them on to Unity).
 */
public class GGPayment {
    private String appId;
    private String buyerId;
    private String token;
    private int serverId;
    private int roleId;
    private int platform;
    private String virtualCurrencyName;
    private boolean convertGooglePlayPrices;
    private long rebateId;
    private Locale locale;

    public int getServerId() {
        return serverId;
    }

    public int getRoleId() {
        return roleId;
    }

    public long getRebateId() {
        return rebateId;
    }

    public static class GGPaymentBuilder {
        private final GGPayment payment = new GGPayment();

        public GGPaymentBuilder setAppId(String appId) {
            payment.appId = appId;
            return this;
        }

        public GGPaymentBuilder setBuyerId(String buyerId) {
            payment.buyerId = buyerId;
            return this;
        }

        public GGPaymentBuilder setToken(String token) {
            payment.token = token;
            return this;
        }

        public GGPaymentBuilder setServerId(int serverId) {
            payment.serverId = serverId;
            return this;
        }

        public GGPaymentBuilder setRoleId(int roleId) {
            payment.roleId = roleId;
            return this;
        }

        public GGPaymentBuilder setPlatform(int platform) {
            payment.platform = platform;
            return this;
        }

        public GGPaymentBuilder setVirtualCurrencyName(String virtualCurrencyName) {
            payment.virtualCurrencyName = virtualCurrencyName;
            return this;
        }

        public GGPaymentBuilder setConvertGooglePlayPrices(boolean convertGooglePlayPrices) {
            payment.convertGooglePlayPrices = convertGooglePlayPrices;
            return this;
        }

        public GGPaymentBuilder setRebateId(long rebateId) {
            payment.rebateId = rebateId;
            return this;
        }

        public GGPaymentBuilder setLocale(Locale locale) {
            payment.locale = locale;
            return this;
        }

        public GGPayment build() {
            return payment;
        }
    }

    public static class PaymentChannel implements Serializable {
        private String channelId;
        private String name;
        private boolean googlePlay;
        private List<Denomination> items;

        public String getChannelId() {
            return channelId;
        }

        public boolean isGooglePlay() {
            return googlePlay;
        }

        public List<Denomination> getItems() {
            return items;
        }

        public void setItems(List<Denomination> items) {
            this.items = items;
        }

        /**
         * The denomination sold under this store SKU, or null.
         */
        public Denomination getDenomination(String itemSku) {
            if (items != null) {
                for (Denomination item : items) {
                    if (item.itemSku.equals(itemSku)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    public static class Denomination implements Serializable {
        private String itemId;
        private String itemSku;
        private String itemName;
        private int amount;
        private String price;
        private String icon;
        private long rebateId;
        private boolean promotion;
        private boolean subscription;

        public String getItemId() {
            return itemId;
        }

        public String getItemSku() {
            return itemSku;
        }

        public String getItemName() {
            return itemName;
        }

        public int getAmount() {
            return amount;
        }

        public String getIcon() {
            return icon;
        }

        public long getRebateId() {
            return rebateId;
        }

        public boolean isPromotion() {
            return promotion;
        }

        public boolean isSubscription() {
            return subscription;
        }
    }
}
