/*
 * Exposes static entry points that Unity calls to load payment channels, start purchases, fetch
 * and redeem rebates, and rescan Google Play purchases. Each request takes the buyer id, auth
 * token and platform from the current login session and the app id from SdkUnity. It then hands
 * them to the payment platform with a callback. Callbacks wrap the results in plain result objects
 * and post them to Unity by method name through UnityMessage. Channels returned by
 * LoadPaymentOptions are merged into a static cache, and ProcessPaymentWithChannelItem searches
 * that cache, so options must be loaded before a channel-item purchase can find anything.
 * IAPLocale is applied to every payment builder created after SetLocale runs.
 */
package com.ixtefen.sdkunity;

import androidx.annotation.NonNull;

import com.zalsabex.sdk.GGLoginSession;
import com.ixtefen.pay.android.GGAndroidPaymentPlatform;
import com.ixtefen.pay.android.GGPayResponseCallback;
import com.ixtefen.pay.android.GoogleIapInventoryScanCallback;
import com.ixtefen.pay.android.data.GGPayment;
import com.ixtefen.pay.android.data.GGRedeemRequest;
import com.ixtefen.pay.android.data.GGRedeemResponse;
import com.ixtefen.pay.android.data.TransactionInfo;
import com.ixtefen.pay.android.data.TransactionStatus;
import com.ixtefen.pay.android.ndk.RebateOptionItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static bridge between the payment SDK and Unity; results go back asynchronously through
 * UnityMessage, and the String-returning entry points give "" when the request was started or an
 * error text when it was not.
 */
public class IAP
{
	/**
	 * Stays null until SetLocale runs; while it is null, the payment builders get no setLocale
	 * call at all.
	 */
	public static Locale IAPLocale;
	/**
	 * Request code for the payment activities; SdkUnity.onActivityResult sends results carrying
	 * this code to the payment platform rather than to the login platform.
	 */
	public static final int PAYMENT_REQUEST_ID = 4658;
	/**
	 * Merged cache of channels across loads; within this class entries are only appended or have
	 * their denominations replaced, never removed.
	 */
	private static List<GGPayment.PaymentChannel> _PaymentChannels = new ArrayList<>();
	/**
	 * Shared callback for every getPaymentChannelList call made by LoadPaymentOptions.
	 */
	public static GGAndroidPaymentPlatform.GGPaymentOptionsCallback PaymentOptionsCallback = new GGAndroidPaymentPlatform.GGPaymentOptionsCallback()
	{
		@Override
		public void onResultObtained(List<GGPayment.PaymentChannel> paymentChannels, Exception exception)
		{

			GetPaymentChannelsResult result = new GetPaymentChannelsResult();
			if (exception != null)
			{
				exception.printStackTrace();
				result.exception = exception.getMessage();
			}
			// The merge runs even when an exception arrived, so a partial list still reaches the
			// cache, while a null list leaves it unchanged.
			_UpdatePaymentChannels(paymentChannels);
			if (paymentChannels != null)
			{
				// Unity receives the whole merged cache, not just this response, so channels from
				// earlier loads are included too.
				result.paymentChannels = _PaymentChannels;
			}
			UnityMessage.getInstance().sendToUnity("onPaymentOptionsLoaded", result);
		}
	};
	public static GGPayResponseCallback PayResponseCallback = new GGPayResponseCallback()
	{

		@Override
		public void onPaymentProcessed(TransactionStatus status, Exception exception, TransactionInfo transactionInfo)
		{
			String callbackMethodName;
			// A status whose value is at or above CLOSED_WITH_ERROR counts as failure and goes to
			// the _Exception Unity method; lower values go to onPaymentProcessed, and both get the
			// same converted payload.
			if (status.getValue() >= TransactionStatus.CLOSED_WITH_ERROR.getValue())
			{
				exception.printStackTrace();
				callbackMethodName = "onPaymentProcessed_Exception";
			}
			else
			{
				callbackMethodName = "onPaymentProcessed";
			}
			UnityMessage.getInstance().sendToUnity(callbackMethodName, Convert(transactionInfo, status, exception));
		}
	};


	/**
	 * Merges by channel id, then by item id. Example: the cache holds channel A with items x and
	 * y, and a response brings A with y' and z; A becomes x, y', z, with y' replacing y in place.
	 * A channel not yet cached is appended whole. A known channel whose new item list is null
	 * keeps its old items.
	 */
	private static void _UpdatePaymentChannels(List<GGPayment.PaymentChannel> paymentChannels)
	{
		if (paymentChannels != null)
		{

			for (GGPayment.PaymentChannel newChannel : paymentChannels)
			{
				GGPayment.PaymentChannel foundChannel = null;
				for (GGPayment.PaymentChannel existChannel : _PaymentChannels)
				{
					if (existChannel.getChannelId().equals(newChannel.getChannelId()))
					{
						foundChannel = existChannel;
						break;
					}
				}

				if (foundChannel == null)
				{
					_PaymentChannels.add(newChannel);
				}
				else
				{
					if (newChannel.getItems() != null)
					{
						List<GGPayment.Denomination> foundDenominations = foundChannel.getItems();
						if (foundDenominations == null)
						{
							// The fresh list is only attached to the channel by the setItems call
							// after the loop.
							foundDenominations = new ArrayList<>();
						}
						for (GGPayment.Denomination newDenomination : newChannel.getItems())
						{
							boolean found = false;
							for (int foundDenominationIndex = 0; foundDenominationIndex < foundDenominations.size(); foundDenominationIndex++)
							{
								GGPayment.Denomination foundDenomination = foundDenominations.get(foundDenominationIndex);
								if (newDenomination.getItemId().equals(foundDenomination.getItemId()))
								{
									found = true;
									foundDenominations.set(foundDenominationIndex, newDenomination);
									break;
								}
							}
							if (!found)
							{
								foundDenominations.add(newDenomination);
							}
						}
						foundChannel.setItems(foundDenominations);
					}
				}

			}
		}
	}

	/**
	 * Builds the Unity payload. When transactionInfo is null, only status and errorMessage are
	 * filled. errorMessage is "" rather than null when there is no exception.
	 */
	private static ProcessPaymentResult Convert(TransactionInfo transactionInfo, TransactionStatus status, Exception exception)
	{
		ProcessPaymentResult result = new ProcessPaymentResult();
		result.status = status.getValue();

		result.errorMessage = exception != null ? exception.getMessage() : "";
		if (transactionInfo != null)
		{
			// Each getter that may throw is guarded. errorCode, appPoints and rebateId fall back
			// to 0, and transactionStatus and resultCode fall back to -1. A null status or result
			// code ends in -1 through the caught exception.
			try
			{
				result.errorCode = transactionInfo.getErrorCode();
			}
			catch (Exception e)
			{
				result.errorCode = 0;
			}
			try
			{
				result.transactionStatus = transactionInfo.getTransactionStatus().getValue();
			}
			catch (Exception e)
			{
				result.transactionStatus = -1;
			}
			try
			{
				result.resultCode = transactionInfo.getResultCode().getValue();
			}
			catch (Exception e)
			{
				result.resultCode = -1;
			}
			result.transactionId = transactionInfo.getTransactionId();
			result.name = transactionInfo.getName();
			result.icon = transactionInfo.getIcon();
			try
			{
				result.appPoints = transactionInfo.getAppPoints();
			}
			catch (Exception e)
			{
				result.appPoints = 0;
			}
			try
			{
				result.rebateId = transactionInfo.getRebateId();
			}
			catch (Exception e)
			{
				result.rebateId = 0;
			}
			result.remainingDays = transactionInfo.getRemainingDays();
			result.transactionError = transactionInfo.getTransactionError();
		}

		return result;
	}

	public static void SetLocale(String language, String region)
	{
		IAPLocale = new Locale(language, region);
	}
	public static boolean IsGooglePlayServicesAvailable()
	{
		GoogleApiAvailability googleAPIAvailability = GoogleApiAvailability.getInstance();
		// Any connection result other than SUCCESS, such as missing, outdated or disabled
		// services, reads as false; the game activity must already be set.
		return googleAPIAvailability.isGooglePlayServicesAvailable(SdkUnity.getGameActivity()) == ConnectionResult.SUCCESS;
	}

	/**
	 * Asynchronous; the result code and options are posted to onGetRebateOptions, with options
	 * left null when the SDK gives no list.
	 */
	public static void GetRebateOptions(int serverId, int roleId)
	{
		GGAndroidPaymentPlatform.GGGetRebateOptions(SdkUnity.getGameActivity(), serverId, roleId, new GGAndroidPaymentPlatform.GGGetRebateOptionsCallback()
		{
			@Override
			public void onGetRebateOptions(int result, List<RebateOptionItem> rebateOptionList)
			{
				GetRebateOptionsResult resultObject = new GetRebateOptionsResult();
				resultObject.result = result;
				resultObject.options = null;
				if (rebateOptionList != null)
				{
					// The array is presized, so toArray fills it in place.
					resultObject.options = new RebateOptionItem[rebateOptionList.size()];
					rebateOptionList.toArray(resultObject.options);
				}
				UnityMessage.getInstance().sendToUnity("onGetRebateOptions", resultObject);
			}
		});
	}

	/**
	 * Returns nothing, unlike the String entry points, so a missing session is only logged when
	 * error logging is on and Unity gets no callback.
	 */
	public static void Redeem(int serverId, int roleId, long rebateId)
	{
		if (GGLoginSession.getCurrentSession() == null)
		{
			SdkUnity.LogError("@IAP.Redeem(): GGLoginSession.getCurrentSession() == null!");
			return;
		}
		GGRedeemRequest request = new GGRedeemRequest(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(), serverId, roleId, rebateId);
		GGAndroidPaymentPlatform.GGRedeem(SdkUnity.getGameActivity(), request, new GGAndroidPaymentPlatform.GGOnRedeemCallback()
		{
			@Override
			public void onRedeemResultObtained(int result, GGRedeemResponse response)
			{
				RedeemResult resultObject = new RedeemResult();
				resultObject.result = result;
				resultObject.response = response;
				UnityMessage.getInstance().sendToUnity("onRedeemResultObtained", resultObject);

			}
		});
	}

	/**
	 * all_items sends rebate id -1 in place of rebateId, and localizedPrice controls conversion of
	 * Google Play prices. The channels arrive later through PaymentOptionsCallback.
	 */
	public static String LoadPaymentOptions(int serverId, int roleId, String virtualCurrencyName, boolean all_items, long rebateId, boolean localizedPrice)
	{
		if (GGLoginSession.getCurrentSession() == null)
		{
			return "GGLoginSession.getCurrentSession() == null!";
		}
		GGPayment.GGPaymentBuilder builder = new GGPayment.GGPaymentBuilder();
		builder.setAppId(SdkUnity.appId)
			.setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
			.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
			.setServerId(serverId)
			.setRoleId(roleId)
			.setPlatform(GGLoginSession.getCurrentSession().getPlatform())
			.setVirtualCurrencyName(virtualCurrencyName)
			.setConvertGooglePlayPrices(localizedPrice)
			.setRebateId(all_items ? -1 : rebateId);
		if (IAPLocale != null)
		{
			builder.setLocale(IAPLocale);
		}
		GGAndroidPaymentPlatform.getPaymentChannelList(SdkUnity.getGameActivity(), builder.build(), PaymentOptionsCallback);
		return "";
	}

	/**
	 * Looks up the channel and then the item in the cache. For example, a cached channel that
	 * lacks the requested item id still fails, with the same error text returned and logged.
	 */
	public static String ProcessPaymentWithChannelItem(int serverId, int roleId, String virtualCurrencyName, String channelId, String itemId)
	{
		if (GGLoginSession.getCurrentSession() == null)
		{
			return "GGLoginSession.getCurrentSession() == null!";
		}

		GGPayment.PaymentChannel actualChannel = null;
		GGPayment.Denomination actualDenomination = null;
		if (_PaymentChannels != null)
		{
			for (GGPayment.PaymentChannel paymentChannel : _PaymentChannels)
			{
				if (paymentChannel.getChannelId().equals(channelId))
				{
					actualChannel = paymentChannel;
					break;
				}
			}
			if (actualChannel != null && actualChannel.getItems() != null)
			{
				for (GGPayment.Denomination denomination : actualChannel.getItems())
				{
					if (denomination.getItemId().equals(itemId))
					{
						actualDenomination = denomination;
						break;
					}
				}
			}
		}
		if (actualChannel == null || actualDenomination == null)
		{
			SdkUnity.LogError("@IAP.ProcessPaymentWithChannelItem(): cannot find " + channelId + ":" + itemId);
			return "@IAP.ProcessPaymentWithChannelItem(): cannot find " + channelId + ":" + itemId;
		}
		// This builder sets no rebate id and no price conversion, unlike LoadPaymentOptions.
		GGPayment.GGPaymentBuilder builder = new GGPayment.GGPaymentBuilder();
		builder.setAppId(SdkUnity.appId)
			.setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
			.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
			.setServerId(serverId)
			.setRoleId(roleId)
			.setPlatform(GGLoginSession.getCurrentSession().getPlatform())
			.setVirtualCurrencyName(virtualCurrencyName);
		if (IAPLocale != null)
		{
			builder.setLocale(IAPLocale);
		}
		// Passes the cached denomination object. The outcome comes back through
		// PayResponseCallback, after the activity result with PAYMENT_REQUEST_ID is forwarded.
		GGAndroidPaymentPlatform.processPaymentWithChannelItem(SdkUnity.getGameActivity(),
			builder.build(),
			PayResponseCallback,
			actualDenomination,
			actualChannel.getChannelId(),
			PAYMENT_REQUEST_ID);
		return "";
	}

	/**
	 * Needs no cached channel; rebateId is passed straight to the builder.
	 */
	public static String ProcessPayment(int serverId, int roleId, String virtualCurrencyName, long rebateId)
	{
		if (GGLoginSession.getCurrentSession() == null)
		{
			return "GGLoginSession.getCurrentSession() == null!";
		}

		GGPayment.GGPaymentBuilder builder = new GGPayment.GGPaymentBuilder();
		builder.setAppId(SdkUnity.appId)
			.setBuyerId(GGLoginSession.getCurrentSession().getTokenValue().getOpenId())
			.setToken(GGLoginSession.getCurrentSession().getTokenValue().getAuthToken())
			.setServerId(serverId)
			.setRoleId(roleId)
			.setPlatform(GGLoginSession.getCurrentSession().getPlatform())
			.setVirtualCurrencyName(virtualCurrencyName)
			.setRebateId(rebateId);
		if (IAPLocale != null)
		{
			builder.setLocale(IAPLocale);
		}
		GGAndroidPaymentPlatform.processPayment(SdkUnity.getGameActivity(),
			builder.build(),
			PayResponseCallback,
			PAYMENT_REQUEST_ID);
		return "";
	}
	/**
	 * The scan uses only the auth token, app id, server and role, with no payment builder or
	 * locale.
	 */
	public static String ScanGoogleInAppPurchaseInventory(int serverId, int roleId)
	{
		if (GGLoginSession.getCurrentSession() == null)
		{
			return "GGLoginSession.getCurrentSession() == null!";
		}

		GGAndroidPaymentPlatform.scanGoogleInAppPurchaseInventory(
				SdkUnity.getGameActivity(),
				SdkUnity.appId,
				GGLoginSession.getCurrentSession().getTokenValue().getAuthToken(),
				serverId,
				roleId,
				new GoogleIapInventoryScanCallback()
				{
					@Override
					public void onResult(@NonNull List<Result> processedItemResults)
					{
						ScanGoogleInAppPurchaseInventoryResult result = new ScanGoogleInAppPurchaseInventoryResult();
						// A null list leaves result.results null, which Unity receives as no
						// results.
						if (processedItemResults != null)
						{
							result.Copy(processedItemResults.toArray(new Result[0]));
						}

						UnityMessage.getInstance().sendToUnity("onScanGoogleInAppPurchaseInventoryResult", result);
					}
				}
		);
		return "";
	}
}
