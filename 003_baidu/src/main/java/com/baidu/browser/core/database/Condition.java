/*
 * Builds a parameterised SQL WHERE fragment together with the ordered list of values that fill its
 * "?" placeholders. The constructor writes the column and operator text and stores the first
 * arguments. and() and or() then append other conditions in parentheses, and escape() adds an
 * ESCAPE clause, all mutating this same instance. toWhereCondition() and the package-private
 * getArgs() are read together, as Delete.where does, so the text and the values stay paired by
 * position.
 */
package com.baidu.browser.core.database;

import java.util.Arrays;
import java.util.Vector;

public class Condition {
    /**
     * Values in placeholder order; created by the constructor, so it is never null once an
     * instance exists.
     */
    private Vector<String> mArgs;
    /**
     * Kept only so escape() can tell whether this condition is a LIKE or NOT LIKE match.
     */
    private Operation mOp;
    private StringBuilder mSql = new StringBuilder();

    /**
     * The placeholder count comes from op (from args for IN and NOT_IN), so callers must pass one
     * value per "?" (two for BETWEEN, none for IS_NULL).
     */
    public Condition(String column, Operation op, String... args) {
        mOp = op;
        mSql.append(column);
        mSql.append(getOperation(op));
        if(op == Operation.IN || op == Operation.NOT_IN) {
            // For example, three args give "col IN (?, ?, ?)", while zero args give "col IN ()".
            mSql.append(placeholders(args.length));
        }
        addArgs(args);
    }

    /**
     * Builds the list by prefixing every element after the first with ", ", so 2 gives "(?, ?)".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder("(");
        for(int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.append(")").toString();
    }

    private void addArgs(String[] args) {
        if(mArgs == null) {
            mArgs = new Vector<String>();
        }
        for(String arg : args) {
            // Arrays.asList on a single String yields a one-element list, so each arg is added
            // once, in the order given.
            mArgs.addAll(Arrays.asList(arg));
        }
    }

    private String getOperation(Operation op) {
        String operation = "";
        switch(op) {
            case EQUAL:
                operation = " = ?";
                break;

            case NOTEQUAL:
                operation = " != ?";
                break;

            case GREAT:
                operation = " > ?";
                break;

            case GREATEQUAL:
                operation = " >= ?";
                break;

            case LESS:
                operation = " < ?";
                break;

            case LESSEQUAL:
                operation = " <= ?";
                break;

            case BETWEEN:
                operation = " BETWEEN ? AND ?";
                break;

            case NOT_BETWEEN:
                operation = " NOT BETWEEN ? AND ?";
                break;

            case IN:
                // The parenthesised list of placeholders, one per element, is appended by the
                // constructor.
                operation = " IN ";
                break;

            case NOT_IN:
                operation = " NOT IN ";
                break;

            case LIKE:
                operation = " LIKE ?";
                break;

            case NOT_LIKE:
                operation = " NOT LIKE ?";
                break;

            case IS_NULL:
                operation = " IS NULL";
                break;

            case IS_NOT_NULL:
                operation = " IS NOT NULL";
                break;

            default:
                break;
        }
        return operation;
    }

    /**
     * Nests the other condition's text in parentheses and appends its values after this
     * condition's own values, keeping placeholder order intact. For example, "a" EQUAL "1" and "b"
     * IN ("x","y") give "a = ?  AND  (b IN (?, ?)) " with the values [1, x, y].
     */
    public Condition and(Condition condition) {
        mSql.append(" AND ");
        mSql.append(" (");
        mSql.append(condition.toWhereCondition());
        mSql.append(") ");
        Vector<String> args = condition.getArgs();
        if(mArgs == null) {
            mArgs = new Vector<String>();
        }
        for(String s : args) {
            mArgs.add(s);
        }
        return this;
    }

    /**
     * The escape character is passed as a bound value; for any operator other than LIKE or
     * NOT_LIKE the call leaves both text and values unchanged.
     */
    public Condition escape(String arg) {
        if(mOp.equals(Operation.LIKE) || mOp.equals(Operation.NOT_LIKE)) {
            mSql.append(" ESCAPE ? ");
            mArgs.add(arg);
        }
        return this;
    }

    Vector<String> getArgs() {
        return mArgs;
    }

    /**
     * Same as and(), but joins with OR; there is no precedence grouping beyond the parentheses
     * around the appended condition.
     */
    public Condition or(Condition condition) {
        mSql.append(" OR ");
        mSql.append(" (");
        mSql.append(condition.toWhereCondition());
        mSql.append(") ");
        Vector<String> args = condition.getArgs();
        if(mArgs == null) {
            mArgs = new Vector<String>();
        }
        for(String s : args) {
            mArgs.add(s);
        }
        return this;
    }

    public String toWhereCondition() {
        return mSql.toString();
    }

    public enum Operation{
        EQUAL, NOTEQUAL, GREAT, GREATEQUAL, LESS, LESSEQUAL, BETWEEN, NOT_BETWEEN, IN, NOT_IN, LIKE, NOT_LIKE,IS_NULL,IS_NOT_NULL
    }
}
