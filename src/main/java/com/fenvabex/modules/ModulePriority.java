/*
 * Runtime-retained, class-level annotation carrying a module's int priority, so it can be read by
 * reflection when modules are sorted.
 */
package com.fenvabex.modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块优先级，数值大的模块先收到消息（见 ModuleProvider.sortModulesMap）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModulePriority {
    int value();
}
