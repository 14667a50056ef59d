/*
 * Builds URLs by putting one of eight fixed prefixes from Constant in front of a caller-given
 * tail. The methods differ only in which prefix they use, and they share no state.
 */
package com.baidu.hi.utils;

import com.baidu.hi.common.Constant;

public class UrlBuilder {

	/**
	 * Returns URL_PREFIX_ONE followed by leftPart unchanged, so "a/b" yields that prefix then
	 * "a/b". No separator is added, and a null leftPart becomes the text "null".
	 */
	public static String buildUrlOne(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_ONE).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlTwo(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_TWO).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlThree(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_THREE).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlFour(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_FOUR).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlFive(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_FIVE).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlSix(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_SIX).append(leftPart);
		return builder.toString();
	}

	public static String buildUrlSeven(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_SEVEN).append(leftPart);
		return builder.toString();
	}

	/**
	 * Follows the same pattern with URL_PREFIX_EIGHT, so the caller must supply any slash the
	 * prefix lacks.
	 */
	public static String buildUrlEight(String leftPart) {
		StringBuilder builder = new StringBuilder();
		builder.append(Constant.URL_PREFIX_EIGHT).append(leftPart);
		return builder.toString();
	}

}
