package com.valrino.fitness.entity;

import java.io.Serializable;

/**
 * 角色定义
 */

public class RoleDefinition implements Serializable {
}
