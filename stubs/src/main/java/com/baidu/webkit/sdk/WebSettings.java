/*
 * Stand-in for the in-app browser engine's WebSettings (com.baidu.webkit.sdk): here the engine is
 * Android's own WebView; these settings hand every call on to the framework's settings of the view.
 */
package com.baidu.webkit.sdk;

public class WebSettings extends android.webkit.WebSettings {

    /**
     * No setter or getter below takes or gives these enums; they use the framework's own
     * RenderPriority and PluginState instead.
     */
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
    public void setNavDump(boolean value) {
        settings.setNavDump(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getNavDump() {
        return settings.getNavDump();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSupportZoom(boolean value) {
        settings.setSupportZoom(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean supportZoom() {
        return settings.supportZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMediaPlaybackRequiresUserGesture(boolean value) {
        settings.setMediaPlaybackRequiresUserGesture(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getMediaPlaybackRequiresUserGesture() {
        return settings.getMediaPlaybackRequiresUserGesture();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBuiltInZoomControls(boolean value) {
        settings.setBuiltInZoomControls(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBuiltInZoomControls() {
        return settings.getBuiltInZoomControls();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDisplayZoomControls(boolean value) {
        settings.setDisplayZoomControls(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getDisplayZoomControls() {
        return settings.getDisplayZoomControls();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowFileAccess(boolean value) {
        settings.setAllowFileAccess(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowFileAccess() {
        return settings.getAllowFileAccess();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowContentAccess(boolean value) {
        settings.setAllowContentAccess(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAllowContentAccess() {
        return settings.getAllowContentAccess();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLoadWithOverviewMode(boolean value) {
        settings.setLoadWithOverviewMode(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLoadWithOverviewMode() {
        return settings.getLoadWithOverviewMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setEnableSmoothTransition(boolean value) {
        settings.setEnableSmoothTransition(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean enableSmoothTransition() {
        return settings.enableSmoothTransition();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUseWebViewBackgroundForOverscrollBackground(boolean value) {
        settings.setUseWebViewBackgroundForOverscrollBackground(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getUseWebViewBackgroundForOverscrollBackground() {
        return settings.getUseWebViewBackgroundForOverscrollBackground();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSaveFormData(boolean value) {
        settings.setSaveFormData(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSaveFormData() {
        return settings.getSaveFormData();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean value) {
        settings.setSavePassword(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSavePassword() {
        return settings.getSavePassword();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setTextZoom(int value) {
        settings.setTextZoom(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getTextZoom() {
        return settings.getTextZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAcceptThirdPartyCookies(boolean value) {
        settings.setAcceptThirdPartyCookies(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getAcceptThirdPartyCookies() {
        return settings.getAcceptThirdPartyCookies();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity value) {
        settings.setDefaultZoom(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebSettings.ZoomDensity getDefaultZoom() {
        return settings.getDefaultZoom();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLightTouchEnabled(boolean value) {
        settings.setLightTouchEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLightTouchEnabled() {
        return settings.getLightTouchEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserAgent(int value) {
        settings.setUserAgent(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getUserAgent() {
        return settings.getUserAgent();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUseWideViewPort(boolean value) {
        settings.setUseWideViewPort(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getUseWideViewPort() {
        return settings.getUseWideViewPort();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSupportMultipleWindows(boolean value) {
        settings.setSupportMultipleWindows(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean supportMultipleWindows() {
        return settings.supportMultipleWindows();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm value) {
        settings.setLayoutAlgorithm(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return settings.getLayoutAlgorithm();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setStandardFontFamily(String value) {
        settings.setStandardFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getStandardFontFamily() {
        return settings.getStandardFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setFixedFontFamily(String value) {
        settings.setFixedFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getFixedFontFamily() {
        return settings.getFixedFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSansSerifFontFamily(String value) {
        settings.setSansSerifFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getSansSerifFontFamily() {
        return settings.getSansSerifFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSerifFontFamily(String value) {
        settings.setSerifFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getSerifFontFamily() {
        return settings.getSerifFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setCursiveFontFamily(String value) {
        settings.setCursiveFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getCursiveFontFamily() {
        return settings.getCursiveFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setFantasyFontFamily(String value) {
        settings.setFantasyFontFamily(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getFantasyFontFamily() {
        return settings.getFantasyFontFamily();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMinimumFontSize(int value) {
        settings.setMinimumFontSize(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMinimumFontSize() {
        return settings.getMinimumFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMinimumLogicalFontSize(int value) {
        settings.setMinimumLogicalFontSize(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMinimumLogicalFontSize() {
        return settings.getMinimumLogicalFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultFontSize(int value) {
        settings.setDefaultFontSize(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDefaultFontSize() {
        return settings.getDefaultFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultFixedFontSize(int value) {
        settings.setDefaultFixedFontSize(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDefaultFixedFontSize() {
        return settings.getDefaultFixedFontSize();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setLoadsImagesAutomatically(boolean value) {
        settings.setLoadsImagesAutomatically(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getLoadsImagesAutomatically() {
        return settings.getLoadsImagesAutomatically();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBlockNetworkImage(boolean value) {
        settings.setBlockNetworkImage(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBlockNetworkImage() {
        return settings.getBlockNetworkImage();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBlockNetworkLoads(boolean value) {
        settings.setBlockNetworkLoads(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getBlockNetworkLoads() {
        return settings.getBlockNetworkLoads();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setJavaScriptEnabled(boolean value) {
        settings.setJavaScriptEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        settings.setAllowUniversalAccessFromFileURLs(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAllowFileAccessFromFileURLs(boolean value) {
        settings.setAllowFileAccessFromFileURLs(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPluginsEnabled(boolean value) {
        settings.setPluginsEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setPluginState(android.webkit.WebSettings.PluginState value) {
        settings.setPluginState(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDatabasePath(String value) {
        settings.setDatabasePath(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setGeolocationDatabasePath(String value) {
        settings.setGeolocationDatabasePath(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDatabaseEnabled(boolean value) {
        settings.setDatabaseEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDomStorageEnabled(boolean value) {
        settings.setDomStorageEnabled(value);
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
    public void setGeolocationEnabled(boolean value) {
        settings.setGeolocationEnabled(value);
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
    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        settings.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return settings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDefaultTextEncodingName(String value) {
        settings.setDefaultTextEncodingName(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getDefaultTextEncodingName() {
        return settings.getDefaultTextEncodingName();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUserAgentString(String value) {
        settings.setUserAgentString(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public String getUserAgentString() {
        return settings.getUserAgentString();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setNeedInitialFocus(boolean value) {
        settings.setNeedInitialFocus(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setRenderPriority(android.webkit.WebSettings.RenderPriority value) {
        settings.setRenderPriority(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setCacheMode(int value) {
        settings.setCacheMode(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getCacheMode() {
        return settings.getCacheMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setMixedContentMode(int value) {
        settings.setMixedContentMode(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getMixedContentMode() {
        return settings.getMixedContentMode();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean value) {
        settings.setVideoOverlayForEmbeddedEncryptedVideoEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() {
        return settings.getVideoOverlayForEmbeddedEncryptedVideoEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOffscreenPreRaster(boolean value) {
        settings.setOffscreenPreRaster(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getOffscreenPreRaster() {
        return settings.getOffscreenPreRaster();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSafeBrowsingEnabled(boolean value) {
        settings.setSafeBrowsingEnabled(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean getSafeBrowsingEnabled() {
        return settings.getSafeBrowsingEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setDisabledActionModeMenuItems(int value) {
        settings.setDisabledActionModeMenuItems(value);
    }

    @Override
    @SuppressWarnings("deprecation")
    public int getDisabledActionModeMenuItems() {
        return settings.getDisabledActionModeMenuItems();
    }
}
