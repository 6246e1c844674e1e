/*
 * Empty interface in the service package with no methods to implement.
 */
package com.dorvevo.statistics.service;

public interface ServiceCallback {
}
