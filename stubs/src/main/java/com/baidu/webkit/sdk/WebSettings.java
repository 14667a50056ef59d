/*
 * Stand-in for the in-app browser engine's WebSettings (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView; these settings hand every call on to the framework's settings of the view.
 */
package com.baidu.webkit.sdk;

public class WebSettings extends android.webkit.WebSettings {

    public enum RenderPriority {
        NORMAL, HIGH, LOW
    }

    public enum PluginState {
        ON, ON_DEMAND, OFF
    }

    private final android.webkit.WebSettings settings;

    /**
     * Whether the engine keeps pictures of the pages of the history; the system WebView keeps none.
     */
    public static boolean getPageCacheEnabled() {
        return false;
    }

    public WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setNavDump(boolean a0) {
        settings.setNavDump(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getNavDump() {
        return settings.getNavDump();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSupportZoom(boolean a0) {
        settings.setSupportZoom(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean supportZoom() {
        return settings.supportZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMediaPlaybackRequiresUserGesture(boolean a0) {
        settings.setMediaPlaybackRequiresUserGesture(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getMediaPlaybackRequiresUserGesture() {
        return settings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBuiltInZoomControls(boolean a0) {
        settings.setBuiltInZoomControls(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBuiltInZoomControls() {
        return settings.getBuiltInZoomControls();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDisplayZoomControls(boolean a0) {
        settings.setDisplayZoomControls(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getDisplayZoomControls() {
        return settings.getDisplayZoomControls();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowFileAccess(boolean a0) {
        settings.setAllowFileAccess(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowFileAccess() {
        return settings.getAllowFileAccess();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowContentAccess(boolean a0) {
        settings.setAllowContentAccess(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowContentAccess() {
        return settings.getAllowContentAccess();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLoadWithOverviewMode(boolean a0) {
        settings.setLoadWithOverviewMode(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLoadWithOverviewMode() {
        return settings.getLoadWithOverviewMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setEnableSmoothTransition(boolean a0) {
        settings.setEnableSmoothTransition(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean enableSmoothTransition() {
        return settings.enableSmoothTransition();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUseWebViewBackgroundForOverscrollBackground(boolean a0) {
        settings.setUseWebViewBackgroundForOverscrollBackground(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return settings.getUseWebViewBackgroundForOverscrollBackground();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSaveFormData(boolean a0) {
        settings.setSaveFormData(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSaveFormData() {
        return settings.getSaveFormData();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean a0) {
        settings.setSavePassword(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSavePassword() {
        return settings.getSavePassword();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setTextZoom(int a0) {
        settings.setTextZoom(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getTextZoom() {
        return settings.getTextZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAcceptThirdPartyCookies(boolean a0) {
        settings.setAcceptThirdPartyCookies(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAcceptThirdPartyCookies() {
        return settings.getAcceptThirdPartyCookies();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity a0) {
        settings.setDefaultZoom(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
        return settings.getDefaultZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLightTouchEnabled(boolean a0) {
        settings.setLightTouchEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLightTouchEnabled() {
        return settings.getLightTouchEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserAgent(int a0) {
        settings.setUserAgent(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getUserAgent() {
        return settings.getUserAgent();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUseWideViewPort(boolean a0) {
        settings.setUseWideViewPort(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getUseWideViewPort() {
        return settings.getUseWideViewPort();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSupportMultipleWindows(boolean a0) {
        settings.setSupportMultipleWindows(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean supportMultipleWindows() {
        return settings.supportMultipleWindows();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm a0) {
        settings.setLayoutAlgorithm(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return settings.getLayoutAlgorithm();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setStandardFontFamily(String a0) {
        settings.setStandardFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getStandardFontFamily() {
        return settings.getStandardFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setFixedFontFamily(String a0) {
        settings.setFixedFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getFixedFontFamily() {
        return settings.getFixedFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSansSerifFontFamily(String a0) {
        settings.setSansSerifFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getSansSerifFontFamily() {
        return settings.getSansSerifFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSerifFontFamily(String a0) {
        settings.setSerifFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getSerifFontFamily() {
        return settings.getSerifFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setCursiveFontFamily(String a0) {
        settings.setCursiveFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getCursiveFontFamily() {
        return settings.getCursiveFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setFantasyFontFamily(String a0) {
        settings.setFantasyFontFamily(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getFantasyFontFamily() {
        return settings.getFantasyFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMinimumFontSize(int a0) {
        settings.setMinimumFontSize(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMinimumFontSize() {
        return settings.getMinimumFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMinimumLogicalFontSize(int a0) {
        settings.setMinimumLogicalFontSize(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMinimumLogicalFontSize() {
        return settings.getMinimumLogicalFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultFontSize(int a0) {
        settings.setDefaultFontSize(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDefaultFontSize() {
        return settings.getDefaultFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultFixedFontSize(int a0) {
        settings.setDefaultFixedFontSize(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDefaultFixedFontSize() {
        return settings.getDefaultFixedFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLoadsImagesAutomatically(boolean a0) {
        settings.setLoadsImagesAutomatically(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLoadsImagesAutomatically() {
        return settings.getLoadsImagesAutomatically();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBlockNetworkImage(boolean a0) {
        settings.setBlockNetworkImage(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBlockNetworkImage() {
        return settings.getBlockNetworkImage();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBlockNetworkLoads(boolean a0) {
        settings.setBlockNetworkLoads(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBlockNetworkLoads() {
        return settings.getBlockNetworkLoads();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setJavaScriptEnabled(boolean a0) {
        settings.setJavaScriptEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowUniversalAccessFromFileURLs(boolean a0) {
        settings.setAllowUniversalAccessFromFileURLs(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowFileAccessFromFileURLs(boolean a0) {
        settings.setAllowFileAccessFromFileURLs(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPluginsEnabled(boolean a0) {
        settings.setPluginsEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPluginState(android.webkit.WebSettings.PluginState a0) {
        settings.setPluginState(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDatabasePath(String a0) {
        settings.setDatabasePath(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setGeolocationDatabasePath(String a0) {
        settings.setGeolocationDatabasePath(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDatabaseEnabled(boolean a0) {
        settings.setDatabaseEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDomStorageEnabled(boolean a0) {
        settings.setDomStorageEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getDomStorageEnabled() {
        return settings.getDomStorageEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getDatabasePath() {
        return settings.getDatabasePath();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getDatabaseEnabled() {
        return settings.getDatabaseEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setGeolocationEnabled(boolean a0) {
        settings.setGeolocationEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getJavaScriptEnabled() {
        return settings.getJavaScriptEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowUniversalAccessFromFileURLs() {
        return settings.getAllowUniversalAccessFromFileURLs();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowFileAccessFromFileURLs() {
        return settings.getAllowFileAccessFromFileURLs();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getPluginsEnabled() {
        return settings.getPluginsEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebSettings.PluginState getPluginState() {
        return settings.getPluginState();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setJavaScriptCanOpenWindowsAutomatically(boolean a0) {
        settings.setJavaScriptCanOpenWindowsAutomatically(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return settings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultTextEncodingName(String a0) {
        settings.setDefaultTextEncodingName(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getDefaultTextEncodingName() {
        return settings.getDefaultTextEncodingName();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserAgentString(String a0) {
        settings.setUserAgentString(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setNeedInitialFocus(boolean a0) {
        settings.setNeedInitialFocus(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setRenderPriority(android.webkit.WebSettings.RenderPriority a0) {
        settings.setRenderPriority(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setCacheMode(int a0) {
        settings.setCacheMode(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getCacheMode() {
        return settings.getCacheMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMixedContentMode(int a0) {
        settings.setMixedContentMode(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMixedContentMode() {
        return settings.getMixedContentMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean a0) {
        settings.setVideoOverlayForEmbeddedEncryptedVideoEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return settings.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOffscreenPreRaster(boolean a0) {
        settings.setOffscreenPreRaster(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getOffscreenPreRaster() {
        return settings.getOffscreenPreRaster();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSafeBrowsingEnabled(boolean a0) {
        settings.setSafeBrowsingEnabled(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSafeBrowsingEnabled() {
        return settings.getSafeBrowsingEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDisabledActionModeMenuItems(int a0) {
        settings.setDisabledActionModeMenuItems(a0);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDisabledActionModeMenuItems() {
        return settings.getDisabledActionModeMenuItems();
    }
}
