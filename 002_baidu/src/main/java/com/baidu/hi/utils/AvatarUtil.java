/*
 * Maps lowercase string keys to bundled header drawable resource ids, so that a key can be
 * resolved to a local image. The static block fills one HashMap with 41 fixed entries when the
 * class loads, and nothing else writes to it. containsHeader and getHeaderResId both lowercase
 * their argument before the lookup, so matching ignores letter case. Callers are expected to check
 * with containsHeader first, because getHeaderResId does no null check and has no default value.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.baidu.hi.qr.R;

import java.util.HashMap;

/**
 * 封装关于头像的工具
 */
public abstract class AvatarUtil {

    /**
     * Null or empty input returns false without touching the map. Any other input returns true
     * only when its lowercased text is one of the keys.
     */
    public static boolean containsHeader(String abstractPath) {
        if (!TextUtils.isEmpty(abstractPath) && headerDrawableMap.containsKey(abstractPath.toLowerCase()))
            return true;

        return false;
    }

    /**
     * Returns the drawable id for the lowercased key, or null when the key is absent. A null
     * argument throws NullPointerException from toLowerCase, so check with containsHeader first.
     * The Integer return type carries the absent case, and unboxing that null into an int would
     * throw.
     */
    public static Integer getHeaderResId(String abstractPath) {
        return headerDrawableMap.get(abstractPath.toLowerCase());
    }

    /**
     * This field must stay declared above the static block, because Java does not let the block
     * use it by simple name before its declaration. Class initialization finishes before any
     * static method runs, so every caller sees the complete map.
     */
    private static final HashMap<String , Integer> headerDrawableMap = new HashMap<String, Integer>();

    static {
        // Every key is lowercase, and every value is the R.drawable id named header_ followed by
        // that same key. A new entry must keep both rules, or the lowercasing lookups will miss
        // it. Repeating a key would replace the earlier id.
        headerDrawableMap.put("0d139d3992a4deb61c5a3833a32bfef3", R.drawable.header_0d139d3992a4deb61c5a3833a32bfef3);
        headerDrawableMap.put("2a88fcf8c64ad43a97dc417b41e524cc", R.drawable.header_2a88fcf8c64ad43a97dc417b41e524cc);
        headerDrawableMap.put("3a0f29c6a956894d01d5db733b290d7a", R.drawable.header_3a0f29c6a956894d01d5db733b290d7a);
        headerDrawableMap.put("3c5308161dae354185a3a244d969612f", R.drawable.header_3c5308161dae354185a3a244d969612f);
        headerDrawableMap.put("4dacbfb3c1789fa18d4a7e7ff9c93ac1", R.drawable.header_4dacbfb3c1789fa18d4a7e7ff9c93ac1);
        headerDrawableMap.put("5f585536e3e7909e19f413452847fe0e", R.drawable.header_5f585536e3e7909e19f413452847fe0e);
        headerDrawableMap.put("6bd038f40d79bffab19a1b7af3560b54", R.drawable.header_6bd038f40d79bffab19a1b7af3560b54);
        headerDrawableMap.put("8c016ca79acc1b8d26edccd76a80dcdc", R.drawable.header_8c016ca79acc1b8d26edccd76a80dcdc);
        headerDrawableMap.put("9b0d5021af9dfce9b2844f55a0f64dad", R.drawable.header_9b0d5021af9dfce9b2844f55a0f64dad);
        headerDrawableMap.put("27ebe5a7644cc905dd9450a1e3ed0c4f", R.drawable.header_27ebe5a7644cc905dd9450a1e3ed0c4f);
        headerDrawableMap.put("31c3dcb6d19ba021cb091440cae8e7d6", R.drawable.header_31c3dcb6d19ba021cb091440cae8e7d6);
        headerDrawableMap.put("42e45a9d65a9d5ea5a44e16e921c9265", R.drawable.header_42e45a9d65a9d5ea5a44e16e921c9265);
        headerDrawableMap.put("59f85ca1772f3a0b4764bd726790b035", R.drawable.header_59f85ca1772f3a0b4764bd726790b035);
        headerDrawableMap.put("0153d97510a45b6a8264e1a5b9a29ab7", R.drawable.header_0153d97510a45b6a8264e1a5b9a29ab7);
        headerDrawableMap.put("224cd47ee9ad062edaa8f4c1f14d5cb8", R.drawable.header_224cd47ee9ad062edaa8f4c1f14d5cb8);
        headerDrawableMap.put("287e05adcc1689935fa03802ebbf3509", R.drawable.header_287e05adcc1689935fa03802ebbf3509);
        headerDrawableMap.put("487d0ab10e334a0e39c39792502a8cad", R.drawable.header_487d0ab10e334a0e39c39792502a8cad);
        headerDrawableMap.put("527c67573cc0264b3dc1bc90cd0eeada", R.drawable.header_527c67573cc0264b3dc1bc90cd0eeada);
        headerDrawableMap.put("941c74ce4d31b078828322d349a492be", R.drawable.header_941c74ce4d31b078828322d349a492be);
        headerDrawableMap.put("02187b7baf5c4fa270fdd856f80d9a10", R.drawable.header_02187b7baf5c4fa270fdd856f80d9a10);
        headerDrawableMap.put("13270f8e5924aacaff499b48b40d1cd2", R.drawable.header_13270f8e5924aacaff499b48b40d1cd2);
        headerDrawableMap.put("95451a262c20249f305f947179019947", R.drawable.header_95451a262c20249f305f947179019947);
        headerDrawableMap.put("260284208a905b499d98d69622a4c7e8", R.drawable.header_260284208a905b499d98d69622a4c7e8);
        headerDrawableMap.put("602585340584d83640db75ecb4410583", R.drawable.header_602585340584d83640db75ecb4410583);
        headerDrawableMap.put("adc4bfd8a414ab86fa9fe1b75bfd4c45", R.drawable.header_adc4bfd8a414ab86fa9fe1b75bfd4c45);
        headerDrawableMap.put("b51b80d886cb6798e1ad430541f79627", R.drawable.header_b51b80d886cb6798e1ad430541f79627);
        headerDrawableMap.put("b1077659f995ced09e4e718ee90f18b8", R.drawable.header_b1077659f995ced09e4e718ee90f18b8);
        headerDrawableMap.put("b74308347beb601946094291730ef6fa", R.drawable.header_b74308347beb601946094291730ef6fa);
        headerDrawableMap.put("bcf192334f5ea5d2ac8603b3096c2eed", R.drawable.header_bcf192334f5ea5d2ac8603b3096c2eed);
        headerDrawableMap.put("c5c741cc88922747632a8dfb3709f098", R.drawable.header_c5c741cc88922747632a8dfb3709f098);
        headerDrawableMap.put("cbe73a02a0795d8996ba4f6f9aad0655", R.drawable.header_cbe73a02a0795d8996ba4f6f9aad0655);
        headerDrawableMap.put("cf5432e824bc9a61db9e146c9e0a8a56", R.drawable.header_cf5432e824bc9a61db9e146c9e0a8a56);
        headerDrawableMap.put("d1c3bed8a9230c7d2fcfc5abd4ecfb9c", R.drawable.header_d1c3bed8a9230c7d2fcfc5abd4ecfb9c);
        headerDrawableMap.put("d04a1e251a7ad93dd8ab66e4fcdef171", R.drawable.header_d04a1e251a7ad93dd8ab66e4fcdef171);
        headerDrawableMap.put("d71fd2ca2d401dd7fa0d9b8724489cf6", R.drawable.header_d71fd2ca2d401dd7fa0d9b8724489cf6);
        headerDrawableMap.put("e32384e5abde7e85241b7e1b2586b6fd", R.drawable.header_e32384e5abde7e85241b7e1b2586b6fd);
        headerDrawableMap.put("ec90f826ce138b57a92ee65d9f77ae97", R.drawable.header_ec90f826ce138b57a92ee65d9f77ae97);
        headerDrawableMap.put("f0f25aad949b756bccd6bb0a08b934c6", R.drawable.header_f0f25aad949b756bccd6bb0a08b934c6);
        headerDrawableMap.put("f8744a829b8bc7e0077411cdc1bd33e2", R.drawable.header_f8744a829b8bc7e0077411cdc1bd33e2);
        headerDrawableMap.put("f63392857a70f75459390aa58633a083", R.drawable.header_f63392857a70f75459390aa58633a083);
        headerDrawableMap.put("fb144a9c835412b3e3c853b036ddc36d", R.drawable.header_fb144a9c835412b3e3c853b036ddc36d);
    }
}
