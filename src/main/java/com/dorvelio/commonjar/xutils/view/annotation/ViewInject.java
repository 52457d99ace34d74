/*
 * Marks a field for ViewUtils.inject, which sets it to the view with id value. It is kept at run
 * time so that reflection can read it.
 */
package com.dorvelio.commonjar.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注入: the field gets the view with this id.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
