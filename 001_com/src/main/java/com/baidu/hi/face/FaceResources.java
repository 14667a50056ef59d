/*
 * Keeps the face tables as parallel arrays and joins them on demand. getFaceNames concatenates the
 * three name arrays in a fixed order: classic, new, then unnamed. getFaceIds maps every name to
 * its drawable through put. Both build a new array or map on each call, so a caller may change the
 * result without touching the tables. The *_DRAWABLES and EXPRESSION_NAMES fields are aliases of
 * other arrays, not copies.
 */
package com.baidu.hi.face;

import com.baidu.hi.email.R;

import java.util.HashMap;

/**
 * The table of faces a chat text can hold. A face travels as an id in the message XML and shows
 * as its bracketed name in text:
 * <ul>
 * <li>classic faces, plain ids, drawn from BASIC_FACES;</li>
 * <li>new faces, ids starting with "b", drawn from EXTRA_FACES, sent as big expressions (images
 * under bemoji/);</li>
 * <li>unnamed ("o") faces, drawn from EMOJI_FACES, also sent as big expressions.</li>
 * </ul>
 * The three arrays of each kind are parallel: the same index gives id, name and drawable.
 */
public final class FaceResources {

    /**
     * Ids 1 to 8, in the same order as CLASSIC_FACE_NAMES; ExpressionConstants reuses this very
     * array under three names.
     */
    public static final String[] CLASSIC_FACE_IDS = {"1", "2", "3", "4", "5", "6", "7", "8"};

    public static final String[] CLASSIC_FACE_NAMES = {"[微笑]", "[大笑]", "[哭]", "[生气]", "[惊讶]", "[害羞]",
            "[再见]", "[赞]"};

    /**
     * Every classic face points at the same drawable, face_classic, so the classic faces differ
     * only by name and id.
     */
    public static final int[] BASIC_FACES = {R.drawable.face_classic, R.drawable.face_classic,
            R.drawable.face_classic, R.drawable.face_classic, R.drawable.face_classic, R.drawable.face_classic,
            R.drawable.face_classic, R.drawable.face_classic};

    /**
     * An alias of BASIC_FACES; getFaceIds reads the classic drawables under this name.
     */
    public static final int[] CLASSIC_FACE_DRAWABLES = BASIC_FACES;

    /**
     * Matches EXPRESSION_IMAGES index by index, so b02 goes with b02.gif.
     */
    public static final String[] NEW_FACE_IDS = {"b01", "b02", "b03", "b04"};

    public static final String[] NEW_FACE_NAMES = {"[开心]", "[鼓掌]", "[加油]", "[晚安]"};

    public static final int[] EXTRA_FACES = {R.drawable.face_new, R.drawable.face_new, R.drawable.face_new,
            R.drawable.face_new};

    public static final int[] NEW_FACE_DRAWABLES = EXTRA_FACES;

    /**
     * Matches EXTRA_EXPRESSION_IMAGES index by index, so o03 goes with o03.gif.
     */
    public static final String[] O_FACE_IDS = {"o01", "o02", "o03", "o04"};

    public static final String[] O_FACE_NAMES = {"[握手]", "[礼物]", "[咖啡]", "[爱心]"};

    public static final int[] EMOJI_FACES = {R.drawable.face_extra, R.drawable.face_extra, R.drawable.face_extra,
            R.drawable.face_extra};

    public static final int[] O_FACE_DRAWABLES = EMOJI_FACES;

    /** Names of the big expressions (the new faces) and their image files under bemoji/. */
    public static final String[] EXPRESSION_NAMES = NEW_FACE_NAMES;

    public static final String[] EXPRESSION_IMAGES = {"b01.gif", "b02.gif", "b03.gif", "b04.gif"};

    /** Names of the further big expressions (the unnamed faces) and their image files. */
    public static final String[] EXTRA_EXPRESSION_NAMES = O_FACE_NAMES;

    public static final String[] EXTRA_EXPRESSION_IMAGES = {"o01.gif", "o02.gif", "o03.gif", "o04.gif"};

    private FaceResources() {
    }

    /** Every face name that text may hold: classic, new and unnamed faces. */
    public static String[] getFaceNames() {
        // With the tables shown, this is 16 slots: 8 classic, 4 new and 4 unnamed names.
        String[] names = new String[CLASSIC_FACE_NAMES.length + NEW_FACE_NAMES.length + O_FACE_NAMES.length];
        System.arraycopy(CLASSIC_FACE_NAMES, 0, names, 0, CLASSIC_FACE_NAMES.length);
        // Each block starts where the one before it ends, so with the sizes shown the new faces
        // start at index 8 and the unnamed faces at 12.
        System.arraycopy(NEW_FACE_NAMES, 0, names, CLASSIC_FACE_NAMES.length, NEW_FACE_NAMES.length);
        System.arraycopy(O_FACE_NAMES, 0, names, CLASSIC_FACE_NAMES.length + NEW_FACE_NAMES.length,
                O_FACE_NAMES.length);
        return names;
    }

    /** Drawable of each face name in getFaceNames(). */
    public static HashMap<String, Integer> getFaceIds() {
        // HashMap.put replaces an existing key, so a name found in two tables would keep the
        // drawable of the later call; the names shown are all distinct.
        HashMap<String, Integer> ids = new HashMap<>();
        put(ids, CLASSIC_FACE_NAMES, CLASSIC_FACE_DRAWABLES);
        put(ids, NEW_FACE_NAMES, NEW_FACE_DRAWABLES);
        put(ids, O_FACE_NAMES, O_FACE_DRAWABLES);
        return ids;
    }

    private static void put(HashMap<String, Integer> ids, String[] names, int[] drawables) {
        // Assumes drawables is at least as long as names; a shorter array throws
        // ArrayIndexOutOfBoundsException partway through, after some entries are already put.
        for (int i = 0; i < names.length; i++) {
            ids.put(names[i], drawables[i]);
        }
    }
}
