/*
 * Bridges a Unity host to an off-screen web view, with calls running in both directions.
 * initialize runs once and builds, in order, the messenger, the config manager, the renderer and
 * the single active 3D view. After that, Unity's navigation, scroll, input and video calls are
 * forwarded to that view, and updateWebContentsTexture asks the renderer to draw the view into the
 * texture. In the other direction, the plugin registers itself as UI and video observer on the
 * view and turns each callback into a named message sent through the messenger. Gaze, click and
 * motion input pass through only while mEnableWebInteract is true, and a per-url cloud setting can
 * force it on.
 */
package com.baidu.bbs.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseUIClient;
import com.baidu.bbs.xbase.XBaseVideoClient;

import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XBaseViewU3DPlugin implements XBaseUIClient.XBaseUIClientObserver,
        XBaseVideoClient.XBaseVideoClientObserver{

    private static final String TAG = "XBase";

    /**
     * Listener object name given to initialize; the same string is handed to the UnityMessenger
     * that sends every callback message.
     */
    private String mXBaseViewPluginName = null;
    /**
     * Draws the active view into the Unity texture; created in initialize and torn down in
     * destroy.
     */
    private ViewRendererUnity mViewRendererUnity;
    private UnityMessenger mUnityMessenger;

    /**
     * The only view every forwarding method acts on; it stays null until initialize has run.
     */
    private XBase3DView mActiveXBase3DView;

    /**
     * Display area size captured once in initialize; the height is what canScrollDown measures
     * against, and setDisplayAreaSize does not update these fields.
     */
    private int mWebDisplayWidth;
    private int mWebDisplayHeight;

    // Whether gaze and click input is forwarded to the web page;
    // the cloud config can force it on for the current url.
    private boolean mEnableWebInteract = true;
    /**
     * Recomputed from the cloud config on each url change; while it is true,
     * setWhetherEnableWebInteract can only turn interaction on.
     */
    private boolean mEnableWebInteractSetByCloudConfig = false;
    //flag of init function
    private boolean mInitialized = false;

    // The Unity Activity
    private Activity mUnityActivity = null;

    // Registered as UI and video client observer on the active view.
    private XBaseViewU3DPlugin mInstance = this;

    /**
     * Sets the plugin up once per lifetime; destroy clears the flag so a later call builds
     * everything again. Order matters: the config manager is initialized with its file paths
     * before globalConfig queries it, and the messenger exists before the view that receives it.
     */
    public void initialize(final Activity activity, int textureID,
            int deviceScreenWidth, int deviceScreenHeight,
            int displayAreaWidth, int displayAreaHeight,
            String xbaseCloudControlJSFilePath,
            String xbaseConfigFilePath,
            String xbaseMessageListener)
    {
        // A repeated call returns here and leaves the existing view, renderer and messenger
        // untouched.
        if (!mInitialized) {
            mInitialized = true;
        } else {
            // If the plugin has already been initialized, return directly.
            return;
        }

        // Retain a reference to the Unity Activity.
        mUnityActivity = activity;
        mWebDisplayWidth = displayAreaWidth;
        mWebDisplayHeight = displayAreaHeight;
        mXBaseViewPluginName = xbaseMessageListener;
        mUnityMessenger = new UnityMessenger(xbaseMessageListener);

        // The configuration must be loaded before globalConfig reads it on the next line and
        // before the config manager is registered as a resource observer below.
        XBaseConfigManager.instance().initialize(
               mUnityActivity, xbaseConfigFilePath, xbaseCloudControlJSFilePath);

        // Applies the global XWalk preference before any view is created here.
        globalConfig();

        mViewRendererUnity = new ViewRendererUnity(activity,
                textureID, deviceScreenWidth, deviceScreenHeight, displayAreaWidth, displayAreaHeight);

        // InitSurfaceTexture.
        mActiveXBase3DView = new XBase3DView(activity, mUnityMessenger, WebContentsTextureBinding.generateExternalTexture(),
                                             WebContentsTextureBinding.generateExternalTexture(), displayAreaWidth, displayAreaHeight);
        // These registrations route page and video events back into the callbacks below, and route
        // resource events to the config manager.
        mActiveXBase3DView.addUIClientObserver(mInstance);
        mActiveXBase3DView.addResourceClientObserver(XBaseConfigManager.instance());
        mActiveXBase3DView.addVideoClientObserver(mInstance);

        // The renderer is given the view before it is made visible, so the first render has
        // contents to draw.
        mViewRendererUnity.setCurrentXBase3DView(mActiveXBase3DView);
        setVisible(true);
    }

    /**
     * Sets the XWalk ignore-gpu-blacklist preference when the config asks for it; when the config
     * says no, the preference is left as it was rather than set to false.
     */
    private void globalConfig() {
        Log.i(TAG, "globalConfig needIgnoreGPUBlacklist: " + XBaseConfigManager.instance().needIgnoreGPUBlacklist());
        if (XBaseConfigManager.instance().needIgnoreGPUBlacklist()) {
            XWalkPreferences.setValue("ignore-gpu-blacklist", true);
        }
    }

    // Update the contents of the Web Texture.
    public void updateWebContentsTexture(){
        // Java assertions are off unless enabled at runtime, so these checks document that
        // initialize must have run rather than enforce it.
        assert (mActiveXBase3DView != null);
        mViewRendererUnity.renderViewContents();
    }

    /**
     * The init flag is reset first so that initialize can run again. The view is detached from the
     * renderer before the renderer is destroyed, while the fields keep pointing at the destroyed
     * objects.
     */
    public void destroy(){
        mInitialized = false;
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.destroy();
        mViewRendererUnity.setCurrentXBase3DView(null);
        mViewRendererUnity.destroy();
    }

    public void load(String url){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.load(url);
    }

    public void goBack(){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.goBack();
    }

    public void goForward(){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.goForward();
    }

    public void refresh(){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.refresh();
    }

    public boolean canScrollUp(){
        assert (mActiveXBase3DView != null);
        return mActiveXBase3DView.canScrollUp();
    }

    public boolean canScrollDown(){
        assert (mActiveXBase3DView != null);
        // Passes the display height captured in initialize, so the view can tell whether content
        // extends below the visible area.
        return mActiveXBase3DView.canScrollDown(mWebDisplayHeight);
    }

    public void scrollBy(float length){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.scrollBy(length);
    }

    public void pageUp(float length){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.pageUp(length);
    }

    public void pageDown(float length){
        assert (mActiveXBase3DView != null);
        mActiveXBase3DView.pageDown(length);
    }

    public void zoomBy(float factor){
        // Zoom is not forwarded; the call only logs a warning.
        LogUtils.w(TAG, "[func:zoomBy] is disabled");
    }

    public void setGazeEnterLeaveWebPage(float screenX,float screenY,boolean enterOrLeave){
        LogUtils.i(TAG, "[func:setGazeEnterLeaveWebPage]. mEnableWebInteract: " + mEnableWebInteract);
        // When interaction is disabled, the gaze event is dropped without notifying the view.
        if(mEnableWebInteract) {
            assert (mActiveXBase3DView != null);
            mActiveXBase3DView.setGazeEnterLeaveWebPage(screenX, screenY, enterOrLeave);
        }
    }


    public void clickEvent(float screenX, float screenY) {
        LogUtils.i(TAG, "[func:clickEvent]. screenX is: " + screenX + " screenY is: " + screenY + " mEnableWebInteract: " + mEnableWebInteract);
        if(mEnableWebInteract) {
            assert (mActiveXBase3DView != null);
            mActiveXBase3DView.clickEvent(screenX, screenY);
        }
    }

    public void genericMotionEvent(float screenX, float screenY) {
        LogUtils.i(TAG, "[func:genericMotionEvent]. mEnableWebInteract: " + mEnableWebInteract);
        if(mEnableWebInteract) {
            assert (mActiveXBase3DView != null);
            mActiveXBase3DView.genericMotionEvent(screenX, screenY);
        }
    }
    /**
     * The cloud setting wins. With the cloud flag true, an input of false still leaves interaction
     * on; with the cloud flag false, the input is used as given. A later url change refreshes only
     * the cloud flag, so the result is recomputed on the next call here.
     */
    public void setWhetherEnableWebInteract(boolean enableInteract){
        if(mEnableWebInteractSetByCloudConfig){
            mEnableWebInteract = true;
        }else {
            mEnableWebInteract = enableInteract;
        }

        LogUtils.i(TAG, "[func:setWhetherEnableWebInteract]. input enableInteract is: "+enableInteract+
                " mEnableWebInteractSetByCloudConfig is: " +
                mEnableWebInteractSetByCloudConfig + " mEnableWebInteract is: "+mEnableWebInteract);
    }

    //Get the dwell time of the last page
    public String getLastPageDwellTime(){
        assert (mActiveXBase3DView != null);
        return mActiveXBase3DView.getLastPageDwellTime();
    }


    /**
     * Only the renderer learns the new size; canScrollDown keeps using the height from initialize.
     */
    public void setDisplayAreaSize(int displayAreaWidth, int displayAreaHeight){
        mViewRendererUnity.setDisplayAreaSize(displayAreaWidth, displayAreaHeight);
    }

    private void setVisible(boolean bValue) {
        mViewRendererUnity.setVisible(bValue);
    }

    @Override
    public void onPageLoadStarted(XWalkView view, String url) {
        LogUtils.i(TAG, "[func:onPageLoadStarted] url is: " + url);

        assert(mUnityMessenger != null);
        // Each callback becomes a message whose name is fixed here and whose payload is a single
        // string, here the url.
        mUnityMessenger.sendMessage("OnPageLoadStarted", url);
    }

    @Override
    public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
        LogUtils.i(TAG, "[func:onPageLoadStopped] url is: " + url);

        assert(mUnityMessenger != null);
        // The load status is not part of the message; Unity receives only the url.
        mUnityMessenger.sendMessage("OnPageLoadStopped", url);
    }

    @Override
    public void onTitleReceived(XWalkView view, String title) {
        LogUtils.i(TAG, "[func:onTitleReceived] title: " + title);

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnTitleReceived", title);
    }

    @Override
    public void onUrlChanged(XWalkView view, String url) {

        // The per-url cloud flag is refreshed before Unity hears about the new url, so input
        // handling triggered by that message already sees it.
        mEnableWebInteractSetByCloudConfig = XBaseConfigManager.instance().isEnableInteractInFullScreenMode(url);

        LogUtils.i(TAG, "[func:onUrlChanged] url: " + url +
                "mEnableWebInteractSetByCloudConfig: " + mEnableWebInteractSetByCloudConfig);

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnUrlChanged", url);
    }

    @Override
    public void onIconReceived(String url) {
        LogUtils.i(TAG, "[func:onIconReceived] url: " + url);

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnIconReceived", url);
    }

    @Override
    public void onFullscreenToggled(boolean enterFullscreen) {
        LogUtils.i(TAG, "[func:onFullscreenToggled] enterFullscreen: " + enterFullscreen);

        assert(mUnityMessenger != null);
        // Fullscreen changes are reported to Unity as entering or leaving VR mode, with an empty
        // payload.
        if(enterFullscreen){
            mUnityMessenger.sendMessage("OnEnterVRMode", "");
        }else {
            mUnityMessenger.sendMessage("OnExitVRMode", "");
        }
    }

    @Override
    public void onVideoPrepared(){
        LogUtils.i(TAG, "[func:onVideoPrepared]");

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnVideoPrepared", "");
    }

    @Override
    public void onVideoCompletion(){
        LogUtils.i(TAG, "[func:onVideoCompletion]");

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnVideoCompletion", "");
    }

    @Override
    public void onVideoError(int error){
        LogUtils.i(TAG, "[func:onVideoError] error: " + error);

        assert(mUnityMessenger != null);
        // The numeric error code travels as its decimal string, for example -38 becomes "-38".
        mUnityMessenger.sendMessage("OnVideoError", String.valueOf(error));
    }

    @Override
    public void onVideoStarted(){
        LogUtils.i(TAG, "[func:onVideoStarted]");

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnVideoStarted", "");
    }

    @Override
    public void onVideoPaused(){
        LogUtils.i(TAG, "[func:onVideoPaused]");

        assert(mUnityMessenger != null);
        mUnityMessenger.sendMessage("OnVideoPaused", "");

    }

    /**
     * The VR mode, video and highlight methods below forward unchanged to the active view and
     * return its results.
     */
    public void enterVRMode() {
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.enterVRMode();
    }

    public void exitVRMode() {
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.exitVRMode();
    }

    public void pauseVideo(){
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.pauseVideo();
    }

    public void startVideo(){
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.startVideo();
    }


    public int getVideoDuration(){
        assert(mActiveXBase3DView != null);
        return mActiveXBase3DView.getVideoDuration();
    }

    public int getVideoCurrentPosition(){
        assert(mActiveXBase3DView != null);
        return mActiveXBase3DView.getVideoCurrentPosition();
    }

    public boolean isVideoPlaying(){
        assert(mActiveXBase3DView != null);
        return mActiveXBase3DView.isVideoPlaying();
    }

    public void setVideoVolume(double vol){
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.setVideoVolume(vol);
    }

    public void seekVideoTo(int msec){
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.seekVideoTo(msec);
    }

    public void enableHighLight() {
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.enableHighLight();
    }

    public void disableHighLight() {
        assert(mActiveXBase3DView != null);
        mActiveXBase3DView.disableHighLight();
    }

}
