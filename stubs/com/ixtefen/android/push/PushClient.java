package com.ixtefen.android.push;

import android.content.Context;
import android.content.Intent;

import com.ixtefen.android.BaseTokenUpdateReceiver;

import java.util.UUID;

/**
 * Stand-in for the push SDK's client (replacement), with no push server: a registration is
 * answered at once with a token-update broadcast for its app key, sent to this app only and
 * guarded by the app's PUSH_NOTIFICATION_TOKEN_UPDATE permission. The broadcast also carries
 * what was registered (app id, account, tags).
 */
public class PushClient {
    public int appId;
    public String appKey;
    public String account;
    public String tags;

    public static class PushRequestBuilder {
        private final PushClient client = new PushClient();

        public PushRequestBuilder setAppId(int appId) {
            client.appId = appId;
            return this;
        }

        public PushRequestBuilder setAppKey(String appKey) {
            client.appKey = appKey;
            return this;
        }

        public PushRequestBuilder setAccount(String account) {
            client.account = account;
            return this;
        }

        public PushRequestBuilder setTags(String tags) {
            client.tags = tags;
            return this;
        }

        public PushClient build() {
            return client;
        }
    }

    public void register(Context context) {
        Intent update = new Intent(BaseTokenUpdateReceiver.ACTION_TOKEN_UPDATE)
                .setPackage(context.getPackageName())
                .putExtra(BaseTokenUpdateReceiver.EXTRA_APP_KEY, appKey)
                .putExtra(BaseTokenUpdateReceiver.EXTRA_TOKEN, UUID.randomUUID().toString())
                .putExtra("app_id", appId)
                .putExtra("account", account)
                .putExtra("tags", tags);
        context.sendBroadcast(update, context.getPackageName() + ".permission.PUSH_NOTIFICATION_TOKEN_UPDATE");
    }
}
