/*
 * Static entry points that build share requests for GGPlatform and pass each asynchronous result
 * to Unity through UnityMessage, named after the method with a "Callback" suffix. Image shares
 * first read a file and re-encode it as JPEG through GetImageBytes. When that returns null, the
 * game and Facebook photo shares send a matching "Exception" event carrying lastException's
 * message and stop without sharing. The VK share instead goes on without an image. lastException
 * is shared static state, so it must be read straight after the null return it explains.
 */
package com.ixtefen.sdkunity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.zalsabex.sdk.GGPhotoShare;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.GGTextShare;
import com.zalsabex.sdk.facebook.FBPostItem;
import com.zalsabex.sdk.ndk.ShareRet;
import com.zalsabex.sdk.plugin.GGPluginCallback;
import com.zalsabex.sdk.plugin.PluginResult;
import com.zalsabex.sdk.vk.VKPostItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class Share {
    /**
     * This is explicitly used to store exception following a GetImageBytes
     * call.
     */
    private static Exception lastException;

    /**
     * Returns null on any failure, and leaves the cause in lastException for the caller to report.
     * The stream is closed either way.
     */
    private static byte[] GetImageBytes(String imagePath, CompressFormat compressFormat, int compressRate) {
        byte[] byteArray = null;

        try (FileInputStream fis = new FileInputStream(new File(imagePath))) {
            // decodeStream returns null for a file that is not a decodable image; the compress
            // call then throws a NullPointerException, which the catch turns into a null result.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // compressRate is the Bitmap.compress quality (0 to 100); a value outside that range
            // throws IllegalArgumentException and also ends as a null result.
            bitmap.compress(compressFormat, compressRate, baos);
            byteArray = baos.toByteArray();
        } catch (Exception e) {
            SdkUnity.LogError("Exception in GetImageBytes(): " + e.getMessage());
            lastException = e;
        }

        return byteArray;
    }

    public static void SendGameToSession(
            int shareTo,
            String title,
            String description,
            String messageExt,
            String messageAction,
            String mediaTitle,
            String imagePath,
            int compressRate) {
        SdkUnity.Log("SendGameToSession");
        byte[] byteArray = GetImageBytes(imagePath, CompressFormat.JPEG, compressRate);

        // A null array always means GetImageBytes stored an exception, so lastException is set
        // here; its message may itself be null.
        if (byteArray == null) {
            UnityMessage.getInstance().sendToUnity("SendGameToSessionException", lastException.getMessage());
            return;
        }

        // appId is parsed on each call; a non-numeric value throws NumberFormatException, which
        // nothing here catches, so it reaches the caller before any share starts.
        GGTextShare.Builder builder = new GGTextShare.Builder(byteArray, Integer.parseInt(SdkUnity.appId));

        // Parameter names do not match builder fields: messageExt becomes the media tag,
        // messageAction the caption and mediaTitle the URL, while shareTo selects the scene.
        builder.setScene(shareTo)
            .setTitle(title)
            .setDesc(description)
            .setMediaTag(messageExt)
            .setCaption(messageAction)
            .setUrl(mediaTitle);

        // The callback runs once the platform reports back; its PluginResult is serialized to JSON
        // by UnityMessage.
        GGPlatform.GGSendGameToSession(SdkUnity.getGameActivity(), builder.build(), new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("SendGameToSessionCallback", pluginResult);
            }
        });
    }

    public static void SendMediaToSession(
            int shareTo,
            String messageSource,
            String messageExt,
            String mediaTitle) {

        // mediaTitle goes in as the second builder argument, and the message action is always
        // blank for media shares.
        GGPhotoShare.Builder builder = new GGPhotoShare.Builder(shareTo, mediaTitle, Integer.parseInt(SdkUnity.appId));

        builder.setMediaTag(messageSource)
            .setMessageExt(messageExt)
            .setMessageAction("");

        GGPlatform.GGSendMediaToSession(SdkUnity.getGameActivity(), builder.build(), new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("SendMediaToSessionCallback", pluginResult);
            }
        });
    }

    public static void SendLinkToSession(
            int shareTo,
            String messageSource,
            String title,
            String desc,
            String caption,
            String messageExt,
            String url)
    {
        // Unlike the other methods, this call uses GGPlatform.ShareCallback, so Unity receives a
        // serialized ShareRet rather than a PluginResult.
        GGPlatform.GGSendLinkToSession(SdkUnity.getGameActivity(),shareTo,messageSource,title,desc,caption,messageExt,url, new GGPlatform.ShareCallback() {
            @Override
            public void onPluginResult(ShareRet result) {
                UnityMessage.getInstance().sendToUnity("SendLinkToSessionCallback", result);
            }
        });
    }

    public static void ShareToFacebook(String name,  String caption, String description, String link, String imageurl, int compressRate, String optionalLink) {
        SdkUnity.Log(String.format("@Share.ShareToFacebook(%s, %s, %s, %s, %s, %d, %s", name, caption, description, link, imageurl, compressRate, optionalLink));

        FBPostItem postItem;
        // A null or empty optionalLink selects the four-argument constructor, so "" and null
        // behave the same.
        if (optionalLink == null || optionalLink.length() == 0) postItem = new FBPostItem(name,caption,description,link);
        else postItem = new FBPostItem(name, caption, description, link, optionalLink);

        // The post item is built first; if the image fails to load it is dropped and only the
        // exception event reaches Unity.
        byte[] byteArray = GetImageBytes(imageurl, CompressFormat.JPEG, compressRate);
        SdkUnity.Log(String.format("@Share.ShareToFacebook() imageBytes: %s", byteArray == null ? "null" : byteArray.length + ""));
        if (byteArray == null) {
            UnityMessage.getInstance().sendToUnity("ShareToFacebookException", lastException.getMessage());
            return;
        }
        // The JPEG bytes are attached through the item's public data field before the item is
        // handed to the platform.
        postItem.data = byteArray;
        GGPlatform.GGShareToFacebook(SdkUnity.getGameActivity(),postItem,new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
               UnityMessage.getInstance().sendToUnity("ShareToFacebookCallback", pluginResult);
            }
        });
    }

    public static void SendLinkToFacebook(String name,  String caption, String description, String link, String optionalLink) {

        FBPostItem postItem;
        if (optionalLink == null || optionalLink.length() == 0) postItem = new FBPostItem(name,caption,description,link);
        else postItem = new FBPostItem(name, caption, description, link, optionalLink);
        GGPlatform.GGSendLinkToFacebook(SdkUnity.getGameActivity(),postItem,new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("SendLinkToFacebookCallback", pluginResult);
            }
        });
    }

    public static void SendRequestInvitationToFacebook(String title, String message) {

        GGPlatform.GGSendRequestInvitationToFacebook(SdkUnity.getGameActivity(),title,message,new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("SendRequestInvitationToFacebookCallback", pluginResult);
            }
        });
    }

    public static void SendGameRequestToFacebookUser(long fbId, String title, String message, String actionType) {

        GGPlatform.GGSendGameRequestToFacebookUser(SdkUnity.getGameActivity(),fbId,title,message,actionType,new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("SendGameRequestToFacebookUserCallback", pluginResult);
            }
        });
    }

    public static void ShareToVKontakte(String message, String attachment, String imageurl, int compressRate) {
        byte[] byteArray = null;
        // The image is optional: a null or empty path skips loading. A failed load also leaves the
        // array null, and the post is still sent with message and link only, with no exception
        // event.
        if (imageurl != null && imageurl.length() > 0) {
            byteArray = GetImageBytes(imageurl, CompressFormat.JPEG, compressRate);
        }

        VKPostItem vkPostItem = new VKPostItem.Builder()
                .message(message)
                .link(attachment)
                .imageData(byteArray)
                .build();

        GGPlatform.GGShareToVk(SdkUnity.getGameActivity(), vkPostItem, new GGPluginCallback<PluginResult>() {
            @Override
            public void onPluginResult(PluginResult pluginResult) {
                UnityMessage.getInstance().sendToUnity("ShareToVkCallback", pluginResult);
            }
        });
    }
}
