/*
 * Decides for each request of a page whether it goes to an ad host. Rules enter through addRule
 * into two host sets. checkBlock compares the request's lowercased host against both sets, and
 * force rules take precedence over normal ones. Both methods lock the feature, so rules can be
 * added while checks run.
 */
package com.baidu.browser.sailor.feature.adblock;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.sailor.platform.featurecenter.Feature;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Blocks requests of pages to ad hosts: a host on the block list is blocked while ad blocking is
 * on, a host on the force list always; a page's requests to its own host never.
 */
public class AdBlockFeature extends Feature {

    public static final String NAME = "ADBLOCK2";

    /** What to do with a request. */
    public enum AdBlockResult {
        NOT_BLOCK,
        BLOCK,
        FORCE_BLOCK
    }

    /**
     * Hosts are stored lowercased, so matching against the lowercased request host ignores case.
     */
    private final Set<String> blockHosts = new HashSet<>();
    private final Set<String> forceBlockHosts = new HashSet<>();

    public AdBlockFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /** Blocks the host and its subdomains; force blocks even while ad blocking is off. */
    public synchronized void addRule(String host, boolean force) {
        if (!TextUtils.isEmpty(host)) {
            (force ? forceBlockHosts : blockHosts).add(host.toLowerCase(Locale.US));
        }
    }

    public synchronized AdBlockResult checkBlock(String url, String pageUrl) {
        String host = host(url);
        // A url without a host, or one on the same host as the page, is never blocked, even when a
        // force rule matches it.
        if (host == null || host.equals(host(pageUrl))) {
            return AdBlockResult.NOT_BLOCK;
        }
        // Force rules are checked first, so a host present in both sets yields FORCE_BLOCK.
        if (matches(forceBlockHosts, host)) {
            return AdBlockResult.FORCE_BLOCK;
        }
        return matches(blockHosts, host) ? AdBlockResult.BLOCK : AdBlockResult.NOT_BLOCK;
    }

    private static String host(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;
        return host != null ? host.toLowerCase(Locale.US) : null;
    }

    /**
     * Each check scans every rule in the set linearly.
     */
    private static boolean matches(Set<String> hosts, String host) {
        for (String rule : hosts) {
            // The suffix must start at a dot boundary: rule ads.com matches ads.com and x.ads.com
            // but not badads.com.
            if (host.equals(rule) || host.endsWith("." + rule)) {
                return true;
            }
        }
        return false;
    }
}
