package net.vallara.autopilot.core.serviceManager.service.moduleRegistry;

import net.vallara.autopilot.core.serviceManager.ManagedModule;

/**
 * 内部模块的抽象基类。
 */
public abstract class BaseModule extends ManagedModule {


}
