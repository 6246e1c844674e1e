/*
 * Empty abstract base that TaskFactory extends.
 */
package com.dorvevo.statistics.event;

public abstract class TaskFactoryBase {

}
