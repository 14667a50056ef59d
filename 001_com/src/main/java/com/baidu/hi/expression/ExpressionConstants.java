/*
 * Every field here is an alias, not a copy: it holds the same array object as its FaceResources
 * source, so a write through either name shows in both. The keys, values and images of each kind
 * stay index-aligned because they share the source arrays. Several names lead to one array; for
 * example, EXPRESSION_KEYS, FACE_RES_NAMES and emojiKeys are all CLASSIC_FACE_NAMES.
 */
package com.baidu.hi.expression;

import com.baidu.hi.face.FaceResources;

/**
 * The built-in expression tables as the expression panel and the web app pages read them, taken
 * from the face table (FaceResources): for each kind, parallel arrays of the bracketed name (key),
 * the id sent in messages (value) and the image.
 */
public final class ExpressionConstants {

    /** Classic faces: names, ids and drawables. */
    public static final String[] EXPRESSION_KEYS = FaceResources.CLASSIC_FACE_NAMES;

    /**
     * The same array as FACE_IDS and emojiValues; index i is the id of EXPRESSION_KEYS[i].
     */
    public static final String[] EXPRESSION_IDS = FaceResources.CLASSIC_FACE_IDS;

    public static final int[] EXPRESSION_RES_IDS = FaceResources.CLASSIC_FACE_DRAWABLES;

    /** The classic faces as a message's face elements name them: by id, shown by name. */
    public static final String[] FACE_IDS = FaceResources.CLASSIC_FACE_IDS;

    public static final String[] FACE_RES_NAMES = FaceResources.CLASSIC_FACE_NAMES;

    /** The first panel page: the classic faces. */
    public static final String[] emojiKeys = FaceResources.CLASSIC_FACE_NAMES;

    public static final String[] emojiValues = FaceResources.CLASSIC_FACE_IDS;

    /** The big expressions: the new faces, with their images under bemoji/. */
    public static final String[] bigEmojiKeys = FaceResources.NEW_FACE_NAMES;

    public static final String[] bigEmojiValues = FaceResources.NEW_FACE_IDS;

    /**
     * Bare file names such as b01.gif; index i is the image of bigEmojiKeys[i].
     */
    public static final String[] bigEmojiAssets = FaceResources.EXPRESSION_IMAGES;

    /** The extra big expressions: the "o" faces, with their images under bemoji/. */
    public static final String[] extraEmojiKeys = FaceResources.O_FACE_NAMES;

    public static final String[] extraEmojiValues = FaceResources.O_FACE_IDS;

    public static final String[] extraEmojiAssets = FaceResources.EXTRA_EXPRESSION_IMAGES;

    /**
     * The private constructor means the class is never instantiated and is only read through its
     * static fields.
     */
    private ExpressionConstants() {
    }
}
