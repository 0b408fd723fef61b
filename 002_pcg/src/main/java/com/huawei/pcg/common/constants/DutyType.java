/*
 * Two-state duty flag: ONDUTY has ordinal 0, OFFDUTY ordinal 1.
 */
package com.huawei.pcg.common.constants;

public enum DutyType 
{
	ONDUTY, OFFDUTY
}
