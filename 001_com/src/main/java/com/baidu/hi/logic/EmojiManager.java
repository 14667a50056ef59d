/*
 * Builds and holds the expression board's data beyond the built-in faces: a list of the user's own
 * faces and a map from package id to face list. Both are filled from ExpressionLogic's
 * customEmotions and packageEmotionCache. resetExpressions reloads ExpressionLogic from the
 * database, clearExpressions empties the board's lists, and loadExpressions fills only lists that
 * are empty, so showing a change takes reset, then clear, then load. The lists and the map are
 * public static fields; the synchronized methods lock on the single instance, but code that reads
 * the fields directly does not take that lock.
 */
package com.baidu.hi.logic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.entity.ExpressPageConfig;
import com.baidu.hi.entity.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The expressions the expression board shows beside the built-in faces, as the board's grids
 * read them: the user's own faces (the custom group) and the faces of each downloaded package
 * (by package id), made from what ExpressionLogic keeps.
 */
public final class EmojiManager {

    /** The custom group; index 0 stands for the add-a-face cell. */
    public static final List<Expression> customExpressions = new ArrayList<Expression>();

    /** The faces of each downloaded package, by package id. */
    public static final Map<Integer, List<Expression>> localExpressionGroups = new HashMap<Integer, List<Expression>>();

    /** The images already loaded, by resource id; shared with ExpressionLogic. */
    public static final Map<Integer, Drawable> drawableCache = ExpressionLogic.drawableCache;

    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final EmojiManager INSTANCE = new EmojiManager();

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /**
     * How many expressions the board holds now (custom faces and package faces).
     */
    public synchronized int getExpressionCount() {
        // Sums the custom list and every package group; e.g. 3 custom faces plus packages of 8 and
        // 12 faces gives 23.
        int count = customExpressions.size();
        for (List<Expression> group : localExpressionGroups.values()) {
            count += group.size();
        }
        return count;
    }

    public synchronized void clearExpressions() {
        customExpressions.clear();
        localExpressionGroups.clear();
    }

    /**
     * Reads the user's faces and packages again from the database into ExpressionLogic, so that
     * the next loadExpressions sees their changes.
     */
    public void resetExpressions() {
        ExpressionLogic.getInstance().buildCustomEmotionsDataInfo();
        ExpressionLogic.getInstance().loadPackageEmotionCache();
    }

    /**
     * Fills the board's lists from what ExpressionLogic holds; lists already filled stay.
     */
    public synchronized void loadExpressions(Context context) {
        if (customExpressions.isEmpty()) {
            // Iterates a copy of ExpressionLogic's list, so the loop does not walk that list
            // itself while it is read.
            for (CustomEmotion emotion : new ArrayList<CustomEmotion>(ExpressionLogic.customEmotions)) {
                customExpressions.add(toExpression(emotion));
            }
        }
        // The package map is filled as a whole: if any group is present, no group is added or
        // refreshed, including packages downloaded since.
        if (localExpressionGroups.isEmpty()) {
            for (Map.Entry<Integer, List<CustomEmotion>> entry : ExpressionLogic.packageEmotionCache.entrySet()) {
                List<Expression> group = new ArrayList<Expression>();
                for (CustomEmotion emotion : entry.getValue()) {
                    group.add(toExpression(emotion));
                }
                localExpressionGroups.put(entry.getKey(), group);
            }
        }
    }

    /**
     * The pages of the expression pager, in its order: emoji, big emoji, more big emoji, the
     * custom faces, then one page for each downloaded package. The pager fills in what each shows.
     */
    public synchronized List<ExpressPageConfig> getPageConfigs() {
        List<ExpressPageConfig> configs = new ArrayList<ExpressPageConfig>();
        // The first four pages are default configs with no id set.
        for (int i = 0; i < 4; i++) {
            configs.add(new ExpressPageConfig());
        }
        // Package pages follow in the HashMap's key order, which need not be the order the
        // packages were added.
        for (Integer packageId : localExpressionGroups.keySet()) {
            ExpressPageConfig config = new ExpressPageConfig();
            config.id = packageId;
            config.isRemotePage = true;
            configs.add(config);
        }
        return configs;
    }

    private static Expression toExpression(CustomEmotion emotion) {
        Expression expression = new Expression();
        // Each face is keyed by its numeric id as text, with hasExpressId set; the name serves as
        // both the message text and the code.
        expression.eId = String.valueOf(emotion.getId());
        expression.hasExpressId = true;
        expression.message = emotion.getName();
        expression.code = emotion.getName();
        return expression;
    }
}
