/*
 * Empty placeholder class in the application package, with no members.
 */
package com.baidu.hi;

public class PlaceholderOne {
}
