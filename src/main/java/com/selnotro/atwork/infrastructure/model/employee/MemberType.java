package com.selnotro.atwork.infrastructure.model.employee;

/**
 * 区分 员工和普通用户
 *
 */
public enum MemberType {

    //员工
    EMPLOYEE,

    //普通用户
    USER
}
