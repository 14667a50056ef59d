/*
 * Sets up one Universal Image Loader for the app and offers display and load methods, each pairing
 * it with a fixed option set and decode size. getInstance builds the singleton on its first call.
 * That configures the library's global loader with a capped memory cache, a disk cache and a
 * downloader that adds routing setup, a login cookie and a signature header to each request. Each
 * public method picks a lazily built DisplayImageOptions and ImageSize and hands the URI to the
 * loader, which loads asynchronously into the view or a listener; loadBitmapSync and
 * loadBitmapSyncDefault block instead.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.qr.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.logic.WebPageRouter;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * 集中管理Hi的图片加载
 * 
 */
public class HttpImageLoader {
	
    /**
     * The library's process-wide loader; init in the constructor configures it for every caller of
     * ImageLoader.getInstance(), not only for this class.
     */
    private final ImageLoader imageLoader;
	
	/**
	 * Option sets, each built by its getter on first use and reused after that. fileIconOptions,
	 * eappOptions and eapp2Options are also rebuilt whenever a resource id is passed in.
	 */
	private DisplayImageOptions headOnlineOptions;
	private DisplayImageOptions headPublicOptions;
	private DisplayImageOptions eappOptions;
	private DisplayImageOptions plainOptions;
	private DisplayImageOptions medalsOptions;
	private DisplayImageOptions roundedEapp2Options;
	private DisplayImageOptions stretchedThumbOptions;
	private DisplayImageOptions bannerOptions;
	private DisplayImageOptions thumbNoMemoryOptions;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions imageNoMemoryOptions;
	private DisplayImageOptions fileIconOptions;
	private DisplayImageOptions imageNoCacheOptions;
	private DisplayImageOptions roundedCorpLogoOptions;
	private DisplayImageOptions corpLogoOptions;
	private DisplayImageOptions eapp2Options;
	
	/**
	 * Decode target sizes, also built lazily; the thumb, avatar and medium sizes come from
	 * ChatHeadIconSize when they are first read.
	 */
	private ImageSize thumbSize;
	private ImageSize avatarSize;
	private ImageSize fullSize;
	private ImageSize mediumSize;
	
	/**
	 * volatile, so the unlocked first read in getInstance never sees a partly constructed object.
	 */
	private static volatile HttpImageLoader instance;

	/**
	 * True when the URL's host equals domain or ends with "." + domain. For domain "b.com", the
	 * host "a.b.com" matches but "xb.com" does not. URLs with no host, such as relative or empty
	 * ones, never match. domain must already be lower case.
	 */
	private static boolean isHostInDomain(String url, String domain) {
		String host = Uri.parse(url).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		// Locale.US keeps lower-casing independent of the device locale, so letters such as 'I'
		// convert the same way everywhere.
		host = host.toLowerCase(Locale.US);
		// Both sides are already lower case here, so "A.B.com" matches domain "b.com".
		return host.equals(domain) || host.endsWith("." + domain);
	}
	
	/**
	 * Configures the shared ImageLoader singleton that every display and load method here goes
	 * through. The LruDiskCache constructor is what can throw IOException.
	 */
	private HttpImageLoader(Context ctx) throws IOException{
	    
		// The memory cache gets one eighth of the maximum heap. For example, a 256 MB heap gives a
		// 32 MB cache.
		long availableBytes = Runtime.getRuntime().maxMemory() / 8L;

	    int cacheSize;
	    // LruMemoryCache takes an int, so the byte count is capped at Integer.MAX_VALUE instead of
	    // being allowed to wrap negative.
	    if (availableBytes > Integer.MAX_VALUE) {
	      cacheSize = Integer.MAX_VALUE;
	    } else {
	      // The cast is lossless on this branch because the value has been checked to fit in an
	      // int.
	      cacheSize = (int) availableBytes;
	    }

	    // The library's global instance has no configuration until init below; loads started
	    // before that would fail.
	    imageLoader = ImageLoader.getInstance();
	    // Five threads run just below normal priority. LIFO order serves the most recent request
	    // first. Only one decoded size per URI stays in memory, and decoded bitmaps are capped at
	    // 1024x1024. The disk cache is limited to 50 MB or 2000 files, with file names taken from
	    // the MD5 of the URI and no reserve directory.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx.getApplicationContext())
	    .imageDownloader(new CookieImageDownloader(ctx))
	    .threadPoolSize(5)
	    .threadPriority(Thread.NORM_PRIORITY - 1)
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .denyCacheImageMultipleSizesInMemory()
	    .memoryCache(new LruMemoryCache(cacheSize))
		.memoryCacheExtraOptions(1024, 1024)
	    .diskCache(new LruDiskCache(new File(Constant.IMAGE_CACHE_DIR),
	      null,
	      new Md5FileNameGenerator(),
	      50 * 1024 * 1024,
	      2000))
	    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	    .build();
	    // From here on the shared loader uses this configuration. The library keeps the first
	    // configuration it is given, so a later init elsewhere does not replace it.
	    imageLoader.init(config);
	}

	/**
	 * Double-checked locking on the volatile field. If the disk cache cannot be created, the error
	 * is logged and null is returned; the next call tries again, so callers must allow for null.
	 */
	public static HttpImageLoader getInstance() {
		if (instance == null) {
			synchronized (HttpImageLoader.class) {
				if (instance == null) {
					try {
						// HiApplication.context must already be set by the time of the first call,
						// because the constructor reads its application context.
						instance = new HttpImageLoader(HiApplication.context);
					} catch (IOException e) {
						// Only the message is logged, not the exception. Because instance stays
						// null, each later call runs the constructor again.
						LogUtil.e("HttpImageLoader", "Initializing failed. eg:No space left on device.");
					}
				}
			}
		}
		return instance;
	}
	
    /**
     * Every connection the loader opens passes through here to get router setup, the login cookie
     * and the hisign header.
     */
    private class CookieImageDownloader extends BaseImageDownloader {
        /**
         * BaseImageDownloader keeps ctx in its context field, which createConnection reads below.
         */
        CookieImageDownloader(Context ctx) {
            super(ctx);
        }
        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            // setRequestProperty below replaces any Cookie value already on the connection.
            HttpURLConnection conn = super.createConnection(url, extra);
            // Runs for every URL, before any host check, so every image request gets the routing
            // setup whatever its host.
            WebPageRouter.setupConnection(conn, context);
            UserAccount user = AccountManager2.getInstance().getCurrentUser();
            String connHiussOrBduss;
            // 登录类型为4时使用HIUSS，否则使用BDUSS
            if (user.getLoginType() == 4) {
                // The token is read once here. If it is empty and the host qualifies, the branch
                // below refreshes it and reads it again.
                connHiussOrBduss = user.getHiuss();
                // The login cookie is attached only when the request host lies inside the cookie's
                // own domain. Requests to other hosts go out without it.
                if (!isHostInDomain(url, "im.corp.example")) {
                    // 仅向Cookie所属域名发送
                } else if (TextUtils.isEmpty(connHiussOrBduss)) {
                    // A refresh is tried only for a host that would receive the cookie. If the
                    // token is still empty afterwards, no Cookie header is set.
                    user.refreshHiuss();
                    connHiussOrBduss = user.getHiuss();
                    if (!TextUtils.isEmpty(connHiussOrBduss)) {
                        // Same value format as the non-empty case below, so a refreshed token is
                        // sent exactly like a stored one.
                        connHiussOrBduss = "HIUSS=" + connHiussOrBduss + "; path=/; domain=.im.corp.example";
                        conn.setRequestProperty("Cookie", connHiussOrBduss);
                    }
                } else {
                    // The header value looks like "HIUSS=<token>; path=/; domain=..." and carries
                    // the token with its path and domain.
                    connHiussOrBduss = "HIUSS=" + connHiussOrBduss
                            + "; path=/; domain=.im.corp.example";
                    conn.setRequestProperty("Cookie", connHiussOrBduss);
                }
            } else {
                // The same three cases as the HIUSS branch: a host outside the domain gets no
                // cookie, an empty token is refreshed once, and a present token is sent.
                connHiussOrBduss = user.getBduss();
                if (!isHostInDomain(url, "corp.example")) {
                    // 仅向Cookie所属域名发送
                } else if (TextUtils.isEmpty(connHiussOrBduss)) {
                    // As above, a refresh that still returns an empty token leaves the request
                    // without a Cookie header.
                    user.refreshBduss();
                    connHiussOrBduss = user.getBduss();
                    if (!TextUtils.isEmpty(connHiussOrBduss)) {
                        connHiussOrBduss = "BDUSS=" + connHiussOrBduss + "; path=/; domain=.corp.example";
                        conn.setRequestProperty("Cookie", connHiussOrBduss);
                    }
                } else {
                    // Same format as the HIUSS value, but with the BDUSS name and its wider
                    // domain.
                    connHiussOrBduss = "BDUSS=" + connHiussOrBduss + "; path=/; domain=.corp.example";
                    conn.setRequestProperty("Cookie", connHiussOrBduss);
                }
            }
            // hisign depends only on the host, not on the login type. It is sent only when
            // generation returns a non-empty value.
            if (isHostInDomain(url, "im.corp.example")) {
                // buildHiSign is given the full URL, path and query included, not just the host.
                String hisign = HiSignUtil.buildHiSign(url);
                if (!TextUtils.isEmpty(hisign)) {
                    conn.setRequestProperty("hisign", hisign);
                }
            }
            // The connection is returned unopened; the base downloader connects and reads it. When
            // it follows a redirect, it calls createConnection again with the new URL, so the host
            // checks above run again for that host.
            return conn;
        }
    }
	
	/**
	 * The option getters below are built lazily on first use and then reused, without locking.
	 * Most of them use one placeholder for loading, an empty URI and failure, cache in memory and
	 * on disk, and apply EXIF rotation.
	 */
	private DisplayImageOptions getHeadOnlineOptions(){
		// The check and the assignment are not atomic, so two threads arriving at once can each
		// build a set. The sets are identical, so whichever one ends up stored gives the same
		// result.
		if (headOnlineOptions == null){
			headOnlineOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_headicon_online) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_headicon_online) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_headicon_online) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}

		return headOnlineOptions;
	}
	
	/**
	 * The same as the online set except for the placeholder drawable. displayHeadPublic and
	 * loadBitmapSyncDefault use it.
	 */
	private DisplayImageOptions getHeadPublicOptions(){
		if (headPublicOptions == null){
			headPublicOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_headicon_public) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_headicon_public) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_headicon_public) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return headPublicOptions;
	}
	
	/**
	 * Corners are rounded with a 90 px radius, so small square icons come out nearly round.
	 */
	private DisplayImageOptions getRoundedEapp2Options(){
		if (roundedEapp2Options == null){
			roundedEapp2Options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.eapp_default_2) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.eapp_default_2) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.eapp_default_2) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(90)) 
			.build();
		}
		
		return roundedEapp2Options;
	}

	/**
	 * EXACTLY_STRETCHED scales the decoded image to the target size, enlarging it if it is
	 * smaller.
	 */
	private DisplayImageOptions getStretchedThumbOptions() {
		if (stretchedThumbOptions == null) {
			// The only getter that sets a scale type; all the others keep the library's default
			// scaling.
			stretchedThumbOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.showImageOnLoading(R.drawable.chat_item_thumbnail_default) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.chat_item_thumbnail_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.chat_item_thumbnail_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return stretchedThumbOptions;
	}

	/**
	 * With no loading placeholder set, the view keeps its current content until the banner
	 * arrives.
	 */
	private DisplayImageOptions getBannerOptions() {
		// No loading image, unlike most sets here. An empty URI or a failure still falls back to
		// the banner default.
		if (bannerOptions == null) {
			bannerOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.group_app_chat_item_banner_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.group_app_chat_item_banner_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return bannerOptions;
	}
	
	/**
	 * Thumbnails are kept only on disk and decoded again on each display, which keeps them out of
	 * the memory cache.
	 */
	private DisplayImageOptions getThumbNoMemoryOptions(){
		if (thumbNoMemoryOptions == null){
			thumbNoMemoryOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.chat_item_thumbnail_default) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.chat_item_thumbnail_default) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.chat_item_thumbnail_default) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(false) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return thumbNoMemoryOptions;
	}
	
	/**
	 * The full-size counterpart of getThumbNoMemoryOptions, with the chat image placeholder;
	 * loadImageWithProgress uses it.
	 */
	private DisplayImageOptions getImageNoMemoryOptions(){
		if (imageNoMemoryOptions == null){
			imageNoMemoryOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.chat_item_image_default) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.chat_item_image_default) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.chat_item_image_default) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(false) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return imageNoMemoryOptions;
	}
	
	/**
	 * The same placeholder as the set above, but with the memory cache on; displayWithListeners
	 * uses it.
	 */
	private DisplayImageOptions getImageOptions(){
		if (imageOptions == null){
			imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.chat_item_image_default) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.chat_item_image_default) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.chat_item_image_default) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return imageOptions;
	}
	
	/**
	 * Neither cache is used, so every load downloads the image again.
	 */
	private DisplayImageOptions getImageNoCacheOptions(){
		if (imageNoCacheOptions == null){
			imageNoCacheOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.chat_item_image_default) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.chat_item_image_default) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.chat_item_image_default) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(false) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(false) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return imageNoCacheOptions;
	}
	
	/**
	 * Rounded with the same 90 px radius as getRoundedEapp2Options, but with the corp logo
	 * placeholder; displayCorpLogo decodes it at the avatar size.
	 */
	private DisplayImageOptions getRoundedCorpLogoOptions(){
		if (roundedCorpLogoOptions == null){
			roundedCorpLogoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_corp_logo) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_corp_logo) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_corp_logo) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new RoundedBitmapDisplayer(90)) 
			.build();
		}
		
		return roundedCorpLogoOptions;
	}
	
	/**
	 * Used by loadBitmapSync. A synchronous load only returns the bitmap, so no displayer is set.
	 */
	private DisplayImageOptions getCorpLogoOptions(){
		// The same placeholders and caching as the rounded corp logo set, so a synchronous load
		// and a display of the same logo share cache entries.
		if (corpLogoOptions == null){
			corpLogoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_corp_logo) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.default_corp_logo) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.default_corp_logo) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
		}
		
		return corpLogoOptions;
	}
	
	/**
	 * 不做任何处理的plain图
	 * */
	private DisplayImageOptions getPlainOptions(){
		// No placeholders at all: a view shown through displayPlain keeps its old content while
		// loading and on failure, and an empty URI clears it.
		if (plainOptions == null){
			plainOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return plainOptions;
	}
	
	/**
	 * Medals are displayed without a target size, so the decode size is taken from the view.
	 */
	private DisplayImageOptions getMedalsOptions(){
		if (medalsOptions == null){
			medalsOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.medals_default) //设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.medals_default) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.medals_default) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}
		
		return medalsOptions;
	}
	
	/**
	 * Unlike the sets from getEappOptionsWithRes, this one has a loading placeholder. Both methods
	 * store into eappOptions, so what is returned here depends on which of them ran first.
	 */
	private DisplayImageOptions getEappOptions() {
		if (eappOptions == null) {
			eappOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.eapp_default) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.drawable.eapp_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.eapp_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return eappOptions;
	}

	/**
	 * The size is read from ChatHeadIconSize once and kept. Later changes to that size are not
	 * seen.
	 */
	private ImageSize getThumbSize(){
		if (thumbSize == null){
			thumbSize = new ImageSize(ChatHeadIconSize.getInstance().getHeadSize(), ChatHeadIconSize.getInstance().getHeadSize());
		}
		
		return thumbSize;
	}
	
	/**
	 * Used by file icons, thumbnails, corp logos and loadBitmapSync.
	 */
	private ImageSize getAvatarSize(){
		if (avatarSize == null){
			avatarSize = new ImageSize(ChatHeadIconSize.getInstance().getAvatarSize(), ChatHeadIconSize.getInstance().getAvatarSize());
		}
		
		return avatarSize;
	}
	
	/**
	 * 1024x1024 matches the memoryCacheExtraOptions cap set in the constructor.
	 */
	private ImageSize getFullSize(){
		if (fullSize == null){
			fullSize = new ImageSize(1024, 1024);
		}
		
		return fullSize;
	}

	/**
	 * Shared by displayEappMedium, displayBanner and displayStretchedThumbnail.
	 */
	private ImageSize getMediumSize() {
		if (mediumSize == null) {
			mediumSize = new ImageSize(ChatHeadIconSize.getInstance().mediumSize, ChatHeadIconSize.getInstance().mediumSize);
		}

		return mediumSize;
	}

	/**
	 * A non-zero resId rebuilds the options and stores them in eappOptions. resId 0 reuses
	 * whatever is stored, which may carry the last resId's placeholders; getEappOptions returns
	 * that same field.
	 */
	private DisplayImageOptions getEappOptionsWithRes(int resId) {
		// Neither branch sets a loading placeholder, so while an image loads the view keeps
		// whatever it showed before.
		if (resId != 0) {
			eappOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(resId) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(resId) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		} else if (eappOptions == null) {
			// With id 0 and nothing stored yet, eapp_default is the fallback.
			eappOptions = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.eapp_default) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.eapp_default) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return eappOptions;
	}

	/**
	 * Works like getEappOptionsWithRes but keeps its own field, so calls here never change what
	 * the eapp methods receive; the id 0 fallback is eapp_default_2.
	 */
	private DisplayImageOptions getEapp2OptionsWithRes(int resId) {
		if (resId != 0) {
			eapp2Options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(resId) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(resId) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		} else if (eapp2Options == null) {
			eapp2Options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.eapp_default_2) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.eapp_default_2) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new SimpleBitmapDisplayer()).build();
		}

		return eapp2Options;
	}
	
	/**
	 * An id of zero or less reuses the stored options, built with icon_file_non on first use. A
	 * positive id builds new options on every call and overwrites the field, so a later call with
	 * id 0 gets that icon.
	 */
	private DisplayImageOptions getFileIconOptions(int fileTypeIconResourceId){
		if (fileTypeIconResourceId <= 0){
			if (fileIconOptions == null){
				fileIconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_file_non) //设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_file_non) //设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_file_non) //设置图片加载或解码过程中发生错误显示的图片  
				.cacheInMemory(true) //设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()) 
				.build();
			}
		}else{
			fileIconOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(fileTypeIconResourceId) //设置图片下载期间显示的图片
			.showImageForEmptyUri(fileTypeIconResourceId) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(fileTypeIconResourceId) //设置图片加载或解码过程中发生错误显示的图片  
			.cacheInMemory(true) //设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) //设置下载的图片是否缓存在SD卡中  
			.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer()) 
			.build();
		}

		return fileIconOptions;
	}
	
	/**
	 * Decodes at the chat head size. A non-zero resId becomes the empty-URI and failure image, and
	 * it also replaces the shared eapp options that displayEapp and displayEappSmall then reuse.
	 */
	public void displayWithResource(String uri, @NonNull ImageView imageView, int resId) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getEappOptionsWithRes(resId), getThumbSize(), null, null);
		}
	}
	
	/**
	 * Decodes at up to 1024x1024 with the memory cache on. Both listeners are passed through to
	 * the loader.
	 */
	public void displayWithListeners(String uri, @NonNull ImageView imageView, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		if (imageLoader != null) {
			 // The loader shows the result in the view and also reports it to both listeners,
			 // either of which may be null.
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getImageOptions(), getFullSize(), listener, progressListener);
		}
		
	}
	
	/**
	 * No options are given, so the configuration's defaults from
	 * DisplayImageOptions.createSimple() apply.
	 */
	public void loadImage(String uri, ImageLoadingListener listener) {
		if (imageLoader != null) {
			 imageLoader.loadImage(uri, listener);
		}
		
	}
	/**
	 * Large images at full size are not kept in memory, only on disk.
	 */
	public void loadImageWithProgress(String uri, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		if (imageLoader != null) {
			 imageLoader.loadImage(uri, getFullSize(), getImageNoMemoryOptions(), listener, progressListener);
		}
		
	}

	/**
	 * The icon id serves as loading, empty and failure image, and the image decodes at the avatar
	 * size.
	 */
	public void displayFileIcon(String uri, @NonNull ImageView imageView, int fileTypeIconResourceId) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getFileIconOptions(fileTypeIconResourceId), 
						getAvatarSize(), null, null);
		}
	}
	
	public void loadImageNoCache(String uri,  ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		if (imageLoader != null) {
			 // Downloads at up to 1024x1024 and stores the result in neither cache, so every call
			 // fetches the image again and hands a fresh bitmap to the listener.
			 imageLoader.loadImage(uri, getFullSize(), getImageNoCacheOptions(), listener, progressListener);
		}
		
	}
	
	public void displayMedals(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getMedalsOptions());
			
		}
	}
	
	/**
	 * No size is passed, so the decode size comes from the view.
	 */
	public void displayPlain(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getPlainOptions());
			
		}
	}

	/**
	 * Shows a drawable of the program (such as a status mark) through the loader, so that it
	 * replaces any image still loading into the view.
	 */
	public void displayResource(int resId, @NonNull ImageView imageView) {
		displayPlain("drawable://" + resId, imageView);
	}
	
	/**
	 * Decodes at the chat head size, with the online head drawable as the placeholder.
	 */
	public void displayHeadOnline(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getHeadOnlineOptions(), getThumbSize(), null, null);
		}
	}
	public void displayHeadPublic(String uri, ImageView imageView) {
        // The only display method that accepts a null view and then does nothing.
        if (imageLoader != null && imageView != null) {
            imageLoader.displayImage(uri, new ImageViewAware(imageView), getHeadPublicOptions(), getThumbSize(), null, null);
        } 
    }

	/**
	 * Passing 0 keeps whatever options are stored in eappOptions, including a resource set by the
	 * last non-zero displayWithResource call.
	 */
	public void displayEapp(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getEappOptionsWithRes(0), getThumbSize(), 
                    null, null);
		}
	}

	/**
	 * Reads eapp2Options; with nothing stored yet, the eapp_default_2 fallback is built.
	 */
	public void displayEapp2(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getEapp2OptionsWithRes(0), getThumbSize(), null, null);
		}
	}
	
	public void displayEappSmall(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 // Decodes at a fixed 36x36 rather than the chat head size.
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getEappOptionsWithRes(0), new ImageSize(36, 36), 
                    null, null);
		}
	}
	
	/**
	 * Rounded at a 90 px radius, with the eapp_default_2 placeholder and the chat head decode
	 * size.
	 */
	public void displayRoundedEapp2(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getRoundedEapp2Options(), getThumbSize(), 
                    null, null);
		}
	}
	
	/**
	 * Decodes at the avatar size and uses the disk cache only, so each display decodes the file
	 * again.
	 */
	public void displayThumbnail(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getThumbNoMemoryOptions(), getAvatarSize(), null, null);
		}
	}
	
	public void displayCorpLogo(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			 imageLoader.displayImage(uri, new ImageViewAware(imageView), getRoundedCorpLogoOptions(), getAvatarSize(), null, null);
		}
	}

	/**
	 * getEappOptions returns whatever eappOptions holds, which may be a set stored by
	 * getEappOptionsWithRes with a different fallback image.
	 */
	public void displayEappMedium(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getEappOptions(), getMediumSize(), null, null);
		}
	}
	
	/**
	 * Decodes at the medium size; with no loading image, the view keeps its old content until the
	 * banner arrives.
	 */
	public void displayBanner(String uri, @NonNull ImageView imageView) {
		if (imageLoader != null) {
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getBannerOptions(), getMediumSize(), null, null);
		}
	}

	/**
	 * Decodes at the medium size and stretches the image to fill it.
	 */
	public void displayStretchedThumbnail(String uri, @NonNull ImageView imageView) {
		if(imageLoader != null){
			imageLoader.displayImage(uri, new ImageViewAware(imageView), getStretchedThumbOptions(), getMediumSize(), null, null);
		}
	}
	
	
	/**
	 * 获取网络图片在磁盘上的缓存
	 * 
	 * @param uri
	 *            网络图片url
	 */
	public File getCachedFile(String uri){
		if (imageLoader != null){
			// The lookup key is the MD5 name of the URI string, so only the exact string used to
			// load finds the file; null means no entry exists.
			return imageLoader.getDiskCache().get(uri);
		}
		
		return null;
	}
	
	/**
	 * 同步加载图片
	 * 
	 * @param uri
	 *            图片url
	 */
	public Bitmap loadBitmapSync(String uri){
		// Runs on the calling thread until the image is decoded, so it must not be called from the
		// UI thread.
		return imageLoader.loadImageSync(uri, getAvatarSize(), getCorpLogoOptions());
	}
	
	/**
	 * Package-private variant of loadBitmapSync: chat head size, public head options, and the same
	 * blocking on the calling thread.
	 */
	Bitmap loadBitmapSyncDefault(String uri){
		return imageLoader.loadImageSync(uri, getThumbSize(), getHeadPublicOptions());
	}

	// The forms the screens call, each one of the above.

	public void displayImage(String uri, ImageView imageView) {
		// Null views are dropped here because displayPlain does not check for them.
		if (imageView != null) {
			displayPlain(uri, imageView);
		}
	}

	/** A person's head: the uri, the default resource while it loads or when there is none. */
	public void loadAvatar(String uri, int defaultResId, ImageView imageView, long id, boolean isRound, String tag) {
		if (imageView == null) {
			return;
		}
		// An empty uri skips loading: cancelDisplayTask stops any earlier load still headed for
		// this view, so it cannot overwrite the default resource set next.
		if (TextUtils.isEmpty(uri)) {
			imageLoader.cancelDisplayTask(imageView);
			imageView.setImageResource(defaultResId);
		} else {
			// defaultResId goes to getEappOptionsWithRes; when it is non-zero it also replaces the
			// shared eapp options, and when it is 0 the stored eapp fallback applies.
			displayWithResource(uri, imageView, defaultResId);
		}
	}

	/** The head in a header view: the view itself or the first image view in it. */
	public void loadAvatar(String uri, android.view.View view) {
		// A view with no ImageView inside is ignored, and any image it shows is left unchanged.
		ImageView target = imageViewOf(view);
		if (target != null) {
			displayHeadOnline(uri, target);
		}
	}

	/**
	 * Depth-first in child order: the view itself wins, and each child's whole subtree is searched
	 * before the next child. A null view is neither type, so null is returned for it.
	 */
	private static ImageView imageViewOf(android.view.View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView child = imageViewOf(group.getChildAt(i));
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}
}
