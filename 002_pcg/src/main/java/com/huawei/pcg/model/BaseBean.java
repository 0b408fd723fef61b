/*
 * Gives beans a reflection-based toString(Object) helper through ToStringBuilder, while the
 * no-argument toString keeps Object's default.
 */
package com.huawei.pcg.model;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * BaseBean
 */
public class BaseBean {
	@Override
	public String toString() {
		return super.toString();
	}

	public String toString(Object object) {
		return ToStringBuilder.reflectionToString(object);
	}

}
