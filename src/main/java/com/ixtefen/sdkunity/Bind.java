/*
 * Runs a bind login and reports it to Unity. getBindSession builds a GGLoginSession for the chosen
 * platform and registers it with GGPlatform for binding. It then requests a session, with this
 * object as callback. onSessionProcessed packs token or error fields into a BindSessionRsp and
 * sends it as OnGetBindSession. resetGuest and clearThirdPartySession pass straight to the SDK.
 */
package com.ixtefen.sdkunity;

import android.widget.Toast;

import com.zalsabex.sdk.AuthMode;
import com.zalsabex.sdk.GGLoginSession;
import com.zalsabex.sdk.GGPlatform;
import com.zalsabex.sdk.SDKConstants;
import com.zalsabex.sdk.SessionStatus;

public class Bind implements GGLoginSession.SessionCallback {
    /**
     * Message name passed to sendToUnity for every bind result.
     */
    private final String UnityOnBindSession = "OnGetBindSession";
    SdkUnity sdkUnity;
    public Bind(SdkUnity unity){
        sdkUnity = unity;
    }

    /**
     * The int platform is mapped to a provider by Utility.getProvider. The built session is handed
     * to initializeForBind before GGGetSessionForBind starts the request.
     */
    public void getBindSession(int platform){
        SdkUnity.Log("getBindSession");
        GGLoginSession.Builder builder = new GGLoginSession.Builder(sdkUnity.getGameActivity()).
                setApplicationId(GGPlatform.getAppId()).
                setAuthMode(AuthMode.LEGACY_ENABLED).
                setSessionProvider(Utility.getProvider(platform)).
                setRequestCode(SDKConstants.OBTAIN_BIND_SESSION_REQUEST_CODE);
        GGLoginSession session = builder.setApplicationKey(SdkUnity.appKey).build();

        GGPlatform.initializeForBind(session);

        GGPlatform.GGGetSessionForBind(sdkUnity.getGameActivity(), this);
    }
    public void resetGuest() {
        SdkUnity.Log("Bind.resetGuest");
        GGPlatform.GGResetGuest(sdkUnity.getGameActivity());
    }
    public void clearThirdPartySession(){
        SdkUnity.Log("Bind---ClearThirdPartySession");
        GGLoginSession.clearThirdPartySession();
    }
    @Override
    public void onSessionProcessed(GGLoginSession mSession, Exception e) {
        if (mSession.getSessionStatus() == SessionStatus.OPENING){
            SdkUnity.Log("opening new session");
        } else if(e == null){
            BindSessionRsp msg = new BindSessionRsp();
            if (mSession.getSessionStatus() == SessionStatus.TOKEN_AVAILABLE) {
                SdkUnity.Log("Bind Login Success. Game can send the new token to game server");
                msg.openID = mSession.getOpenId();
                msg.accessToken = mSession.getTokenValue().getAuthToken();
                msg.platform = mSession.getPlatform();
            } else if (mSession.getSessionStatus() == SessionStatus.CLOSED_WITH_ERROR || mSession.getSessionStatus() == SessionStatus.CLOSED) {
                SdkUnity.LogError("Bind Login fail");
                msg.errCode = mSession.getErrorCode();
            } else {
                SdkUnity.LogError("unprocess seesion status: " + mSession.getSessionStatus().toString());
            }
            UnityMessage.getInstance().sendToUnity(UnityOnBindSession, msg);
        } else {
            Toast.makeText(sdkUnity.getGameActivity(), "Exception" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    public class BindSessionRsp {
        public int errCode;
        public String openID;
        public String accessToken;
        public int platform;
    }
}
