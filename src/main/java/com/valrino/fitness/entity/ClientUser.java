package com.valrino.fitness.entity;

/**
 * 登录用户
 */

public class ClientUser extends BaseEntity {
}
