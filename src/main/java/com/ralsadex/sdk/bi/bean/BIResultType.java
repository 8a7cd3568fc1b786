/*
 * Single value type for result fields; ResultField sends its name.
 */
package com.ralsadex.sdk.bi.bean;

/**
 * 结果参数的值类型
 */
public enum BIResultType {
	STRING
}
