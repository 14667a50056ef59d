/*
 * An empty payload base; its package-private constructor keeps subclasses inside this package.
 */
package com.baidu.hi.eapp.entity;

public class IssueContentEntity {
    IssueContentEntity() {
        
    }
}
