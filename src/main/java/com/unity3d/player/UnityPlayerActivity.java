/*
 * Hosts the Unity player view inside an Android activity and forwards lifecycle, input, memory and
 * configuration events to it. It also exposes public methods that the Unity side calls to reach
 * DevBase account, billing, push, achievement and support services, plus rewarded ads. Results go
 * back to Unity through UnityPlayer.UnitySendMessage, addressed to the GameLauncher or Main
 * objects. Callbacks share four pieces of state: the init flag, the member id, the current sign
 * type and the cached product list. initSDK must succeed before login state or products exist, and
 * memberBind relies on a member id set by an earlier successful login.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quadetec.devbase.BillingBase;
import net.quadetec.devbase.Common;
import net.quadetec.devbase.DevBase;
import net.quadetec.devbase.Sign;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Prefix for the Log calls here, except two ad callbacks that log under the literal tag "TAG".
     */
    private static final String TAG = "VRPG_DEBUG: ";
    protected UnityPlayer mUnityPlayer;
    //广告
    private RewardedAd _rewardedAd;
    //sdk初始是否完成
    private Boolean _isInited = false;
    //用户Id
    private String _memberId = "";
    //当前登录方式
    private int _currentSignType = -1;
    //SDK商品信息
    private List<BillingBase.PaymentCode> _productList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so this call precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The "unity" extra is rewritten before the player is built, so the player reads the
        // updated arguments.
        String cmdLine = updateUnityCommandLineArguments(this.getIntent().getStringExtra("unity"));
        this.getIntent().putExtra("unity", cmdLine);

        // The activity is passed both as the context and as the listener that receives quit and
        // unload events.
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Starts the Mobile Ads SDK early so rewarded ads can load later. Completion is only
        // logged.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG ,"init ad");
            }
        });
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // On unload the task is sent to the background rather than the activity being finished.
        moveTaskToBack(true);
    }

    /**
     * Override point for altering Unity command-line arguments; the base version returns the input
     * unchanged, including null when the intent has no "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // DevBase sees the new intent first, then it becomes the activity's current intent and is
        // passed to the player.
        DevBase.getInstance().onNewIntent(intent);

        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The member id is cleared before the player is torn down, so billing results delivered
        // after this carry an empty memberId.
        _memberId = "";

        mUnityPlayer.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When resizable windows are allowed, stop and start handle pause and resume; otherwise
        // onPause and onResume do, so each mode drives the player from one pair of callbacks.
        if(!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Mirrors onStop: this path resumes only when resizable windows are allowed.
        if(!MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records the current multi-window state, which onResume later checks through
        // isMultiWindowModeChangedToTrue.
        MultiWindowSupport.saveMultiWindowMode(this);

        // In resizable mode pausing is left to onStop, so the player is not paused here.
        if(MultiWindowSupport.getAllowResizableWindow(this))
            return;

        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes unless resizable windows are allowed and multi-window mode did not just change
        // to true. Example: resizable with the mode unchanged returns here and leaves resuming to
        // onStart.
        if(MultiWindowSupport.getAllowResizableWindow(this) && !MultiWindowSupport.isMultiWindowModeChangedToTrue(this))
            return;

        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory; every other trim level is
        // ignored.
        if(level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player. Other actions take normal dispatch,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach DevBase before the default Activity handling.
        DevBase.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyUp(keyCode, event); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.onKeyDown(keyCode, event); }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    { return mUnityPlayer.onTouchEvent(event); }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    { return mUnityPlayer.onGenericMotionEvent(event); }

    /**
     * Signs in with the given provider and reports to GameLauncher. On success it stores the
     * member id and sign type, then sends "prefix#memberSid|signType,accessToken". On failure it
     * sends only the error message.
     */
    private void doLogin(Sign sign){
        sign.signIn(new Sign.SignListener() {
            @Override
            public void onSignInSuccess(Sign.SignResultData signResultData) {
                Log.d(TAG ,"Member ID : "+signResultData.member_sid);
                _memberId = signResultData.member_sid;
                _currentSignType = signResultData.sign_type.getValue();

                // Area TC maps to prefix TW, SEA stays SEA, and any other area leaves the prefix
                // empty. Example: area TC and member 123 give "TW#123|" followed by the sign type
                // text, a comma and the access token.
                String prefix = "";
                switch (signResultData.last_area){
                    case "TC" :
                        prefix = "TW";
                        break;
                    case "SEA" :
                        prefix = "SEA";
                        break;
                }

                //Unity结果返回
                UnityPlayer.UnitySendMessage("GameLauncher","onSDKLogin", prefix+"#"+signResultData.member_sid+"|"+signResultData.sign_type+","+signResultData.access_token);
            }

            @Override
            public void onSignInFail(String errCode, String errMessage) {
                Log.d(TAG ,errCode);
                //Unity结果返回
                UnityPlayer.UnitySendMessage("GameLauncher","onLoginFail",errMessage);
            }
        });
    }

    /**
     * Unlocking and showing achievements only forward to DevBase. Both outcome callbacks are
     * empty, so Unity is told nothing.
     */
    private void unLockAchieve(String arg){
        DevBase.getInstance().unlockAchievements(arg, new DevBase.DevbaseSimpleListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String error, String message) {

            }
        });
    }

    private void showAchieve(){
        DevBase.getInstance().showAchievements(new DevBase.DevbaseSimpleListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String error, String message) {

            }
        });
    }

    /**
     * Maps Unity's numeric ids to sign types: 1 Google, 2 Apple, 3 Facebook, 4 Game Center, 99
     * guest. Any other id, such as 5, leaves None and throws a RuntimeException that propagates
     * out of login and memberBind.
     */
    private Sign.SignType getTypeById(int id){
        Sign.SignType signType = Sign.SignType.None;

        switch (id){
            case 1:
                signType = Sign.SignType.GOOGLE;
                break;
            case 2:
                signType = Sign.SignType.APPLE;
                break;
            case 3:
                signType = Sign.SignType.FACEBOOK;
                break;
            case 4:
                signType = Sign.SignType.GAMECENTER;
                break;
            case 99:
                signType = Sign.SignType.GUEST;
                break;
        }

        if(signType == Sign.SignType.None){
            throw new RuntimeException();
        }

        return signType;
    }

    /****************************************************************************************************************************************/
    /************************************************ Unity调用的Porducts直接请求SDK *********************************************************************/
    /****************************************************************************************************************************************/

    /**
     * 初始化SDK 合作上线Cid会自动提供用户上次的登录方式 如果初次上线会进入选择登录页面
     */
    public void initSDK(){
        // Later calls skip DevBase init and only repeat auto-login: they reuse the last sign type
        // if one exists, and otherwise tell Unity to begin the login choice.
        if(_isInited){
            Sign.SignType signType = DevBase.getInstance().getLastSignType();

            if(signType != Sign.SignType.None){
                doLogin(DevBase.getInstance().getSign(signType));
            }else{
                //不存在登录记录 通知Unity
                UnityPlayer.UnitySendMessage("GameLauncher","onBeginLogin","");
            }

            return;
        }

        // Besides init results, this listener also receives billing outcomes and the payment code
        // list.
        DevBase.getInstance().init(this, new DevBase.DevBaseListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG ,"init Success");
                // The flag is set before Unity is notified and auto-login starts, so any later
                // initSDK call takes the short path above.
                _isInited = true;
                //Unity结果返回
                UnityPlayer.UnitySendMessage("GameLauncher","onInitSuccess","");

                Sign.SignType signType = DevBase.getInstance().getLastSignType();

                if(signType != Sign.SignType.None){
                    Sign sign = DevBase.getInstance().getSign(signType);
                    doLogin(sign);
                }else{
                    //不存在登录记录 通知Unity
                    UnityPlayer.UnitySendMessage("GameLauncher","onBeginLogin","");
                }
            }

            @Override
            public void onInitFailure(String errCode, String initMessage) {
                Log.e(TAG , initMessage);
                //Unity结果返回
                UnityPlayer.UnitySendMessage("GameLauncher","onInitFail",errCode+"_"+initMessage);
            }

            @Override
            public void onBillingComplete(BillingBase.BillingData buyItems) {
                // A null or empty item list sends nothing at all, not even onBillingOver.
                if(buyItems.item_list == null || buyItems.item_list.length <= 0)return;

                Gson gson = new Gson();

                try {
                    // Only order ids are collected. Example: orders A and B with member 7
                    // serialize to {"memberId":"7","args":["A","B"]}.
                    List<String> arg = new ArrayList<>();

                    for (int i = 0; i < buyItems.item_list.length; i++) {
                        arg.add(buyItems.item_list[i].orderid);
                    }

                    JsonData result = new JsonData();
                    result.memberId = _memberId;
                    result.args = arg;

                    //Unity结果返回
                    UnityPlayer.UnitySendMessage("Main", "onBilling", gson.toJson(result));
                    // Sent after onBilling. An exception while building or sending skips whatever
                    // messages had not yet gone out.
                    UnityPlayer.UnitySendMessage("Main","onBillingOver","");
                }
                catch (Exception ignored){
                }
            }

            @Override
            public void onBillingFail(String errCode, String errMessage) {
                // Error code -1005 shows no message box, but every failure still sends
                // onBillingOver.
                if(!errCode.equals("-1005"))
                    Common.ShowMessageBox(errMessage + "(" + errCode + ")");

                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main","onBillingOver","");
            }

            @Override
            public void onBillingPaymentCodeList(List<BillingBase.PaymentCode> paymentList) {
                // A null or empty list keeps any products already cached.
                if(paymentList == null || paymentList.isEmpty())
                    return;

                _productList = paymentList;
                // Mode "0" pushes the products to Unity without the onBindMemberSuccess message
                // that mode "1" adds.
                doGetProductList("0");
            }
        });
    }

    /**
     * 登录功能(该功能触发onSignInSuccess回调)
     * @param signType 登录方式 1:Google 2:Apple 3:Facebook 4:GameCenter 99:Guest
     */
    public void login(int signType){
        // getTypeById throws for unknown ids before any sign-in starts.
        Sign sign = DevBase.getInstance().getSign(getTypeById(signType));
        doLogin(sign);
    }

    /**
     * 登出功能
     */
    public void loginOut(){
        // Only the member id is cleared; _currentSignType keeps its last value.
        _memberId = "";
        DevBase.getInstance().signOut();
    }



    /**
     * 设置用户信息(退出游戏或切换用户时设置角色信息可快速恢复需要通知的游戏信息)
     * @param playInfo 用户信息 PlayerUnityInfo
     */
    public void uploadUserInfo(String playInfo){
        // Null or empty input is ignored. Malformed JSON is swallowed, and the upload log line is
        // written either way.
        if(playInfo == null || playInfo.isEmpty())
            return;

        Gson gson = new Gson();

        try {
            DevBase.PlayerInfo info = gson.fromJson(playInfo,DevBase.PlayerInfo.class);
            DevBase.getInstance().updatePlayerInfo(info);
        }
        catch (Exception ignored){
        }

        Log.d(TAG ,"PlayerInfo Upload ");
    }

    /**
     * 购买商品(该功能触发onBilling回调)
     * @param payStr 商品信息
     *               format [productname],[area],[playername],[serverid]
     *                      productname：商品代码(需与获取商品信息列表返回的商品信息匹配才能发起购买)
     *                      area：角色所在区服(如台服TW)
     *                      playername：角色昵称
     *                      serverid：角色区服编号
     */
    public void readyPurchase(String payStr){
        // Expects exactly four comma-separated fields; any other count returns silently. split
        // drops trailing empty fields, so "gem01,TW,Hero," yields three and aborts. The custom
        // info reorders the fields, so "gem01,TW,Hero,5" becomes "TW,Hero,5,gem01".
        String[] params = payStr.split(",");

        if(params == null || params.length != 4)
            return;

        String productName = params[0];
        String area = params[1];
        String playerName = params[2];
        String serverId = params[3];

        if(productName == null || productName.isEmpty())
            return;

        String customInfo = String.join(",", area , playerName , serverId , productName);
        DevBase.getInstance().getBilling().start(productName , customInfo);
    }

    /**
     * 本地推送
     */
    public void clientPush(String pushInfo){
        // Needs six fields: id, title, description, delay, set value and type. A non-numeric delay
        // or set value throws NumberFormatException, which is caught here, so no push is sent.
        String[] params = pushInfo.split(",");

        if(params == null || params.length != 6)
            return;

        try {
            DevBase.LocalPushParam param = new DevBase.LocalPushParam();
            param.m_strID = params[0];
            param.m_strTitle = params[1];
            param.m_strDesc = params[2];
            param.m_nDelay = Integer.parseInt(params[3]);
            param.m_nSet = Integer.parseInt(params[4]);
            param.m_strType = params[5];

            DevBase.getInstance().sendLocalPush(param);
        }
        catch (Exception ignored){
        }
    }

    /**
     * 注册推送
     */
    public void serverPush(String type){
        DevBase.getInstance().SubscribeToTopic(type, true);
    }

    /**
     * 上传游戏闪退日志
     * @param errorInfo 日志内容
     */
    public void crashReport(String errorInfo){
        // The outcome of the crash report is ignored.
        DevBase.getInstance().sendCrashReport(errorInfo, new DevBase.DevbaseSimpleListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String errCode, String errMessage) {

            }
        });
    }

    /**
     * 获取商品信息(该功能触发onGetProductList回调)
     */
    public void getProductList(){
        // Mode "1" also sends the current sign type through onBindMemberSuccess, after the product
        // list.
        doGetProductList("1");
    }

    public void doGetProductList(String mode){
        // Serializes the cached payment codes with Gson. When nothing is cached, Unity receives an
        // empty string instead of JSON.
        if(_productList != null && !_productList.isEmpty()){
            Gson gson = new Gson();
            UnityPlayer.UnitySendMessage("Main","onGetProductList", gson.toJson(_productList));
        }else{
            UnityPlayer.UnitySendMessage("Main","onGetProductList","");
        }

        if(mode.equals("1"))
            UnityPlayer.UnitySendMessage("Main","onBindMemberSuccess",String.valueOf(_currentSignType));
    }

    /**
     * 复制文本
     * @param copyTxt 复制的文本内容
     */
    public void copyText(final String copyTxt) {
        // Gives the calling thread a Looper if it has none before the clipboard service is used.
        // The service is reached through UnityPlayer.currentActivity.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("data", copyTxt);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * 协议
     */
    public void showRule(){
        // The strings "term" and "priv" select which page DevBase opens.
        DevBase.getInstance().openTermsURL("term");
    }

    /**
     * 隐私
     */
    public void showPrivate(){
        DevBase.getInstance().openTermsURL("priv");
    }

    /**
     * 客服中心
     */
    public void enterService(String info){
        // Needs exactly three fields: language, player name and server id. Any other count returns
        // without opening anything.
        String[] params = info.split(",");

        if(params.length != 3)
            return;

        DevBase.CustomerServiceURLInfo serviceURLInfo = new DevBase.CustomerServiceURLInfo();
        serviceURLInfo.lang = params[0];
        serviceURLInfo.playername = params[1];
        serviceURLInfo.serverid = params[2];

        DevBase.getInstance().openCustomerServiceURL(serviceURLInfo);
    }

    /**
     * 应用评价
     */
    public void evaluateApp(){
        DevBase.getInstance().requestReview();
    }

    /**
     * 账号绑定
     * @param signType 账号类型 1:Google 2:Apple 3:Facebook 4:GameCenter 99:Guest
     */
    public void memberBind(final int signType){
        // Links another provider to the signed-in account, so _memberId must hold a numeric id
        // from an earlier login. Success reports the requested numeric type, not _currentSignType.
        Sign.SignType type = getTypeById(signType);
        Sign sign = DevBase.getInstance().getSign(type);
        sign.linkIn(Long.parseLong(_memberId), new Sign.SignListener() {
            @Override
            public void onSignInSuccess(Sign.SignResultData result) {
                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main", "onBindMemberSuccess", String.valueOf(signType));
            }

            @Override
            public void onSignInFail(String errCode, String errMessage) {
                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main", "onBindMemberError", errMessage);
            }
        });
    }

    /**
     * 解除绑定
     */
    public void memberUnBind(){
        // Success reports _currentSignType, which this method does not reset.
        DevBase.getInstance().UnRegister(new DevBase.DevbaseSimpleListener() {
            @Override
            public void onSuccess() {
                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main", "onUnBindMemberSuccess", String.valueOf(_currentSignType));
            }

            @Override
            public void onFail(String errCode, String errMessage) {
                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main", "onUnBindMemberError", errMessage);
            }
        });
    }

    /**
     * Sends params[0] to sendTracking and params[1] to SendTrackingForAdjust, both with an empty
     * data list. Input without a comma throws after the first send, and the exception is caught.
     */
    public void dataTracking(String arg){
        try {
            String[] params = arg.split(",");

            ArrayList<DevBase.TrackingData> trackingParam = new ArrayList<>();
            DevBase.getInstance().sendTracking(params[0], trackingParam);
            DevBase.getInstance().SendTrackingForAdjust(params[1], trackingParam);
        }
        catch (Exception ignored){
        }
    }

    /**
     * 看广告
     */
    private void goToSeeAD(final String args){
        // The argument is the ad unit id; loading and showing are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doGoToSeeAD(args);
            }
        });
    }

    /**
     * 获取密钥
     */
    public void getKey(){
        //Unity结果返回
        UnityPlayer.UnitySendMessage("GameLauncher","onGetKey","KEY_PLACEHOLDER_1,KEY_PLACEHOLDER_2");
    }

    private void doGoToSeeAD(final String adId){
        // Each call loads a fresh rewarded ad and shows it once loaded. Unity receives
        // onADLoadFail on load failure, onADOpenFail on show failure, onADClose on dismissal, and
        // onADPlaySuccess when the reward is earned, the last independent of onADClose.
        RewardedAd.load(this, adId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                //Unity结果返回
                UnityPlayer.UnitySendMessage("Main", "onADLoadFail", "");

                Log.d(TAG, loadAdError.toString());
                _rewardedAd = null;
            }
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                _rewardedAd = rewardedAd;
                Log.d(TAG, "Ad was loaded.");

                if (_rewardedAd == null) {
                    Log.d("TAG", "The rewarded ad wasn't ready yet.");
                    return;
                }

                // The content callback is set before show so show failures and dismissal are
                // reported. Both of those paths clear _rewardedAd.
                _rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(TAG, "onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                        //Unity结果返回
                        UnityPlayer.UnitySendMessage("Main", "onADOpenFail", "");

                        _rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        _rewardedAd = null;
                        //Unity结果返回
                        UnityPlayer.UnitySendMessage("Main", "onADClose", "");
                        Log.d(TAG, "onAdDismissedFullScreenContent");
                    }
                });

                if (_rewardedAd != null) {
                    _rewardedAd.show(UnityPlayerActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d("TAG", "The user earned the reward.");
                            //Unity结果返回
                            UnityPlayer.UnitySendMessage("Main", "onADPlaySuccess", "");
                        }
                    });
                }
            }
        });
    }

    /**
     * Gson payload for onBilling; the field names become the JSON keys memberId and args.
     */
    private class JsonData implements Serializable {
        public String memberId;
        public List<String> args;
    }
}
