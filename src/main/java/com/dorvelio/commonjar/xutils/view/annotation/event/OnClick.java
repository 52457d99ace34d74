/*
 * Marks a method for ViewUtils.inject, which makes it the click handler of every view whose id is
 * in value. It is kept at run time so that reflection can read it.
 */
package com.dorvelio.commonjar.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件: the method becomes the click listener of each listed view.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
